/*
 * Shows each tag's name as one row. The list_item_tag layout's root must be a TextView, because
 * the row view is cast to one directly.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.TagListResult;

/**
 * Tag menu rows: one text row per tag name.
 */
public class TagAdapter extends AppAdapter<TagListResult.Tag> {

	public TagAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_tag, parent, false);
		}
		((TextView) convertView).setText(getItem(position).getName());
		return convertView;
	}
}
