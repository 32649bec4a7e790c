/*
 * Lists each PlanItem's text in Android's built-in multiple-choice row. The adapter keeps no
 * checked state of its own.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ws.smarttravel.entity.PlanItem;

/**
 * Scene names in a multiple-choice list; the rows are checkable.
 */
public class AddViewAdapter extends AppAdapter<PlanItem> {

	public AddViewAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The built-in row's root is a CheckedTextView, so a recycled view can be cast
			// straight to TextView.
			convertView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		((TextView) convertView).setText(getItem(position).getText());
		return convertView;
	}
}
