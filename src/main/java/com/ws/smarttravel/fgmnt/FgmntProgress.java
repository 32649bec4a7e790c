/*
 * Base fragment that places a subclass's content view in a layout with loading, failed, no-data
 * and content containers, and shows exactly one of them according to state. onCreateView inflates
 * the layout once. init then asks the four hooks for views in the order loading, no data, failed,
 * content, and finally applies the current state. Subclasses must implement onCreateContentView
 * and may override the other three hooks, and setState switches containers afterwards. The state
 * starts as STATE_SUCCESS, so the content is visible unless a subclass changes it.
 */
package com.ws.smarttravel.fgmnt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ws.smarttravel.activity.R;

/**
 * 加载+异常+数据为空+正常 处理
 * 
 */
public abstract class FgmntProgress extends Fgmnt {

	public enum STATE {
		STATE_LOADING, STATE_FAILED, STATE_NO_DATA, STATE_SUCCESS
	}

	private View mRootView;
	/**
	 * Package-private containers looked up in init; null until the first onCreateView.
	 */
	FrameLayout mContentContainer;
	FrameLayout mLoadingContainer;
	FrameLayout mFailedContainer;
	FrameLayout mNoDataContainer;

	private STATE state = STATE.STATE_SUCCESS;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated once and reused; the parent check below detaches it before it is
		// returned again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fgmnt_loading, null);
			init(inflater, container, savedInstanceState);
		}
		ViewGroup viewgroup = (ViewGroup) mRootView.getParent();
		if (viewgroup != null)
			viewgroup.removeAllViews();
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLoadingContainer = (FrameLayout) mRootView
				.findViewById(R.id.container_loading);
		mFailedContainer = (FrameLayout) mRootView
				.findViewById(R.id.container_failed);
		mNoDataContainer = (FrameLayout) mRootView
				.findViewById(R.id.container_no_data);
		mContentContainer = (FrameLayout) mRootView
				.findViewById(R.id.container_content);

		// create loading view.
		View mPreLoadingView = onCreateLoadingView(inflater, container,
				savedInstanceState);
		// When a hook supplies a view, it is added to its container and the layout's built-in
		// placeholder is hidden; a null return keeps the placeholder.
		if (null != mPreLoadingView) {
			mLoadingContainer.addView(mPreLoadingView);
			mRootView.findViewById(R.id.layout_pb).setVisibility(View.GONE);
		}

		// create no data view.
		View mNoDataView = onCreateNoDataView(inflater, container,
				savedInstanceState);
		if (null != mNoDataView) {
			mNoDataContainer.addView(mNoDataView);
			mRootView.findViewById(R.id.rl_no_data).setVisibility(View.GONE);
		}

		// create failed view.
		View mFailedView = onCreateFailedView(inflater, container,
				savedInstanceState);
		if (null != mFailedView) {
			mFailedContainer.addView(mFailedView);
			mRootView.findViewById(R.id.layout_ll).setVisibility(View.GONE);
		}

		// create content view.
		View mContentView = onCreateContentView(inflater, container,
				savedInstanceState);
		if (null != mContentView) {
			mContentContainer.addView(mContentView);
		}
		// Applies the initial state only after all four containers have been found.
		refreshState();
	}

	public STATE getState() {
		return state;
	}

	/**
	 * 设置状态，会驱动刷新view
	 * 
	 * @param state
	 */
	public void setState(STATE state) {
		// Call only after onCreateView, because refreshState uses the containers found in init.
		this.state = state;
		notifyStateChanged();
	}

	private void notifyStateChanged() {
		refreshState();
	}

	private void refreshState() {
		// Each case shows one container and hides the other three with GONE, so the hidden ones
		// take no space.
		switch (state) {
		case STATE_LOADING:
			mContentContainer.setVisibility(View.GONE);
			mNoDataContainer.setVisibility(View.GONE);
			mFailedContainer.setVisibility(View.GONE);
			mLoadingContainer.setVisibility(View.VISIBLE);
			break;
		case STATE_FAILED:
			mContentContainer.setVisibility(View.GONE);
			mNoDataContainer.setVisibility(View.GONE);
			mFailedContainer.setVisibility(View.VISIBLE);
			mLoadingContainer.setVisibility(View.GONE);
			break;
		case STATE_NO_DATA:
			mContentContainer.setVisibility(View.GONE);
			mNoDataContainer.setVisibility(View.VISIBLE);
			mFailedContainer.setVisibility(View.GONE);
			mLoadingContainer.setVisibility(View.GONE);
			break;
		case STATE_SUCCESS:
			mContentContainer.setVisibility(View.VISIBLE);
			mNoDataContainer.setVisibility(View.GONE);
			mFailedContainer.setVisibility(View.GONE);
			mLoadingContainer.setVisibility(View.GONE);
			break;
		}

	}

	public View onCreateLoadingView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public View onCreateNoDataView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public View onCreateFailedView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	protected abstract View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);
}
