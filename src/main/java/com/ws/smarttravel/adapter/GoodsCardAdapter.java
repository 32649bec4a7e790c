/*
 * Shows goods as cards with a custom typeface on the name, praise, comment and view counts and a
 * want-to-go toggle whose taps report the row position to the OnXiangQuClickListener. Pictures
 * from both sources go through one ImageLoader call: a goods id found in the static map becomes a
 * drawable URI for a bundled picture, any other id uses its remote default image. The shared
 * display options show a placeholder while loading and cache results in memory and on disk. The
 * description, count and toggle views are made visible only when the picture has finished loading.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.entity.TagGoodsResult.Goods;
import com.ws.smarttravel.tools.StringTool;

import java.util.List;

public class GoodsCardAdapter extends AppAdapter<Goods> {
    // goods id -> bundled full-size picture
    static SparseIntArray map = new SparseIntArray();

    static {
        // Keys are appended in ascending order, matching what SparseIntArray.append handles best.
        map.put(1, R.drawable.p_scene_shanghai);
        map.append(108, R.drawable.p_scene_weinisi);
        map.append(9502, R.drawable.p_scene_xianggang);
        map.append(9503, R.drawable.p_scene_niuyue);
        map.append(9504, R.drawable.p_scene_bali);
        map.append(9505, R.drawable.p_scene_basailuona);
        map.append(9506, R.drawable.p_scene_liyuereneilu);
        map.append(9507, R.drawable.p_scene_yelusaleng);
        map.append(9508, R.drawable.p_scene_yisitanbuer);
        map.append(9509, R.drawable.p_scene_jiujinshan);
        map.append(9510, R.drawable.p_scene_lundun);

    }

    /**
     * One options object shared by all rows: the placeholder appears while each picture loads, and
     * caching means a card scrolled back into view is usually served from memory.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.no_pic).cacheInMemory(true)
            .cacheOnDisk(true).build();
    private OnXiangQuClickListener listener;

    public GoodsCardAdapter(Context context) {
        super(context);
    }

    public GoodsCardAdapter(Context context, List<Goods> list) {
        super(context, list);
    }

    private int animatedPosition = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with the parent but not attached, so the list's layout parameters apply to
            // the card.
            convertView = inflater.inflate(R.layout.list_item_goods, parent,
                    false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_view);
            holder.viewDes = (LinearLayout) convertView
                    .findViewById(R.id.ll_scene_des);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.comment = (TextView) convertView
                    .findViewById(R.id.tv_comment_count);
            holder.count = (LinearLayout) convertView
                    .findViewById(R.id.ll_count);
            holder.prise = (TextView) convertView
                    .findViewById(R.id.tv_prise_count);
            holder.view = (TextView) convertView
                    .findViewById(R.id.tv_view_count);
            holder.xiangqu = (ImageView) convertView
                    .findViewById(R.id.iv_wantto);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Goods item = getItem(position);
        // Applied on every bind; it covers both new and recycled cards.
        WSAplication.setTypeface(holder.name);
        holder.name.setText(item.getName());
        holder.prise.setText(StringTool.priseCount(item.getPraiseCount() + ""));
        holder.comment.setText(StringTool.commentCount(item.getCommentCount()
                + ""));
        holder.view.setText(StringTool.viewCount(item.getLookCount() + ""));
        // Read from the item on every bind so recycled cards show the right toggle state.
        holder.xiangqu.setSelected(item.isMarkedByCurrentMember());
        final View vDes = holder.viewDes;
        final View vCount = holder.count;
        final View vXiangQu = holder.xiangqu;
        // Re-created per bind so the captured position is the one this card now shows.
        holder.xiangqu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onXiangQuClick(position);
            }
        });
        String uri;
        // -1 marks an id missing from the map; resource ids are positive, so only mapped ids take
        // the bundled path.
        int fullImg = map.get(item.getId(), -1);
        if (fullImg > 0) {
            uri = "drawable://" + fullImg;
        } else {
            uri = StringTool.justiceImgPath(item.getImageDefault());
        }

        // The three views become visible only in onLoadingComplete; if a load fails they keep
        // whatever visibility they already had.
        ImageLoader.getInstance().displayImage(uri, holder.image, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        vDes.setVisibility(View.VISIBLE);
                        vCount.setVisibility(View.VISIBLE);
                        vXiangQu.setVisibility(View.VISIBLE);
                    }
                });

        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        LinearLayout viewDes;
        TextView name;
        TextView comment;
        LinearLayout count;
        TextView prise;
        TextView view;
        ImageView xiangqu;
    }

    public interface OnXiangQuClickListener {
        public void onXiangQuClick(int position);
    }

    public OnXiangQuClickListener getOnXiangQuClickListener() {
        return listener;
    }

    public void setOnXiangQuClickListener(
            OnXiangQuClickListener onXiangQuClickListener) {
        this.listener = onXiangQuClickListener;
    }

    @Override
    public void clear() {
        super.clear();
        // Resets the position tracking field along with the data.
        animatedPosition = -1;
    }
}
