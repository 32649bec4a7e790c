/*
 * Binds each NoteImage to a row with a preview image, an editable caption and a delete button.
 * Caption text is written straight back into the list item, so the list holds the current
 * descriptions. A delete tap is only reported to OnDeleteClickListener with the row position;
 * removing the item and refreshing the list are left to the listener.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.base.SimpleTextWatcher;
import com.ws.smarttravel.entity.NoteImage;

import java.util.List;

public class WriteNoteAdapter extends AppAdapter<NoteImage> {
	private OnDeleteClickListener listener;

	public WriteNoteAdapter(Context context, List<NoteImage> list) {
		super(context, list);
	}

	public WriteNoteAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so each row's
		// EditText carries only the watcher added below.
		final ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.list_item_write_note, null);
		holder.delete = (Button) convertView.findViewById(R.id.btn_del);
		holder.description = (EditText) convertView
				.findViewById(R.id.et_description);
		holder.img = (ImageView) convertView.findViewById(R.id.iv);
		
		NoteImage item = getItem(position);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.considerExifParams(true).build();
		ImageLoader.getInstance().displayImage("file://" + item.getUri(),
				holder.img, options);

		holder.description.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable edit) {
				getItem(position).setDescription(edit.toString());
			}
		});
		// The watcher is attached before the saved text is restored, so setText also fires
		// afterTextChanged and writes the same text back to the item.
		if (item.getDescription() != null) {
			holder.description.setText(item.getDescription());
		}

		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDeleteClick(position);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		Button delete;
		EditText description;
		ImageView img;
	}

	public WriteNoteAdapter.OnDeleteClickListener getOnDeleteClickListener() {
		return listener;
	}

	public void setOnDeleteClickListener(OnDeleteClickListener listener) {
		this.listener = listener;
	}

	public interface OnDeleteClickListener {
		public void onDeleteClick(int position);
	}
}
