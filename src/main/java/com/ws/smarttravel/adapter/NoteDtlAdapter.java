/*
 * Lists the images of a travel note, each with an optional description, plus a delete icon in edit
 * mode. getView recycles rows through a tagged ViewHolder and shows either the description or a
 * spacer view. It loads the image from a URL built with ComTool.host. Image taps and delete taps
 * go by row index to their two listeners.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.TravelNote;
import com.ws.smarttravel.tools.ComTool;

import java.util.List;

public class NoteDtlAdapter extends AppAdapter<TravelNote.RelateImg> {

	public static final int MODE_EDIT = 1;
	
	/**
	 * Starts at 0, which is not MODE_EDIT, so the delete icon stays as laid out until
	 * setMode(MODE_EDIT) is called.
	 */
	private int mode;

	private OnImageClickListener listener;
	private OnDeleteClickListener onDeleteClickListener;

	public NoteDtlAdapter(Context context, List<TravelNote.RelateImg> items) {
		super(context, items);
	}

	public NoteDtlAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_note, null);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.description = (TextView) convertView
					.findViewById(R.id.tv_desc);
			holder.delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			holder.space = convertView.findViewById(R.id.v_space);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TravelNote.RelateImg item = getItem(position);
		// TextUtils.isEmpty counts both null and "" as empty. Then the description is hidden and
		// the spacer shown in its place, and the reverse when there is text.
		if (TextUtils.isEmpty(item.getImageDesc())) {
			holder.description.setVisibility(View.GONE);
			holder.space.setVisibility(View.VISIBLE);
		} else {
			holder.space.setVisibility(View.GONE);
			holder.description.setVisibility(View.VISIBLE);
			holder.description.setText(item.getImageDesc());
		}
		// Placeholder first, so a recycled row does not keep the previous image while the new one
		// loads.
		holder.image.setImageResource(R.drawable.no_pic);
		ImageLoader.getInstance().displayImage(
				"http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/" + item.getImagePath(),
				holder.image);

		// Each bind sets a new listener that captures this row's position; the listener field is
		// read when the tap happens.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnImageClick(position);
				}
			}
		});
		
		// Only in edit mode is the delete icon made visible and given a click handler that reports
		// this row's position.
		if(mode == MODE_EDIT){
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onDeleteClickListener!=null){
						onDeleteClickListener.OnDeleteClick(position);
					}
				}
			});

		}

		return convertView;
	}

	public OnImageClickListener getOnImageClickListener() {
		return listener;
	}

	public void setOnImageClickListener(OnImageClickListener listener) {
		this.listener = listener;
	}

	private class ViewHolder {
		ImageView image, delete;
		TextView description;
		View space;
	}

	public interface OnImageClickListener {
		void OnImageClick(int position);
	}
	
	public interface OnDeleteClickListener{
		void OnDeleteClick(int position);
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Only stores the value; rows pick it up when getView next binds them.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public OnDeleteClickListener getOnDeleteClickListener() {
		return onDeleteClickListener;
	}

	public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
		this.onDeleteClickListener = onDeleteClickListener;
	}

}
