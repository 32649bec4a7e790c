/*
 * Shows a template's itinerary as two row kinds in one list: day headers for items of type 1 and
 * scene text rows for every other type. The view type given to the ListView must match the layout
 * that getView inflates, so that a recycled row handed back already has the right layout.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.PlanItem;
import com.ws.smarttravel.tools.StringTool;

/**
 * A template's days (type 1) and their scenes (type 2).
 */
public class RecommendPlanDtlAdapter extends AppAdapter<PlanItem> {

	public RecommendPlanDtlAdapter(Context context) {
		super(context);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 maps to view type 0 and any other type maps to 1, which stays below the count of
		// 2 above.
		return getItem(position).getType() == 1 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlanItem item = getItem(position);
		if (item.getType() == 1) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_plan_day, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_plan_day)).setText(StringTool.dayIndex(item.getDay() + ""));
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_f4, parent, false);
			}
			((TextView) convertView.findViewById(R.id.text)).setText(item.getText());
		}
		return convertView;
	}
}
