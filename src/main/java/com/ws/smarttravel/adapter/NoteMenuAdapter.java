/*
 * Adapter of menu strings that reuses a TextView row and marks one position as selected.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ws.smarttravel.activity.R;

/**
 * Rows of the note type menu; the selected row is drawn in its selected state.
 */
public class NoteMenuAdapter extends AppAdapter<String> {
	/**
	 * This starts at 0, so the first row is drawn selected until another position is set.
	 */
	private int selectedPosition;

	public NoteMenuAdapter(Context context) {
		super(context);
	}

	/**
	 * This call does not notify the list, so the new selection appears only the next time rows are
	 * drawn.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.list_item_note_menu, parent, false));
		tv.setText(getItem(position));
		tv.setSelected(position == selectedPosition);
		return tv;
	}
}
