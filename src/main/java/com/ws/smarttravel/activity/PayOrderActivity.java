/*
 * Order payment screen whose three payment-method rows act as a single-choice group: init selects
 * the first row, onPayWayClick moves the selection to the tapped row, and onOrderClick opens
 * OrderDtlActivity.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.wiseljz.xiangqu.activity.AppActivity;

public class PayOrderActivity extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		init();
	}

	private ImageView mPayway1;
	private ImageView mPayway2;
	private ImageView mPayway3;

	protected void init() {
		mPayway1 = (ImageView) findViewById(R.id.iv_payway_01);
		mPayway2 = (ImageView) findViewById(R.id.iv_payway_02);
		mPayway3 = (ImageView) findViewById(R.id.iv_payway_03);
		// The first payment method is the default choice.
		mPayway1.setSelected(true);
	}

	public void onOrderClick(View view) {
		startActivity(new Intent(PayOrderActivity.this, OrderDtlActivity.class));
	}

	public void onPayWayClick(View view) {
		switch (view.getId()) {
		case R.id.rl_01:
			refreshState(mPayway1);
			break;
		case R.id.rl_02:
			refreshState(mPayway2);
			break;
		case R.id.rl_03:
			refreshState(mPayway3);
			break;

		default:
			break;
		}
	}

	/**
	 * All three are cleared before the chosen one is set, so exactly one row stays selected.
	 */
	private void refreshState(ImageView iv) {
		mPayway1.setSelected(false);
		mPayway2.setSelected(false);
		mPayway3.setSelected(false);
		iv.setSelected(true);
	}
}
