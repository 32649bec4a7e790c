/*
 * Shows each destination name in the platform's single-choice row, whose root is a checked text
 * view, so the cast to TextView holds; the checked state is handled by the list's choice mode, not
 * here.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ws.smarttravel.entity.SimpleSceneListResult;

/**
 * Destination names in a single-choice list; the rows are checkable.
 */
public class SimpleSceneAdapter extends AppAdapter<SimpleSceneListResult.SimpleSceneItem> {

	public SimpleSceneAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		((TextView) convertView).setText(getItem(position).getName());
		return convertView;
	}
}
