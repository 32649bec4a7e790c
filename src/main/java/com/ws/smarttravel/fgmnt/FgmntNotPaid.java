/*
 * Shows the unpaid orders with a total-charge bar and a pay button. onCreateView inflates and
 * wires the view only once, but on every call rebuilds the list and adapter through initData.
 * initData starts LoadTask, which fills the list on the UI thread, sums the charges with
 * getTotalCharge and then reveals the price bar with an animation. Tapping an order opens the
 * order detail screen, and the pay button opens the payment screen.
 */
package com.ws.smarttravel.fgmnt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ws.smarttravel.activity.OrderDtlActivity;
import com.ws.smarttravel.activity.PayOrderActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.adapter.OrderAdapter;
import com.ws.smarttravel.entity.Order;

import java.util.ArrayList;
import java.util.List;

public class FgmntNotPaid extends Fgmnt implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView mOrderList;
	private Button mBtnPay;
	private LinearLayout mPriceLayout;
	private TextView mTotalCharge;

	private View mRootView;
	private List<Order> dataList;
	private OrderAdapter mAdapter;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across calls, so it is inflated and wired only once; init must
		// have run before mPriceLayout is used below.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fgmnt_orders_not_paid, null);
			init();
		}

		// The bar stays hidden until LoadTask has filled the list and set the total.
		mPriceLayout.setVisibility(View.INVISIBLE); // prevent render before loading complete
		initData();
		// A reused root view may still be attached to the container from an earlier call, and
		// Android refuses to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}
		return mRootView;
	}

	private void initData() {
		// A fresh list and adapter on each call make returning to the fragment reload the orders
		// rather than append to the old ones.
		dataList = new ArrayList<Order>();
		mAdapter = new OrderAdapter(getActivity(), dataList);
		mOrderList.setAdapter(mAdapter);
		new LoadTask().execute();
	}

	private void init() {
		mBtnPay = (Button) mRootView.findViewById(R.id.btn_pay);
		mPriceLayout = (LinearLayout) mRootView.findViewById(R.id.ll_price);
		mOrderList = (ListView) mRootView.findViewById(R.id.lv_orders);
		mTotalCharge = (TextView) mRootView.findViewById(R.id.tv_total_charge);
		mOrderList.setOnItemClickListener(this);
		mBtnPay.setOnClickListener(this);
	}

	/**
	 * Adds up the charge of every loaded order and gives 0 for an empty list; dataList is null
	 * until initData has run.
	 */
	public float getTotalCharge() {
		float total = 0;
		for (int i = 0; i < dataList.size(); i++) {
			total = total + dataList.get(i).getTotalCharge();
		}
		return total;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The same detail screen opens whichever row is tapped; no order data goes into the
		// intent.
		startActivity(new Intent(getActivity(), OrderDtlActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			startActivity(new Intent(getActivity(), PayOrderActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * doInBackground does no work, so all loading happens in onPostExecute on the UI thread.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Builds five orders with counts 5 down to 1 and charges count × 52, that is 260, 208,
			// 156, 104 and 52, totalling 780.
			for (int i = 0; i < 5; i++) {
				Order o = new Order();
				o.setCount(5 - i);
				o.setOrderId("2014070810245");
				o.setOrderTime("2014-7-8 12:23:54");
				o.setOrderType("景点门票");
				o.setPayWay("未支付");
				o.setReciver("XXX");
				o.setTotalCharge((5 - i) * 52);
				o.setUseLocation("上海外滩");
				dataList.add(o);
				mAdapter.notifyDataSetChanged();
			}
			// With the orders above the text becomes ￥780.0元, because the float is appended with
			// its decimal part.
			mTotalCharge.setText("￥" + getTotalCharge() + "元");
			mPriceLayout.setVisibility(View.VISIBLE);
			mPriceLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom));
		}
	}

}
