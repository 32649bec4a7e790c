/*
 * Lists comments on a note: the commenter's avatar and name, the comment time and text, and a mark
 * button for the commenter. Rows are recycled through a tagged ViewHolder, and each field is reset
 * before it is filled, so a recycled row never shows another comment's data. Taps on the avatar or
 * the mark button go by row index to the NoteCommentsAdapterListener set with setListener. The
 * mark state comes from UserDataManager.isMarkd for the commenter's id.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.CommentsResult;
import com.ws.smarttravel.tools.ComTool;

import java.util.List;

public class NoteCommentAdapter extends AppAdapter<CommentsResult.Comment> {

	private NoteCommentsAdapterListener listener;

	public NoteCommentAdapter(Context context, List<CommentsResult.Comment> items) {
		super(context, items);
	}

	public NoteCommentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_comment, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.mark = (Button) convertView.findViewById(R.id.btn_mark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommentsResult.Comment item = getItem(position);
		holder.content.setText(item.getContent());
		// The time is cleared, then written when present; dashes become dots.
		holder.time.setText("");
		if (null != item.getCommentTime()) {
			holder.time.setText(item.getCommentTime().replace('-', '.'));
		}

		// The default avatar, an empty name and no mark are set before the member check, so comments
		// without a member keep them.
		holder.head.setImageResource(R.drawable.default_head1);
		holder.name.setText("");
		holder.mark.setSelected(false);
		if (null != item.getMember()) {
			holder.name.setText(item.getMember().getNickName());
			ImageLoader.getInstance().displayImage(
					"http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/" + item.getMember().getPicPath(),
					holder.head);
			// Selected means UserDataManager reports the commenter's id as marked.
			holder.mark
					.setSelected(UserDataManager.isMarkd(item.getMember().getId()));
		}

		// Click listeners are set on every bind so they capture this row's position. The listener
		// field is read at tap time; with none set, taps are ignored.
		holder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPhotoClick(position);
				}

			}
		});

		holder.mark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMarkClick(position);
				}

			}
		});

		// The mark button is hidden only on the current user's own comments.
		if(WSAplication.getInstance().getCurrentUser() == null || item.getMember() == null || (!WSAplication.getInstance().getCurrentUser().getId().equals(item.getMember().getId()))){
			holder.mark.setVisibility(View.VISIBLE);
		}else{
			holder.mark.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView time;
		TextView content;
		ImageView head;
		Button mark;
	}

	public NoteCommentsAdapterListener getListener() {
		return listener;
	}

	public void setListener(NoteCommentsAdapterListener listener) {
		this.listener = listener;
	}

	/**
	 * Both callbacks carry the row position; the receiver finds the comment and its member itself.
	 */
	public interface NoteCommentsAdapterListener {
		void onPhotoClick(int position);

		void onMarkClick(int position);
	}
}
