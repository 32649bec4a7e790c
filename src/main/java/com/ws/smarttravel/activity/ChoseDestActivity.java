/*
 * Lists destinations fetched for the signed-in user in a single-choice list. The complete button
 * returns the checked item to the caller under "cityItem". The next button forwards it to
 * RecommendPlanActivity, and this screen closes when that one reports result code
 * RESULT_FIRST_USER + 1. Without a current user it shows a toast and closes at once.
 */
package com.ws.smarttravel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.SimpleSceneAdapter;
import com.ws.smarttravel.entity.SimpleSceneListResult;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

public class ChoseDestActivity extends AppActivity implements View.OnClickListener {

	/**
	 * Tags the scene list request with this class's full name.
	 */
	private static final String REQUEST_TAG = ChoseDestActivity.class.getName();
	private ListView mLVCity;
	private TextView mComplete;
	private SimpleSceneAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_dest);
		init();

	}

	protected void init() {
		((TextView) findViewById(R.id.tv_top_title)).setText("选择目的地");
		mComplete = (TextView) findViewById(R.id.tv_complete);
		mComplete.setOnClickListener(this);
		mLVCity = (ListView) findViewById(R.id.lv_cities);
		mAdapter = new SimpleSceneAdapter(this);
		mLVCity.setAdapter(mAdapter);
		// Single choice mode lets getCheckedItemPosition report the tapped row, or
		// INVALID_POSITION when none is checked.
		mLVCity.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if (WSAplication.getInstance().getCurrentUser() != null) {
			loadData();
		} else {
			ToastTool.show("未登录");
			finish();
		}
	}

	private void loadData() {
		ComTool.getSimpleSceneList(WSAplication.getInstance().getCurrentUser()
				.getMemberSession(), REQUEST_TAG,
				new BaseListener<SimpleSceneListResult.SimpleSceneListContent>() {

					@Override
					public void onSuccess(SimpleSceneListResult.SimpleSceneListContent result) {
						// Rows are appended to whatever the adapter already holds.
						mAdapter.addAll(result.getRows());
					}

					@Override
					public void onError(WSError e) {
						ToastTool.show(ParseTool.parseResultCode(e.getState()));
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_complete:
			// Both buttons refuse to continue until a row is checked, showing a toast instead.
			if (mLVCity.getCheckedItemPosition() == AbsListView.INVALID_POSITION) {
				ToastTool.show(this, "请选择一个目的地");
			} else {
				Intent intent = new Intent();
				intent.putExtra("cityItem",
						mAdapter.getItem(mLVCity.getCheckedItemPosition()));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.btn_next:
			if (mLVCity.getCheckedItemPosition() == AbsListView.INVALID_POSITION) {
				ToastTool.show(this, "请选择一个目的地");
			} else {
				Intent intent = new Intent(this, RecommendPlanActivity.class);
				intent.putExtra("cityItem",
						mAdapter.getItem(mLVCity.getCheckedItemPosition()));
				// Request code 1 is matched in onActivityResult below.
				startActivityForResult(intent, 1);
			}
			break;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("ssss", "ChooseDest onActivityResult:" + requestCode + ":"
				+ resultCode);
		if (requestCode == 1) {
			// RESULT_FIRST_USER + 1 is 2; only that code closes this screen, so other results
			// leave the list open for another choice.
			if (resultCode == Activity.RESULT_FIRST_USER + 1) {
				finish();
			}
		}
	}
}
