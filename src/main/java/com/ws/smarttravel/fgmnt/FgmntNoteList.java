/*
 * Shows a paged, pull-to-refresh list of travel notes from one of four sources (all, hot, nearby,
 * the user's own), built as the content view of a FgmntProgress parent. A pull-down or a
 * doPullRefreshing call reloads from page 1, and scrolling to the end loads the next page of the
 * current type. Each request goes through ComTool with the fragment's request tag. Its success
 * callback stores total, appends rows to mAdapter and advances page, then loadingEnd decides
 * whether more pages exist. mCurType, page and total are shared by the refresh listener,
 * refreshNoteList and the callbacks, so a reload resets them and cancels tagged requests before
 * the new request starts.
 */
package com.ws.smarttravel.fgmnt;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.devspark.appmsg.AppMsg;
import com.ws.smarttravel.activity.HomeActivity;
import com.ws.smarttravel.activity.NoteDtlActivity;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.adapter.NoteAdapter;
import com.ws.smarttravel.entity.TravelNoteListResult;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;
import com.ws.smarttravel.volley.VolleyManager;
import com.ws.widget.list.PullToRefreshBase;
import com.ws.widget.list.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FgmntNoteList extends FgmntProgress{
	/**
	 * Sources the list can show; MINE needs a logged-in user and NEARBY needs a location in
	 * HomeActivity.
	 */
	public enum NoteType {
		ALL, HOT, NEARBY, MINE
	}
	/**
	 * Formats the last-updated label as month-day hour:minute in the device locale.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm",
			Locale.getDefault());
	private PullToRefreshListView mRootView;
	private ListView mList;
	private NoteAdapter mAdapter;
	/**
	 * One-based page to request next; reset to 1 on reload and advanced only after a response that
	 * appended rows.
	 */
	private int page = 1;
	/**
	 * Page size sent with every request.
	 */
	private int rows = 10;
	/**
	 * Total count reported by the last response, which loadingEnd compares with the adapter size.
	 * For example, total 23 with 10 rows per page still has more data after pages 1 and 2 (10 and
	 * 20 items) and none once 23 are loaded.
	 */
	private int total;
	/**
	 * Type read by the pull listeners; set by refreshNoteList and doPullRefreshing.
	 */
	private NoteType mCurType = NoteType.ALL;
	
	public FgmntNoteList(){
		
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Called from FgmntProgress.init; the list view is built once and reused if the fragment's
		// view is created again.
		if(null==mRootView){
			init(inflater, container, savedInstanceState);
		}
		// Detaches the reused view from an earlier parent so the caller can add it again;
		// removeAllViews clears every child of that parent.
		ViewGroup p =(ViewGroup)mRootView.getParent();
		if(null!=p){
			p.removeAllViews();
		}
		return mRootView;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = new PullToRefreshListView(getActivity());
		// Pull-up loading is off; further pages come from scroll loading, which refreshNoteList
		// and loadingEnd switch on and off.
		mRootView.setPullLoadEnabled(false);
		mRootView.setPullRefreshEnabled(true);
		mRootView.setScrollLoadEnabled(true);
		mList = mRootView.getRefreshableView();
		// 去掉系统自带的分隔线
		mList.setDivider(null);
		mList.setDividerHeight(0);
		mList.setFastScrollEnabled(true);
		mList.setVerticalScrollBarEnabled(false);
		// The fade timing setters exist only from API 16, so they are skipped on older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mList.setScrollBarDefaultDelayBeforeFade(3000);
			mList.setScrollBarFadeDuration(500);
		}
		mAdapter = new NoteAdapter(getActivity());
		setAdapterListener();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adapter indices exclude list headers; for example, position 3 with one header
				// view selects adapter item 2.
				int truePosition = position - mList.getHeaderViewsCount();
				Intent it = new Intent(getActivity(), NoteDtlActivity.class);
				it.putExtra("note",
						mAdapter.getItem(truePosition));
				startActivity(it);
			}

		});
		mRootView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads the current type from page 1.
				refreshNoteList(mCurType, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Triggered by scroll loading; requests the next page and appends it.
				refreshNoteList(mCurType, false);
			}

		});
		setLastUpdateTime();
	}

	@Override
	public void onResume() {
		super.onResume();
		// mAdapter is null until onCreateContentView has run.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRootView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of a formatted one.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Sets the type before starting the pull so that the pull-down listener, which reads mCurType,
	 * reloads that type.
	 */
	public void doPullRefreshing(NoteType type, boolean smoothScroll, long delayMillis) {
		mCurType = type;
		mRootView.doPullRefreshing(smoothScroll, delayMillis);
	}

	
	/**
	 * isSuccess only controls scroll loading: after a successful load it is turned off when the
	 * list is empty and on otherwise.
	 */
	private void loadingEnd(boolean isSuccess) {
		if (isSuccess) {
			if (mAdapter.size() == 0) {
				mRootView.setScrollLoadEnabled(false);
			} else {
				mRootView.setScrollLoadEnabled(true);
			}
		}
		// Both indicators are closed, since either kind of pull may have started the load.
		mAdapter.notifyDataSetChanged();
		mRootView.onPullDownRefreshComplete();
		mRootView.onPullUpRefreshComplete();
		// More data remains while fewer items are loaded than total; an empty list with total 0
		// ends paging.
		mRootView.setHasMoreData(mAdapter.size()>=total?false:true);
		setLastUpdateTime();
	}

	/**
	 * 
	 * @param type
	 * @param reload:
	 *            true: 重新加载；false：加载更多.
	 */
	public void refreshNoteList(NoteType type, boolean reload) {
		// MINE needs a logged-in user's session. Without one, nothing is requested, the current
		// type and rows stay unchanged, and the refresh indicators are closed.
		if (NoteType.MINE == type && WSAplication.getInstance().getCurrentUser() == null) {
			ToastTool.show("未登录");
			mRootView.onPullDownRefreshComplete();
			mRootView.onPullUpRefreshComplete();
			return;
		}
		// Stored before the request so later scroll loads continue with the same type.
		mCurType = type;
		// 重新加载
		if (reload) {
			// A reload resets paging and empties the list before the request; scroll loading stays
			// off until loadingEnd has seen the result.
			page = 1;
			total = 0;
			mAdapter.clear();
			mRootView.setHasMoreData(true);
			mRootView.setScrollLoadEnabled(false);
			// Cancels requests still pending under this fragment's tag before the new one is sent.
			VolleyManager.getInstance().cancelAll(REQUEST_TAG);
		}
		switch (type) {
		case MINE:
			loadMyNote();
			break;
		case NEARBY:
			// Latitude and longitude both 0 count as no location yet. On reload the list is
			// already cleared at this point, and the indicators are closed without sending a
			// request.
			if (HomeActivity.instance.latitude == 0
					&& HomeActivity.instance.longitude == 0) {
				ToastTool.show("无法定位或正在定位，请稍后再试。");
				mRootView.onPullDownRefreshComplete();
				mRootView.onPullUpRefreshComplete();
				break;
			}
			loadNearbyNote(HomeActivity.instance.latitude, HomeActivity.instance.longitude, 10);
			break;
		case HOT:
			loadHotNote();
			break;
		case ALL:
			loadAllNote();
			break;
		default:
			break;
		}
	}

	/**
	 * Precondition: a current user exists, which refreshNoteList checks before calling here.
	 */
	private void loadMyNote() {
		ComTool.getTravelNoteList(WSAplication.getInstance().getCurrentUser().getMemberSession()
				, rows, page, false
				, REQUEST_TAG, new BaseListener<TravelNoteListResult.TravelNoteListContent>(){
					@Override
					public void onSuccess(TravelNoteListResult.TravelNoteListContent t) {
						if(null != t){
							// Total is stored before the rows are checked, so loadingEnd's
							// has-more test uses the latest count.
							total = t.getTotal();
							// A zero total shows a message over the content container that
							// FgmntProgress placed this view in, and adds no rows.
							if(t.getTotal()==0){
								AppMsg msg = AppMsg.makeText(getActivity(), "你还没有写过游记", AppMsg.STYLE_CONFIRM);
								msg.setParent((ViewGroup)mRootView.getParent());
								msg.show();
							}else {
								if(null != t.getRows()){
									mAdapter.addElements(t.getRows());// 添加到mAdapter
									mAdapter.notifyDataSetChanged();
									// page advances only when rows were appended, so a missing row
									// list makes the next load request the same page.
									page++;
								}
							}
						}
						// Runs even when t is null, which closes the indicators while keeping the
						// previous total.
						loadingEnd(true);// 只要返回了结果，不管是成功还是失败都加载成功
					}
					
					@Override
					public void onError(WSError error) {
						ToastTool.show(ParseTool.parseResultCode(error.getState()));
						// An error leaves page, total and the list unchanged, so the next scroll
						// load retries the same page; the has-more state is not recomputed.
						mRootView.onPullDownRefreshComplete();
						mRootView.onPullUpRefreshComplete();
						setLastUpdateTime();
					}
			
		});
	}

	/**
	 * Same success and error handling as loadMyNote, sending the position and radius instead of a
	 * session.
	 */
	private void loadNearbyNote(double latitude, double longitude, int radius) {
		ComTool.getNoteByLatLng(latitude, longitude, radius
				, rows, page
				, REQUEST_TAG, new BaseListener<TravelNoteListResult.TravelNoteListContent>(){
					@Override
					public void onSuccess(TravelNoteListResult.TravelNoteListContent t) {
						if(null != t){
							total = t.getTotal();
							if(t.getTotal()==0){
								AppMsg msg = AppMsg.makeText(getActivity(), "在您附近搜索到0篇游记", AppMsg.STYLE_CONFIRM);
								msg.setParent((ViewGroup)mRootView.getParent());
								msg.show();
							}else {
								if(null != t.getRows()){
									mAdapter.addElements(t.getRows());// 添加到mAdapter
									mAdapter.notifyDataSetChanged();
									page++;
								}
							}
						}
						loadingEnd(true);// 只要返回了结果，不管是成功还是失败都加载成功
					}
					
					@Override
					public void onError(WSError error) {
						ToastTool.show(ParseTool.parseResultCode(error.getState()));
						mRootView.onPullDownRefreshComplete();
						mRootView.onPullUpRefreshComplete();
						setLastUpdateTime();
					}
			
		});
	}

	/**
	 * Same flow as loadMyNote, except that a zero total shows a toast instead of an overlay
	 * message.
	 */
	private void loadHotNote() {
		ComTool.getNoteHot("", rows, page
				, REQUEST_TAG, new BaseListener<TravelNoteListResult.TravelNoteListContent>(){
					@Override
					public void onSuccess(TravelNoteListResult.TravelNoteListContent t) {
						if(null != t){
							total = t.getTotal();
							if(t.getTotal()==0){
								ToastTool.show("搜索到0篇游记");
							}else {
								if(null != t.getRows()){
									mAdapter.addElements(t.getRows());// 添加到mAdapter
									mAdapter.notifyDataSetChanged();
									page++;
								}
							}
						}
						loadingEnd(true);// 只要返回了结果，不管是成功还是失败都加载成功
					}
					
					@Override
					public void onError(WSError error) {
						ToastTool.show(ParseTool.parseResultCode(error.getState()));
						mRootView.onPullDownRefreshComplete();
						mRootView.onPullUpRefreshComplete();
						setLastUpdateTime();
					}
			
		});
	}

	/**
	 * Calls the same list request as loadMyNote but without the user's session; a zero total is
	 * handled as in loadHotNote.
	 */
	private void loadAllNote() {
		ComTool.getTravelNoteList(""
				, rows, page, false
				, REQUEST_TAG, new BaseListener<TravelNoteListResult.TravelNoteListContent>(){
					@Override
					public void onSuccess(TravelNoteListResult.TravelNoteListContent t) {
						if(null != t){
							total = t.getTotal();
							if(t.getTotal()==0){
								ToastTool.show("搜索到0篇游记");
							}else {
								if(null != t.getRows()){
									mAdapter.addElements(t.getRows());// 添加到mAdapter
									mAdapter.notifyDataSetChanged();
									page++;
								}
							}
						}
						loadingEnd(true);// 只要返回了结果，不管是成功还是失败都加载成功
					}
					
					@Override
					public void onError(WSError error) {
						ToastTool.show(ParseTool.parseResultCode(error.getState()));
						mRootView.onPullDownRefreshComplete();
						mRootView.onPullUpRefreshComplete();
						setLastUpdateTime();
					}
			
		});
	}


	private void setAdapterListener() {
	}
}
