/*
 * Shows the paid orders inside a pull-to-refresh container. onCreateView inflates and wires the
 * view only once, animates the price bar, and on every call rebuilds the list and adapter through
 * initData. initData runs LoadTask, which adds the orders on the UI thread in onPostExecute.
 * Tapping an order opens the order detail screen.
 */
package com.ws.smarttravel.fgmnt;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ws.smarttravel.activity.OrderDtlActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.adapter.OrderAdapter;
import com.ws.smarttravel.entity.Order;
import com.ws.smarttravel.widget.RefreshableView;

import java.util.ArrayList;
import java.util.List;

public class FgmntPaid extends Fgmnt implements AdapterView.OnItemClickListener {

	private TextView mPaid;
	private ListView mOrderList;

	private View mRootView;
	private List<Order> dataList;
	private OrderAdapter mAdapter;

	RefreshableView refreshableView;
	private LinearLayout mPriceLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and wiring happen only on the first call; the cached root view is reused
		// afterwards.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fgmnt_orders_paid, null);
			init();
		}
		// The animation starts on each onCreateView, before any data is loaded, unlike the unpaid
		// list, which waits for its data.
		mPriceLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom));
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		initData();
		// Detaches a reused root view from its previous parent so the framework can attach it
		// again.
		if (parent != null) {
			parent.removeAllViews();
		}
		return mRootView;
	}

	private void initData() {
		// The list and adapter are replaced on every call, so the orders are reloaded rather than
		// appended.
		dataList = new ArrayList<Order>();
		mAdapter = new OrderAdapter(getActivity(), dataList);
		mOrderList.setAdapter(mAdapter);
		new LoadTask().execute();
	}

	private void init() {
		mPaid = (TextView) mRootView.findViewById(R.id.tv_total_pay);
		mPriceLayout = (LinearLayout) mRootView.findViewById(R.id.ll_price);
		mOrderList = (ListView) mRootView.findViewById(R.id.lv_orders);
		mOrderList.setOnItemClickListener(this);
		refreshableView = (RefreshableView) mRootView.findViewById(R.id.refreshable_view);
		// The refresh listener reloads nothing; it only waits and then ends the refresh state.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			
			@Override
			public void onRefresh() {
				try {
					// The sleep blocks whichever thread RefreshableView calls onRefresh on, and
					// finishRefreshing still runs if the sleep is interrupted.
					Thread.sleep(3 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				refreshableView.finishRefreshing();
			}
		}, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		startActivity(new Intent(getActivity(), OrderDtlActivity.class));
	}

	private class LoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// No background work; the orders are built in onPostExecute on the UI thread.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The loop runs once and adds a single order with count 1 and charge 54.
			for (int i = 0; i < 1; i++) {
				Order o = new Order();
				o.setCount(i + 1);
				o.setOrderId("2014070810245");
				o.setOrderTime("2014-7-8 12:23:54");
				o.setOrderType("景点门票");
				o.setPayWay("支付宝");
				o.setReciver("YYY");
				o.setTotalCharge((i + 1) * 54);
				o.setUseLocation("上海南京路");
				dataList.add(o);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
