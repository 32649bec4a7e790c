package com.ws.widget.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A pull-to-refresh ListView that also loads more: when a scroll stops with the last row shown, and
 * scroll loading is on and there is more data, the footer shows loading and onPullUpToRefresh is
 * called; onPullUpRefreshComplete ends it.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView>
		implements AbsListView.OnScrollListener {

	private final TextView mFooter;
	private boolean mScrollLoadEnabled;
	private boolean mHasMoreData = true;
	private boolean mLoading;

	public PullToRefreshListView(Context context) {
		super(context);
		// The text sits in a container, so that hiding it leaves a footer of no height.
		FrameLayout footer = new FrameLayout(context);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		mFooter.setPadding(0, padding, 0, padding);
		footer.addView(mFooter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		getRefreshableView().addFooterView(footer, null, false);
		getRefreshableView().setOnScrollListener(this);
		updateFooter();
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		return list.getChildCount() == 0
				|| list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	public void setScrollLoadEnabled(boolean enabled) {
		mScrollLoadEnabled = enabled;
		updateFooter();
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		updateFooter();
	}

	public void onPullUpRefreshComplete() {
		mLoading = false;
		updateFooter();
	}

	private void updateFooter() {
		mFooter.setVisibility(mScrollLoadEnabled ? View.VISIBLE : View.GONE);
		mFooter.setText(mLoading ? "正在加载..." : mHasMoreData ? "上拉加载更多" : "没有更多数据了");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mScrollLoadEnabled && mHasMoreData && !mLoading && !mRefreshing
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			mLoading = true;
			updateFooter();
			if (mRefreshListener != null) {
				mRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
