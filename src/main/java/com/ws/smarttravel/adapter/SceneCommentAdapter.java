/*
 * Binds each comment row: text, time, the commenter's name and avatar, and a follow button whose
 * selected state comes from UserDataManager's record of followed member ids. The button is hidden
 * on comments without a member and on the current user's own comments, compared by member id. Taps
 * on the avatar and the button go by position to an optional listener, which decides what they do.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.CommentsResult;
import com.ws.smarttravel.tools.StringTool;

/**
 * A scene's comments with the commenter's avatar, name, time and a follow toggle (hidden on the
 * user's own comments and on comments without a member).
 */
public class SceneCommentAdapter extends AppAdapter<CommentsResult.Comment> {

	/**
	 * Null until setListener is called; until then both kinds of tap do nothing.
	 */
	private SceneCommentsAdapterListener listener;

	public SceneCommentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_comment, parent, false);
		}
		CommentsResult.Comment item = getItem(position);
		// The member may be null, and then the name shows empty. A null comment time shows empty,
		// and otherwise every '-' is shown as '.'.
		CommentsResult.Member member = item.getMember();
		((TextView) convertView.findViewById(R.id.tv_content)).setText(item.getContent());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(
				item.getCommentTime() == null ? "" : item.getCommentTime().replace('-', '.'));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(member == null ? "" : member.getNickName());
		ImageView head = (ImageView) convertView.findViewById(R.id.iv_head);
		// The default avatar is set first, so a recycled row does not keep the previous
		// commenter's picture.
		head.setImageResource(R.drawable.default_head1);
		View mark = convertView.findViewById(R.id.btn_mark);
		if (member != null) {
			ImageLoader.getInstance().displayImage(StringTool.justiceImgPath(member.getPicPath()), head);
			// Set only when there is a member; without one the button is hidden below, so its
			// leftover selected state is never seen.
			mark.setSelected(UserDataManager.isMarkd(member.getId()));
		}
		// && binds before ||, so the button hides when there is no member, or when a user is
		// logged in and their id equals the member's. When no one is logged in, every member's
		// button shows.
		boolean hide = member == null || WSAplication.getInstance().getCurrentUser() != null
				&& WSAplication.getInstance().getCurrentUser().getId().equals(member.getId());
		mark.setVisibility(hide ? View.GONE : View.VISIBLE);
		// Both listeners are made again on each bind to carry this row's position.
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPhotoClick(position);
				}
			}
		});
		mark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMarkClick(position);
				}
			}
		});
		return convertView;
	}

	public void setListener(SceneCommentsAdapterListener listener) {
		this.listener = listener;
	}

	public interface SceneCommentsAdapterListener {
		void onMarkClick(int position);

		void onPhotoClick(int position);
	}
}
