/*
 * Shows device pictures in a grid for choosing up to nine images, and must be built with a
 * SelectPicsActivity, since the constructors cast the context to it. The selection lives in the
 * activity's selectedImgs as image paths, so the activity and this adapter read and change the
 * same collection, and each bind restores a cell's selected look from it. An item whose imageId is
 * "invalid" is drawn as a capture tile that reports taps through onCaptureClick; every other cell
 * toggles its selection and reports the new count through onSelectedSizeChanged. showImage loads a
 * thumbnail when one exists and otherwise a downsampled original, and shows the selector only once
 * a picture has loaded.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.SelectPicsActivity;
import com.ws.smarttravel.album.ImageItem;
import com.ws.smarttravel.tools.ToastTool;

import java.util.List;

public class ImageGridAdapter extends AppAdapter<ImageItem> {
    private ImageGridAdapterListener listener;
    /**
     * Kept so click handlers can read and change selectedImgs on the activity directly.
     */
    SelectPicsActivity activity;

    public ImageGridAdapter(Context context, List<ImageItem> list) {
        super(context, list);
        // Any other kind of context makes this cast throw ClassCastException when the adapter is
        // built.
        activity = (SelectPicsActivity) context;
    }

    public ImageGridAdapter(Context context) {
        super(context);
        activity = (SelectPicsActivity) context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_item_album, null);
            holder.image = (ImageView) convertView.findViewById(R.id.iv);
            holder.shadow = convertView.findViewById(R.id.v_shadow);
            holder.selector = (ImageView) convertView.findViewById(R.id.iv_slc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ImageItem item = getItem(position);
        final ImageView slc = holder.selector;
        final View shadow = holder.shadow;
        // Clears the picture of a recycled cell before the asynchronous load in showImage starts.
        holder.image.setImageResource(R.drawable.no_pic);
        showImage(item, holder);
        // the "invalid" item is the capture entry
        if ("invalid".equals(item.imageId)) {
            holder.selector.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.capture);
            // Only the capture tile gets a click handler on the picture; other cells clear it
            // below.
            holder.image.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCaptureClick();
                    }

                }
            });

        } else {
            holder.selector.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is the selection key: a selected cell is removed from the set and
                    // its tick and shadow are hidden.
                    if (activity.selectedImgs.contains(item.imagePath)) {

                        activity.selectedImgs.remove(item.imagePath);

                        slc.setSelected(false);
                        shadow.setVisibility(View.GONE);
                    } else {
                        // With nine paths already chosen, a tap on an unselected cell only shows a
                        // toast and returns before the listener call, so the count stays at nine.
                        if (activity.selectedImgs.size() >= 9) {
                            ToastTool.show("最多发布9张");
                            return;
                        } else {
                            activity.selectedImgs.add(item.imagePath);
                        }

                        slc.setSelected(true);
                        shadow.setVisibility(View.VISIBLE);
                    }

                    // Reached after every successful add or remove, always with the new size.
                    if (listener != null) {
                        listener.onSelectedSizeChanged(activity.selectedImgs
                                .size());
                    }

                }
            });
            // Restored from the shared set on every bind, because a recycled cell may still show
            // another picture's selected state.
            holder.selector.setSelected(activity.selectedImgs
                    .contains(item.imagePath));
            if (holder.selector.isSelected()) {
                holder.shadow.setVisibility(View.VISIBLE);
            } else {
                holder.shadow.setVisibility(View.GONE);
            }
            // Removes a capture click handler that a recycled cell may carry from the capture
            // tile.
            holder.image.setOnClickListener(null);
        }

        return convertView;

    }

    private class ViewHolder {
        ImageView image;
        ImageView selector;
        View shadow;
    }

    private void showImage(final ImageItem item, final ViewHolder holder) {
        // A non-empty thumbnail path is tried first; on failure the original file is loaded
        // instead.
        if (!TextUtils.isEmpty(item.thumbnailPath)) {
            ImageLoader.getInstance().displayImage("file://" + item.thumbnailPath, holder.image, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // fall back to the original image when the thumbnail fails
                    ImageLoader.getInstance().displayImage("file://" + item.imagePath, (ImageView) view, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.selector.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.selector.setVisibility(View.VISIBLE);
                }
            });
        } else {
            BitmapFactory.Options op = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height: a 4000x3000 photo becomes 1000x750,
            // one sixteenth of the pixels.
            op.inSampleSize = 4;
            op.inInputShareable = true;
            op.inPurgeable = true;
            // RGB_565 takes two bytes per pixel against four for ARGB_8888, so that 1000x750
            // bitmap needs about 1.5 MB instead of 3 MB.
            op.inPreferredConfig = Bitmap.Config.RGB_565;
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .decodingOptions(op).build();
            ImageLoader.getInstance().displayImage("file://" + item.imagePath, holder.image, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The selector appears only once a picture has loaded; if loading
                            // fails it keeps its previous visibility.
                            holder.selector.setVisibility(View.VISIBLE);
                        }
                    }
            );
        }
    }

    public ImageGridAdapterListener getListener() {
        return listener;
    }

    public void setListener(ImageGridAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Selection changes and capture taps are both reported through this one listener.
     */
    public interface ImageGridAdapterListener {
        public void onSelectedSizeChanged(int size);

        public void onCaptureClick();
    }
}
