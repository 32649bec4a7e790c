package com.wiseljz.xiangqu.activity;

import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.ws.smarttravel.volley.VolleyManager;

/**
 * Base of the app's screens: requests sent with REQUEST_TAG are cancelled when the screen is
 * destroyed, and page durations go to the analytics agent.
 */
public class AppActivity extends FragmentActivity {
	protected final String TAG = getClass().getSimpleName();
	protected final String REQUEST_TAG = getClass().getName();

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		VolleyManager.getInstance().cancelAll(REQUEST_TAG);
		super.onDestroy();
	}
}
