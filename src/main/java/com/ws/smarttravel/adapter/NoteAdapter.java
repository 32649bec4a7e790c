/*
 * Shows travel notes as list rows: title image, author avatar and name, creation time, view,
 * praise and comment counts, and a praise indicator. getView recycles rows through a tagged
 * ViewHolder and formats the counts with StringTool. Taps on the comment and praise areas go by
 * row index to the OnNoteClickListener set with setOnNoteClickListener. The praise indicator and
 * the praise count colour both follow UserDataManager.isNotePrised for the note's id.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.CommentsResult;
import com.ws.smarttravel.entity.TravelNote;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.StringTool;

import java.util.List;

public class NoteAdapter extends AppAdapter<TravelNote> {

	private OnNoteClickListener listener;

	public NoteAdapter(Context context) {
		super(context);
	}

	public NoteAdapter(Context context, List<TravelNote> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against parent with attachToRoot false gives the row layout params from
			// the list without adding it to the list; the list attaches it itself.
			convertView = inflater.inflate(R.layout.travel_note_item, parent,
					false);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_title);
			holder.author = (TextView) convertView.findViewById(R.id.tv_author);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.viewCount = (TextView) convertView
					.findViewById(R.id.tv_view_count);
			holder.commentCount = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			holder.priseCount = (TextView) convertView
					.findViewById(R.id.tv_prise_count);
			holder.rlComment = (RelativeLayout) convertView
					.findViewById(R.id.rl_comment);
			holder.rlPrise = (RelativeLayout) convertView
					.findViewById(R.id.rl_prised);
			holder.head = (ImageView) convertView.findViewById(R.id.iv_head);

			holder.ivPraise = (ImageView) convertView
					.findViewById(R.id.iv_praise);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TravelNote item = getItem(position);
		// A note without a member gets an empty CommentsResult.Member stored on the item itself.
		// The getMember() calls below then do not fail, and later binds of the same item find the
		// member already set.
		if (item.getMember() == null) {
			item.setMember(new CommentsResult.Member());
		}
		holder.title.setText(item.getTitle());
		// Placeholders go in first, so a recycled row does not show the previous note's images
		// while the new ones load.
		holder.image.setImageResource(R.drawable.no_pic);
		ImageLoader.getInstance().displayImage(
				"http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/" + item.getImagePath(), holder.image);

		holder.head.setImageResource(R.drawable.default_head1);
		ImageLoader.getInstance().displayImage(
				StringTool.justiceImgPath(item.getMember().getPicPath()),
				holder.head);

		holder.author.setText(item.getMember().getNickName());
		// Every '-' in the creation time is replaced with '.'.
		holder.time.setText(item.getCreateTime().replace('-', '.'));
		// Each count is turned into a string with + "" before the StringTool formatter gets it.
		holder.viewCount.setText(StringTool.viewCount(item.getLookCount() + ""));
		holder.priseCount.setText(StringTool.priseCount(item
				.getPraiseCount() + ""));
		holder.commentCount.setText(StringTool.commentCount(item
				.getCommentCount() + ""));

		// Listeners are set again on every bind so they capture this row's position; the listener
		// field is read at tap time.
		holder.rlComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCommentClick(position);
				}

			}
		});

		holder.rlPrise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPriseClick(position);
				}

			}
		});

		// The selected state is set before the colour check because the check reads it back from
		// the view: selected gives the theme colour, otherwise the count turns light gray.
		holder.ivPraise.setSelected(UserDataManager.isNotePrised(item.getId() + ""));
		if (holder.ivPraise.isSelected()) {
			holder.priseCount.setTextColor(context.getResources().getColor(
					R.color.app_theme_color));
		} else {
			holder.priseCount.setTextColor(context.getResources().getColor(
					R.color.text_light_gray));
		}

		return convertView;
	}

	public OnNoteClickListener getOnNoteClickListener() {
		return listener;
	}

	public void setOnNoteClickListener(OnNoteClickListener listener) {
		this.listener = listener;
	}

	private class ViewHolder {
		TextView title, author, time, viewCount, commentCount, priseCount;
		ImageView image, head, ivPraise;
		RelativeLayout rlComment, rlPrise;
	}

	/**
	 * Both callbacks carry only the row position.
	 */
	public interface OnNoteClickListener {
		void onCommentClick(int position);

		void onPriseClick(int positioin);
	}

}
