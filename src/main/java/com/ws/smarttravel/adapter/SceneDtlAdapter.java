/*
 * Renders a scene's introduction as rows of optional text and optional image, and hides whichever
 * part a row lacks. The items come through the constructor. Images load through the shared
 * ImageLoader after a placeholder is set.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.TagGoodsResult;
import com.ws.smarttravel.tools.StringTool;

import java.util.List;

/**
 * A scene's introduction and images: a row without an image url shows only its text.
 */
public class SceneDtlAdapter extends AppAdapter<TagGoodsResult.RelateImg> {

	public SceneDtlAdapter(Context context, List<TagGoodsResult.RelateImg> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_scene_intro, parent, false);
		}
		TagGoodsResult.RelateImg item = getItem(position);
		TextView desc = (TextView) convertView.findViewById(R.id.tv_desc);
		desc.setText(item.getImageDesc());
		// A null or empty description hides the text. Visibility is set on every bind because a
		// recycled row may have been hidden before.
		desc.setVisibility(TextUtils.isEmpty(item.getImageDesc()) ? View.GONE : View.VISIBLE);
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
		// A null or empty url hides the image. The else branch shows it again for a recycled row
		// that had it hidden.
		if (TextUtils.isEmpty(item.getUrl())) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			// The placeholder goes in first, so the previous row's picture is not seen while the
			// new one loads.
			image.setImageResource(R.drawable.no_pic);
			ImageLoader.getInstance().displayImage(StringTool.justiceImgPath(item.getUrl()), image);
		}
		return convertView;
	}

	public interface OnImageClickListener {
		void OnImageClick(int position);
	}
}
