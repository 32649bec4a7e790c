/*
 * Shows a swipeable pager of images whose URLs come from the intent under ARG_URLS. It opens on
 * the ARG_POSITION page, or 0 if none is given. One page view is inflated per URL. A counter shows
 * the 1-based page number over the total and updates whenever a page is selected.
 */
package com.ws.smarttravel.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.ViewImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewImageActivity extends AppActivity {
	public static final String ARG_URLS = "arg_urls";
	public static final String ARG_POSITION = "arg_position";
	private ViewPager mPager;
	private TextView mTextView;
	private List<String> mUrls;
	private int position;
	private ViewImageAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URL list must be read before init, because getViews iterates over it.
		mUrls = getIntent().getStringArrayListExtra(ARG_URLS);
		position = getIntent().getIntExtra(ARG_POSITION, 0);
		setContentView(R.layout.activity_view_image);
		init();
	}
	
	protected void init() {
		mTextView = (TextView)findViewById(R.id.tv_text);
		mPager = (ViewPager)findViewById(R.id.vp_images);
		mAdapter = new ViewImageAdapter(getViews());
		mPager.setAdapter(mAdapter);
		// The counter is written here directly, because selecting page 0 when it is already
		// current fires no callback. For example, position 2 with 5 URLs shows "3/5".
		mTextView.setText(new StringBuilder().append(position+1).append("/").append(mAdapter.getCount()).toString());
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTextView.setText(new StringBuilder().append(position+1).append("/").append(mAdapter.getCount()).toString());
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// The jump comes after the listener is attached, so moving to a nonzero page also
		// refreshes the counter.
		mPager.setCurrentItem(position);
	}
	
	private List<View> getViews() {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < mUrls.size(); i++) {
			// Each page is inflated without a parent, and ImageLoader fills its image view by URL.
			// The views list keeps the same order as mUrls.
			View v = getLayoutInflater().inflate(R.layout.viewpager_item_view_image, null);
			ImageLoader.getInstance().displayImage(mUrls.get(i), (ImageView)v.findViewById(R.id.iv_image));
			views.add(v);
		}
		return views;
	}
}
