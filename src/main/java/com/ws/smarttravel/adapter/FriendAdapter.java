/*
 * Shows members as rows with an avatar fetched from the server, the nickname and a mark button.
 * The mark button's selected state is looked up from UserDataManager by member id on each bind,
 * and a tap on it reports the row position to the OnMarkClickListener, which does the marking.
 * setName rewrites the nickname of every member in the list.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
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

public class FriendAdapter extends AppAdapter<Member> {
    private OnMarkClickListener listener;

    public FriendAdapter(Context context, List<Member> list) {
        super(context, list);
    }

    public FriendAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the holder is stored as the tag so recycled rows reuse
            // their looked-up views.
            convertView = inflater.inflate(R.layout.list_item_friend, null);
            holder = new ViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.mark = (Button) convertView.findViewById(R.id.btn_mark);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Member item = getItem(position);
        // The avatar URL is the server prefix followed by the member's picPath exactly as
        // stored.
        final String url="http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/"+item.getPicPath();
        ImageLoader.getInstance().displayImage(url,holder.head);
        holder.name.setText(item.getNickName());
        // Read on every bind, so after the mark state changes a notifyDataSetChanged is enough for
        // the button to show it.
        holder.mark.setSelected(UserDataManager.isMarkd(item.getId()));
        // Re-created per bind so the captured position matches the member the recycled row now
        // shows.
        holder.mark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMarkClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Every member gets the same nickname; no refresh is triggered, so the caller must call
     * notifyDataSetChanged to see it.
     */
    public void setName(String name) {
        for (int i = 0; i < list.size(); i++) {
          getItem(i).setNickName(name);
        }
    }

    /**
     * Only onMarkClick is called from this adapter's rows.
     */
    public interface OnMarkClickListener {
        public void onLinkClick(String url);

        public void onMarkClick(int position);
    }

    public OnMarkClickListener getOnMarkClickListener() {
        return listener;
    }

    public void setOnMarkClickListener(OnMarkClickListener onMarkClickListener) {
        this.listener = onMarkClickListener;
    }

    private class ViewHolder {
        ImageView head;
        TextView name;
        Button mark;
    }
}
