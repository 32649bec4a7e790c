package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.PlanItem;
import com.ws.smarttravel.tools.StringTool;

import java.util.List;

/**
 * A plan as one flat list: day headers (type 1) and scene rows (type 2), each with a drag handle
 * and a remove button for the drag-sort list.
 */
public class PlanDtlAdapter2 extends AppAdapter<PlanItem> {

	public PlanDtlAdapter2(Context context, List<PlanItem> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlanItem item = getItem(position);
		boolean day = item.getType() == 1;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_plan_dtl, parent, false);
		}
		convertView.setBackgroundResource(day ? R.color.scenes_day_row : R.color.scenes_row);
		((TextView) convertView.findViewById(R.id.tv_text)).setText(day ? StringTool.dayIndex(item.getDay() + "") : item.getText());
		return convertView;
	}
}
