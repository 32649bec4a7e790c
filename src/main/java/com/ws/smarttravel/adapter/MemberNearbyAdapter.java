/*
 * Binds nearby-member rows into list items. getView recycles a row view through a ViewHolder kept
 * in the view's tag, then fills the avatar, nickname, location, a sex icon and a distance string
 * from the row at that position. The items, the inflater and getItem come from AppAdapter.
 * formatDistance turns the row's distance, taken as meters, into the text that is shown.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.NearbyMemberResult;
import com.ws.smarttravel.tools.StringTool;

import java.util.List;

public class MemberNearbyAdapter extends AppAdapter<NearbyMemberResult.Row> {

	public MemberNearbyAdapter(Context context, List<NearbyMemberResult.Row> items) {
		super(context, items);
	}

	public MemberNearbyAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A null convertView means there is no recycled row: one is inflated, its child views are
		// looked up once and stored in the tag, so later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_member_nearby, null);
			holder.head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.location = (TextView) convertView
					.findViewById(R.id.tv_loaction);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NearbyMemberResult.Row item = getItem(position);
		ImageLoader.getInstance().displayImage(
				StringTool.justiceImgPath(item.getPicPath()), holder.head);
		holder.name.setText(item.getNickName());
		holder.location.setText(item.getLocation());

		// Sex "1" shows the male icon and "0" the female one; any other value, null included,
		// hides the icon. Visibility is set in every branch because a recycled row may still carry
		// the previous row's state.
		if ("1".equals(item.getSex())) {
			holder.sex.setImageResource(R.drawable.p_male);
			holder.sex.setVisibility(View.VISIBLE);
		} else if ("0".equals(item.getSex())) {
			holder.sex.setImageResource(R.drawable.p_female);
			holder.sex.setVisibility(View.VISIBLE);
		} else {
			holder.sex.setVisibility(View.GONE);
		}

		holder.distance.setText(formatDistance(item.getDistance()));

		return convertView;
	}

	// Meters below 1 km, one decimal km below 10 km, whole km beyond.
	private CharSequence formatDistance(double distance) {
		StringBuilder distanceString = new StringBuilder();
		// Each step truncates rather than rounds: 999.9 gives "999m"; 1234.5 gives (int) 12.345 =
		// 12, then 12 / 10f = 1.2, so "1.2km"; 9999 gives "9.9km"; 25600 gives "25km".
		if (distance < 1000) {
			distanceString.append((int) distance).append("m");

		} else if (distance < 10000) {
			distanceString.append((int) (distance / 100) / 10f)
					.append("km");

		} else {

			distanceString.append((int) (distance / 1000)).append("km");
		}
		return distanceString;
	}

	private class ViewHolder {

		private ImageView head;
		private TextView name;
		private ImageView sex;
		private TextView location;
		private TextView distance;
	}

}
