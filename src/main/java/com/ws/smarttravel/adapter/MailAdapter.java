/*
 * Adapter built from a given Mail list. Each row shows the title, time and introduction, and loads
 * a picture into iv_img.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.Mail;

import java.util.List;

/**
 * Mail rows: picture, title, time and introduction.
 */
public class MailAdapter extends AppAdapter<Mail> {

	public MailAdapter(Context context, List<Mail> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_mail, parent, false);
		}
		Mail item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(item.getTime());
		((TextView) convertView.findViewById(R.id.tv_introduction)).setText(item.getIntroduction());
		ImageView img = (ImageView) convertView.findViewById(R.id.iv_img);
		// The placeholder is set before loading so a recycled row does not show the previous
		// mail's picture.
		img.setImageResource(R.drawable.no_pic);
		// The picture URL is passed to the loader as stored, without going through
		// StringTool.justiceImgPath.
		ImageLoader.getInstance().displayImage(item.getImgUrl(), img);
		return convertView;
	}
}
