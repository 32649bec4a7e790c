/*
 * Shows the places from UserDataManager's want-to list as a grid of images, using an anonymous
 * AppAdapter filled once in onCreate. The done button leaves for home. It starts HomeActivity only
 * when HomeActivity.instance is null.
 */
package com.wiseljz.xiangqu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.HomeActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.adapter.AppAdapter;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.RecommendGoodsResult;
import com.ws.smarttravel.tools.StringTool;

/**
 * The places the user wants to go to; done leads to home.
 */
public class WantToActivity extends AppActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_want_to);
		findViewById(R.id.btn_done).setOnClickListener(this);
		AppAdapter<RecommendGoodsResult.Row> adapter = new AppAdapter<RecommendGoodsResult.Row>(this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled convertView is cast straight to ImageView, so the item layout's root
				// must be an ImageView.
				ImageView v = convertView == null ? (ImageView) getLayoutInflater().inflate(
						R.layout.investigate_card_small, parent, false) : (ImageView) convertView;
				// The row's default image path goes through StringTool.justiceImgPath before
				// loading.
				ImageLoader.getInstance().displayImage(StringTool.justiceImgPath(getItem(position).getImageDefault()), v);
				return v;
			}
		};
		// The list is loaded only here, so places added elsewhere appear only when this screen is
		// created again.
		adapter.addAll(UserDataManager.getInstance().getWantto());
		((GridView) findViewById(R.id.gv_want_to)).setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// HomeActivity sets instance in onCreate and clears it in onDestroy. A live home screen is
		// therefore revealed by finish() instead of a second one being started.
		if (HomeActivity.instance == null)
			startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
}
