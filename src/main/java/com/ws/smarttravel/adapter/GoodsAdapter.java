/*
 * Shows goods as cards with name, praise, comment and view counts and a want-to-go toggle. A goods
 * id found in the static map gets a bundled drawable set directly; any other id shows a
 * placeholder and then loads its default image over the network through ImageLoader. The first
 * time a row at a new, higher position is bound it plays a 700 ms 3D rotation, and clear resets
 * that tracking so a reloaded list animates again. Taps on the toggle report the row position to
 * the OnXiangQuClickListener; the selected state comes from the goods item itself.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.anim.Anim3DRotateX;
import com.ws.smarttravel.entity.TagGoodsResult.Goods;
import com.ws.smarttravel.tools.StringTool;

import java.util.List;

public class GoodsAdapter extends AppAdapter<Goods> {
    // goods id -> bundled full-size picture
    static SparseIntArray map = new SparseIntArray();

    static {
        // Keys are added in ascending order, which suits SparseIntArray.append, as it is fastest
        // when each key is larger than all keys already present.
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

    private OnXiangQuClickListener listener;

    public GoodsAdapter(Context context) {
        super(context);
    }

    public GoodsAdapter(Context context, List<Goods> list) {
        super(context, list);
    }

    /**
     * Highest position that has played the entry animation; -1 means none has.
     */
    private int animatedPosition = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the row take layout parameters from
            // the list without being attached to it here.
            convertView = inflater.inflate(R.layout.view_spot_item, parent,
                    false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_view);
            holder.viewDes = (LinearLayout) convertView
                    .findViewById(R.id.ll_view_des);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.comment = (TextView) convertView
                    .findViewById(R.id.tv_comment_count);
            holder.count = (LinearLayout) convertView.findViewById(R.id.ll_count);
            holder.prise = (TextView) convertView
                    .findViewById(R.id.tv_prise_count);
            holder.view = (TextView) convertView
                    .findViewById(R.id.tv_view_count);
            holder.xiangqu = (ImageView) convertView
                    .findViewById(R.id.iv_xiangqu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Goods item = getItem(position);
        holder.name.setText(item.getName());
        // Each count is turned into a string before StringTool formats it for display.
        holder.prise.setText(StringTool.priseCount(item.getPraiseCount() + ""));
        holder.comment.setText(StringTool.commentCount(item.getCommentCount()
                + ""));
        holder.view.setText(StringTool.viewCount(item.getLookCount() + ""));
        // Taken from the goods item on every bind, so a recycled card never keeps the previous
        // item's toggle state.
        holder.xiangqu.setSelected(item.isMarkedByCurrentMember());
        // Final locals so the anonymous image listener can reach these views after getView
        // returns.
        final View vDes = holder.viewDes;
        final View vCount = holder.count;
        final View vXiangQu = holder.xiangqu;
        holder.xiangqu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onXiangQuClick(position);
            }
        });
        // -1 marks an id missing from the map; resource ids are positive, so the check below
        // splits bundled from remote: id 108 uses its bundled drawable, an id such as 42 goes to
        // the network.
        int fullImg = map.get(item.getId(), -1);
        if (fullImg > 0) {
            // A recycled row may still be loading the previous item's picture: drop that load.
            ImageLoader.getInstance().cancelDisplayTask(holder.image);
            holder.image.setImageResource(fullImg);
        } else {
            // The placeholder replaces whatever the recycled card showed before, until the remote
            // picture arrives.
            holder.image.setImageResource(R.drawable.no_pic);
            ImageLoader.getInstance().displayImage(
                    StringTool.justiceImgPath(item.getImageDefault()),
                    holder.image, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            vDes.setVisibility(View.VISIBLE);
                            vCount.setVisibility(View.VISIBLE);
                            vXiangQu.setVisibility(View.VISIBLE);
                        }
                    });
        }
        // The description, counts and toggle are made visible on every bind, whatever the outcome
        // of the picture load.
        vDes.setVisibility(View.VISIBLE);
        vCount.setVisibility(View.VISIBLE);
        vXiangQu.setVisibility(View.VISIBLE);

        // animate only items appearing for the first time
        if (animatedPosition < position) {
            Anim3DRotateX anim3dRotateX = new Anim3DRotateX();
            anim3dRotateX.setDuration(700);
            convertView.startAnimation(anim3dRotateX);
            // Raised to this position so rows at or below it do not animate again while the list
            // is scrolled back and forth.
            animatedPosition = position;
        }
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
        // Cleared together with the data so the next rows bound start animating again from
        // position 0.
        animatedPosition = -1;
    }
}
