/*
 * Binds each recent-note row to the member's avatar and a fixed "published a new note" text, and
 * passes taps to an optional listener by position. The rows come through the constructor into
 * AppAdapter. Clicks read the listener field when they fire, so a listener set after binding still
 * gets them.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.RecentNoteResult;
import com.ws.smarttravel.tools.StringTool;

import java.util.List;

/**
 * One flipper page per recent note: the author's avatar and name; a tap reports the position.
 */
public class RecentNoteAdapter extends AppAdapter<RecentNoteResult.Row> {
	/**
	 * Null until setListener is called; until then taps do nothing.
	 */
	private RecentNoteAdapterListener listener;

	public interface RecentNoteAdapterListener {
		void onItemClick(int position);
	}

	public RecentNoteAdapter(Context context, List<RecentNoteResult.Row> list) {
		super(context, list);
	}

	public void setListener(RecentNoteAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_recent_note, parent, false);
		}
		RecentNoteResult.Row row = getItem(position);
		ImageView head = (ImageView) convertView.findViewById(R.id.iv_head);
		// The default avatar is set first, so a recycled row never keeps the previous row's
		// picture while the new one loads or when the row has no member.
		head.setImageResource(R.drawable.default_head1);
		// With no member the name stays empty, so the row reads just " 发表了新游记".
		String name = "";
		if (row.getMember() != null) {
			name = row.getMember().getNickName();
			ImageLoader.getInstance().displayImage(StringTool.justiceImgPath(row.getMember().getPicPath()), head);
		}
		((TextView) convertView.findViewById(R.id.tv_content)).setText(name + " 发表了新游记");
		// A new listener is made on every bind so it carries this row's position, replacing the
		// one left from the row's earlier use.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		return convertView;
	}
}
