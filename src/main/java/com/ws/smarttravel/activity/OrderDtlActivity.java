package com.ws.smarttravel.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.wiseljz.xiangqu.activity.AppActivity;

/**
 * 订单详情: opened from the order lists and the pay screen with no extras, so it shows the layout only.
 */
public class OrderDtlActivity extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_dtl);
		((TextView) findViewById(R.id.tv_top_title)).setText("订单详情");
	}
}
