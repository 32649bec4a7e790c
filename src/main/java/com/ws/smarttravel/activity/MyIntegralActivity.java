/*
 * On creation it only inflates the activity_integral layout; it loads no data and handles no
 * events.
 */
package com.ws.smarttravel.activity;

import android.os.Bundle;

import com.wiseljz.xiangqu.activity.AppActivity;

/**
 * 我的积分
 */
public class MyIntegralActivity extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
	}

}
