/*
 * Adapter giving one row per Member, reusing convertView when one is passed in. Each row shows the
 * member's nickname and loads the avatar from the member's picture path.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.adapter.AppAdapter;
import com.ws.smarttravel.entity.Member;
import com.ws.smarttravel.tools.StringTool;

/**
 * The members of a group chat: avatar and nickname.
 */
public class GroupMemberAdapter extends AppAdapter<Member> {

	public GroupMemberAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_group_member, parent, false);
		Member item = getItem(position);
		ImageView head = (ImageView) convertView.findViewById(R.id.iv_head);
		// The default head is set before loading so a recycled row does not keep the previous
		// member's avatar while the new one loads.
		head.setImageResource(R.drawable.default_head1);
		// The stored path is passed through StringTool.justiceImgPath before loading.
		ImageLoader.getInstance().displayImage(StringTool.justiceImgPath(item.getPicPath()), head);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getNickName());
		return convertView;
	}
}
