/*
 * Binds cursor rows to collection_item views using the "description", "price" and "pic" columns.
 * mode starts at 2, which hides the delete button. setMode rebinds the visible rows through
 * notifyDataSetChanged. A delete click remembers the row's position from bind time, moves the
 * adapter's current cursor back to it, and hands that cursor to the listener.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.tools.StringTool;

/**
 * Rows of the history table. Mode 1 shows a delete button on each row; it reports the cursor
 * moved to that row.
 */
public class HistoryAdapter extends CursorAdapter {
	private DeleteClickListener listener;
	/**
	 * Any value other than 1, including this default of 2, hides the delete button.
	 */
	private int mode = 2;

	public HistoryAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.collection_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.tv_description)).setText(cursor.getString(cursor.getColumnIndex("description")));
		((TextView) view.findViewById(R.id.tv_price)).setText(cursor.getString(cursor.getColumnIndex("price")));
		ImageView pic = (ImageView) view.findViewById(R.id.iv_pic);
		// The placeholder is set first so a recycled view does not keep an old picture. A null or
		// empty path leaves no_pic in place.
		pic.setImageResource(R.drawable.no_pic);
		String path = cursor.getString(cursor.getColumnIndex("pic"));
		if (path != null && path.length() > 0) {
			ImageLoader.getInstance().displayImage(StringTool.justiceImgPath(path), pic);
		}
		// The cursor moves on to other rows after binding, so the row's position is captured here.
		// For example, a click on row 3 calls moveToPosition(3) before the listener reads the
		// cursor.
		final int position = cursor.getPosition();
		View del = view.findViewById(R.id.ib_del);
		del.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens when no listener is set or the move fails, for example after the
				// cursor shrank.
				if (listener != null && getCursor().moveToPosition(position)) {
					listener.onDeleteClick(getCursor());
				}
			}
		});
	}

	public void setMode(int mode) {
		this.mode = mode;
		notifyDataSetChanged();
	}

	public void setDeleteClickListener(DeleteClickListener listener) {
		this.listener = listener;
	}

	public interface DeleteClickListener {
		void onDeleteClick(Cursor cursor);
	}
}
