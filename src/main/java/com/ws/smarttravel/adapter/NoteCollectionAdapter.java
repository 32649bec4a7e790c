/*
 * Shows a user's collected travel notes in a view mode, or in an edit mode that adds a delete
 * button to each row. getView recycles rows through a tagged ViewHolder and loads the title and
 * avatar images from URLs built with ComTool.host. Taps on the praise count, the comment count and
 * the delete button go by row index to the two listeners. setMode stores the mode and asks the
 * list to rebind, so rows already on screen switch at once.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.TravelNote;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.StringTool;

import java.util.List;

public class NoteCollectionAdapter extends AppAdapter<TravelNote> {

	/**
	 * Mode values checked in getView; only MODE_EDIT shows the delete button.
	 */
	public static final int MODE_EDIT = 1;
	public static final int MODE_VIEW = 2;

	/**
	 * Rows start in view mode, with delete hidden.
	 */
	private int mode = MODE_VIEW;

	private OnNoteClickListener listener;
	private DeleteClickListener deleteListener;

	public interface OnNoteClickListener {
		void onCommentClick(int position);

		void onPriseClick(int positioin);
	}

	public NoteCollectionAdapter(Context context) {
		super(context);
	}

	public NoteCollectionAdapter(Context context, List<TravelNote> items) {
		super(context, items);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.travel_note_collection_item, null);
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
			holder.del = (ImageButton) convertView.findViewById(R.id.ib_del);
			holder.head = (ImageView) convertView.findViewById(R.id.iv_head);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reads the item straight from the list inherited from AppAdapter.
		TravelNote item = list.get(position);
		holder.title.setText(item.getTitle());

		holder.image.setImageResource(R.drawable.no_pic);
		ImageLoader.getInstance().displayImage(
				"http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/" + item.getImagePath(), holder.image);

		holder.head.setImageResource(R.drawable.default_head1);
		ImageLoader.getInstance().displayImage(
				"http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/" + item.getMember().getPicPath(),
				holder.head);

		holder.author.setText(item.getMember().getNickName());
		holder.time.setText(item.getCreateTime());
		holder.viewCount.setText(StringTool.viewCount(item.getLookCount() + ""));
		holder.priseCount.setText(StringTool.priseCount(item
				.getPraiseCount() + ""));
		holder.commentCount.setText(StringTool.commentCount(item
				.getCommentCount() + ""));

		// Here the count text views themselves take the taps. Each listener is read when the tap
		// happens, so one set later still applies.
		holder.priseCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPriseClick(position);
				}
			}
		});

		holder.commentCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCommentClick(position);
				}
			}
		});

		holder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteListener != null) {
					deleteListener.onDeleteClick(position);
				}
			}
		});

		// Any mode other than MODE_EDIT, unknown values included, hides the delete button. Both
		// cases are set because recycled rows keep their last visibility.
		switch (mode) {
		case MODE_EDIT:
			holder.del.setVisibility(View.VISIBLE);
			break;
		case MODE_VIEW:
			holder.del.setVisibility(View.GONE);
			break;
		default:
			holder.del.setVisibility(View.GONE);
			break;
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
		ImageButton del;
		ImageView image;
		ImageView head;
	}

	/**
	 * Kept apart from OnNoteClickListener so delete handling can be set on its own; it gets the
	 * tapped row's position.
	 */
	public interface DeleteClickListener {
		void onDeleteClick(int position);
	}

	public DeleteClickListener getDeleteClickListener() {
		return deleteListener;
	}

	public void setDeleteClickListener(DeleteClickListener listener) {
		this.deleteListener = listener;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * notifyDataSetChanged makes the list call getView again for the rows it shows, and getView is
	 * where the new mode is applied to each delete button.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		notifyDataSetChanged();
	}

}
