package com.ws.widget.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A refreshable view under a header that shows the pull state and the last update time. Pulling the
 * view down from its top past the full header height and letting go starts a refresh, which stays
 * shown until onPullDownRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final LinearLayout mHeader;
	private final TextView mHeaderState;
	private final TextView mLastUpdated;
	private final int mRefreshHeight;
	private final int mTouchSlop;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	OnRefreshListener<T> mRefreshListener;
	boolean mRefreshing;
	private boolean mPullRefreshEnabled = true;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderState = new TextView(context);
		mHeaderState.setText("下拉刷新");
		mLastUpdated = new TextView(context);
		mHeader.addView(mHeaderState);
		mHeader.addView(mLastUpdated);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context);

	/**
	 * Whether the refreshable view shows its very top, so that a pull down moves the header.
	 */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mRefreshListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		mPullRefreshEnabled = enabled;
	}

	/**
	 * Loading more is done by scrolling to the end (see the subclass), not by a pull up, so this
	 * changes nothing.
	 */
	public void setPullLoadEnabled(boolean enabled) {
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdated.setText("最后更新：" + label);
	}

	/**
	 * Starts a refresh after the delay, as if the user had pulled; the header shows at once.
	 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		mRefreshing = false;
		mHeaderState.setText("下拉刷新");
		setHeaderHeight(0);
	}

	private void startRefreshing() {
		mRefreshing = true;
		mHeaderState.setText("正在刷新...");
		setHeaderHeight(mRefreshHeight);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mPullRefreshEnabled || mRefreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop
				&& isReadyForPullDown();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPullRefreshEnabled || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The header follows half the finger's travel.
			int height = (int) Math.max(0, (ev.getY() - mDownY) / 2);
			mHeaderState.setText(height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
			setHeaderHeight(height);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mHeader.getLayoutParams().height >= mRefreshHeight) {
				startRefreshing();
			} else {
				setHeaderHeight(0);
			}
			break;
		}
		return true;
	}
}
