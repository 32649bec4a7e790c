/*
 * Lists members with an avatar, a nickname, a mark button and a chat button, recycling row views
 * through a tagged ViewHolder. Button clicks are not handled here: each is passed with its row
 * index to the single OnMarkClickListener set through setOnMarkClickListener. The mark button's
 * selected state comes from UserDataManager.isMarkd for the member's id.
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
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.Member;
import com.ws.smarttravel.tools.ComTool;

import java.util.List;

public class MyMarkAdapter extends AppAdapter<Member> {
	/**
	 * Callback for the two row buttons; both get the position of the clicked row, and the receiver
	 * looks up the member itself.
	 */
	public interface OnMarkClickListener {
		void onMarkClick(int itemIndex);

		void onChatClick(int itemIndex);

	}

	private OnMarkClickListener listener;
	Context c;

	public MyMarkAdapter(Context context, List<Member> items) {
		super(context, items);
		c = context;
	}

	public MyMarkAdapter(Context context) {
		super(context);
		c = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_my_mark, null);
			holder.head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.mark = (Button) convertView.findViewById(R.id.btn_mark);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.chat = (Button) convertView.findViewById(R.id.btn_chat);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Member item = getItem(position);

		// The default head is set first, so a recycled row shows a placeholder rather than the
		// last member's picture while the image loader fetches the URL built from ComTool.host and
		// the picture path.
		holder.head.setImageResource(R.drawable.default_head1);
		ImageLoader.getInstance().displayImage(
				"http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/" + item.getPicPath(), holder.head);
		holder.name.setText(item.getNickName());
		holder.mark.setSelected(UserDataManager.isMarkd(item.getId()));

		// The listener field is read at click time, so a listener set after rows are bound still
		// gets clicks; with none set, clicks are ignored.
		holder.mark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMarkClick(position);
				}

			}
		});

		holder.chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onChatClick(position);
				}

			}
		});

		return convertView;
	}

	public void setOnMarkClickListener(OnMarkClickListener onMarkClickListener) {
		this.listener = onMarkClickListener;

	}

	private class ViewHolder {
		ImageView head;
		TextView name;
		Button chat;
		Button mark;

	}

}
