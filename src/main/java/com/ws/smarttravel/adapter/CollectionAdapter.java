/*
 * Shows saved goods as rows with a picture loaded through ImageLoader and the goods name, plus a
 * delete button whose visibility follows the adapter's mode: visible in MODE_EDIT, hidden in
 * MODE_VIEW and for any other value. A tap on delete only passes the row position to the
 * DeleteClickListener; the adapter removes nothing itself. Changing the mode calls
 * notifyDataSetChanged so every visible row is rebound with the new button state.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.TagGoodsResult.Goods;
import com.ws.smarttravel.tools.StringTool;

import java.util.List;

public class CollectionAdapter extends AppAdapter<Goods> {
    private DeleteClickListener listener;
    public static final int MODE_EDIT=1;
    public static final int MODE_VIEW=2;
    /**
     * Rows start in view mode, so the delete button is hidden until setMode(MODE_EDIT).
     */
    private int mode=MODE_VIEW;

    public CollectionAdapter(Context context) {
        super(context);
    }

    public CollectionAdapter(Context context, List<Goods> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent; the holder is attached as the view's tag so recycled rows
            // skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.collection_item, null);
            holder = new ViewHolder();
            holder.description = (TextView) convertView
                    .findViewById(R.id.tv_description);
            holder.pic = (ImageView) convertView
                    .findViewById(R.id.iv_pic);
            holder.price = (TextView) convertView
                    .findViewById(R.id.tv_price);
            holder.del = (ImageButton) convertView.findViewById(R.id.ib_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Goods item = getItem(position);
        ImageLoader.getInstance().displayImage(
                StringTool.justiceImgPath(item.getImageDefault()), holder.pic);
        holder.description.setText(item.getName());
        // A new click handler is set on every bind so the captured position matches the item the
        // recycled row now shows; the listener field is read at click time, so one set after
        // binding still receives clicks.
        holder.del.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onDeleteClick(position);
            }
        });

        // Recycled rows keep their previous visibility, so each bind sets it explicitly for every
        // mode.
        switch (mode){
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

    public interface DeleteClickListener {
        public void onDeleteClick(int position);
    }

    public DeleteClickListener getDeleteClickListener() {
        return listener;
    }

    public void setDeleteClickListener(DeleteClickListener listener) {
        this.listener = listener;
    }

    private class ViewHolder {
        TextView description;
        ImageView pic;
        TextView price;
        ImageButton del;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // The refresh makes all visible rows pick up the new mode at once.
        notifyDataSetChanged();
    }
}
