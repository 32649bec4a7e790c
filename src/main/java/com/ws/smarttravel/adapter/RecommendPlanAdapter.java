/*
 * Lists template names with a check image and keeps a single selection as an index into the list,
 * where -1 means none. A tap on the image updates that index, redraws the rows through
 * notifyDataSetChanged so only the selected one shows as selected, then reports the new index to
 * the listener.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.RecommendPlanItem;

/**
 * Plan templates. Tapping a row's check image selects that template, or clears the selection
 * when it is already selected.
 */
public class RecommendPlanAdapter extends AppAdapter<RecommendPlanItem> {
	private OnImgClickListener listener;
	/**
	 * -1 means no template is chosen, and getSelectedPosition returns it as is.
	 */
	private int selectedPosition = -1;

	public RecommendPlanAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_recommend_plan, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position).getName());
		View select = convertView.findViewById(R.id.iv_select);
		select.setSelected(position == selectedPosition);
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with 2 selected, a tap on row 2's image gives -1 and a tap on row 4's
				// gives 4; the listener receives -1 when a selection is cleared.
				selectedPosition = selectedPosition == position ? -1 : position;
				notifyDataSetChanged();
				if (listener != null) {
					listener.onImgClick(selectedPosition);
				}
			}
		});
		return convertView;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setOnImgClickListener(OnImgClickListener listener) {
		this.listener = listener;
	}

	public interface OnImgClickListener {
		void onImgClick(int selectedPosition);
	}
}
