/*
 * Builds each plan row from the inflater and items held by AppAdapter, reusing a recycled row when
 * the list passes one in. The info line is built around the day count: the city name goes in front
 * of it and the start date after it.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.PlanListItem;

/**
 * The user's plans: name, then city, days and start date.
 */
public class PlanListAdapter extends AppAdapter<PlanListItem> {

	public PlanListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_plan, parent, false);
		}
		PlanListItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_plan_name)).setText(item.getName());
		// Example: 3 days with city C and no date gives "C · 3天"; a start date ending in "
		// 00:00:00" has only that time part removed, and any other time stays visible.
		String info = item.getDays() + "天";
		if (item.getSceneCity() != null) {
			info = item.getSceneCity().getName() + " · " + info;
		}
		if (item.getStartDate() != null) {
			info += " · " + item.getStartDate().replace(" 00:00:00", "");
		}
		((TextView) convertView.findViewById(R.id.tv_plan_info)).setText(info);
		return convertView;
	}
}
