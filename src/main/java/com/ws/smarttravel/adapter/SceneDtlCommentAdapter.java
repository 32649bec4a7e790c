/*
 * Binds a short, display-only comment preview row: text, time, writer name and avatar, with no
 * click handling.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.CommentsResult;
import com.ws.smarttravel.tools.StringTool;

/**
 * The few comments previewed on a scene's or a note's detail screen.
 */
public class SceneDtlCommentAdapter extends AppAdapter<CommentsResult.Comment> {

	public SceneDtlCommentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_scene_dtl_comment, parent, false);
		}
		// A null time shows empty; otherwise each '-' in it is shown as '.'.
		CommentsResult.Comment item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(item.getContent());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(
				item.getCommentTime() == null ? "" : item.getCommentTime().replace('-', '.'));
		ImageView head = (ImageView) convertView.findViewById(R.id.iv_head);
		// The default avatar is set before the member check, so a comment without a member shows
		// it and a recycled row never keeps an old picture.
		head.setImageResource(R.drawable.default_head1);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getMember() == null ? "" : item.getMember().getNickName());
		// The remote avatar loads only when the comment has a member; the name above is then the
		// nickname, otherwise empty.
		if (item.getMember() != null) {
			ImageLoader.getInstance().displayImage(StringTool.justiceImgPath(item.getMember().getPicPath()), head);
		}
		return convertView;
	}
}
