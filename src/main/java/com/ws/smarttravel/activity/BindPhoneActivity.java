/*
 * Shows the phone-binding layout and adds no behaviour beyond the base activity setup.
 */
package com.ws.smarttravel.activity;

import android.os.Bundle;

import com.wiseljz.xiangqu.activity.AppActivity;

public class BindPhoneActivity extends AppActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
	}
	
	
}
