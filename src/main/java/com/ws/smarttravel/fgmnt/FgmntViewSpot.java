/*
 * Shows a paged list of goods for a chosen tag, fetching the next page when the list is scrolled
 * to its end, and lets a signed-in user mark or unmark each entry. loadData resets the paging
 * state, cancels pending requests and calls load; the scroll listener calls load again while fewer
 * items are held than the server's total, and isLoading keeps one page request in flight at a
 * time. Tapping a row opens a detail screen with request code 98; when it returns, refreshPosition
 * fetches that entry again and swaps it into the list. Unmarking removes the mark on the server,
 * then leaves the city's chat group and deletes its local plan; marking fetches recommended plans
 * and opens one of two plan screens. Every request uses REQUEST_TAG, which is what lets loadData
 * cancel them as a group.
 */
package com.ws.smarttravel.fgmnt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.easemob.chat.EMGroupManager;
import com.ws.smarttravel.activity.LoginActivity;
import com.ws.smarttravel.activity.MailActivity;
import com.ws.smarttravel.activity.NewPlanActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.RecommendPlanActivity;
import com.ws.smarttravel.activity.SceneDtlActivity;
import com.ws.smarttravel.activity.SearchActivity;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.adapter.GoodsAdapter;
import com.ws.smarttravel.base.SimpleTextDialogListener;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.ModelResult;
import com.ws.smarttravel.entity.RecommendPlanItem;
import com.ws.smarttravel.entity.TagGoodsResult;
import com.ws.smarttravel.entity.TagListResult;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.Log;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;
import com.ws.smarttravel.volley.VolleyManager;
import com.ws.smarttravel.widget.PanningView;

import java.util.List;

public class FgmntViewSpot extends Fgmnt implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String LOG_TAG = FgmntViewSpot.class.getSimpleName();
	private static final String REQUEST_TAG = FgmntViewSpot.class.getName();
	private View mRootView;

	private RelativeLayout mRLTop;
	private OnToggleClickListener listener;
	private RelativeLayout mRLPan;
	private PanningView mPan;
	private ListView mViewsList;
	private com.ws.smarttravel.adapter.GoodsAdapter mAdapter;
	/**
	 * rows is the page size sent with each request; page is the 1-based number of the next page to
	 * fetch and only advances after a non-null success.
	 */
	private int rows = 10;
	private int page = 1;
	private TagListResult.Tag mTag;
	/**
	 * Set before a request is sent and cleared in both callbacks, so onScroll cannot send a second
	 * request for the same page.
	 */
	private boolean isLoading;
	/**
	 * The item count the server reported in its latest response, compared with the adapter size to
	 * decide whether more pages exist.
	 */
	private int total;
	/**
	 * Adapter index of the last tapped row, with the header already subtracted; -1 means no row
	 * was tapped and makes refreshPosition do nothing.
	 */
	private int lastPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only once and then reused, so the list contents and
		// paging state survive when the fragment's view is recreated.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fgmnt_home_view_spot, null);
			init(inflater, container, savedInstanceState);
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		// A reused view may still be attached to its previous container, and returning a view that
		// already has a parent makes adding it fail, so it is detached first.
		if (parent != null) {
			parent.removeAllViews();
		}

		return mRootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
	}
	private void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView.findViewById(R.id.iv_mail).setOnClickListener(this);
		mRootView.findViewById(R.id.iv_toggle).setOnClickListener(this);
		mRootView.findViewById(R.id.ll_search).setOnClickListener(this);
		mRLTop = (RelativeLayout) mRootView.findViewById(R.id.rl_top);

		mRLPan = (RelativeLayout) mRootView.findViewById(R.id.rl_pan_container);
		mPan = (PanningView) mRootView.findViewById(R.id.pv_move);
		mViewsList = (ListView) mRootView.findViewById(R.id.lv_views);
		
		// A blank header of title_height pixels pushes the first row down, so ListView positions
		// are one ahead of adapter indexes, which onItemClick corrects by subtracting
		// getHeaderViewsCount().
		View v= new View(getActivity());
		v.setLayoutParams(new AbsListView.LayoutParams(0,
				getResources().getDimensionPixelSize(R.dimen.title_height)));
		mViewsList.addHeaderView(v);
		mAdapter = new GoodsAdapter(getActivity());
		mAdapter.setOnXiangQuClickListener(xiangquListener);
		mViewsList.setAdapter(mAdapter);
		mViewsList.setOnItemClickListener(this);
		mRootView.findViewById(R.id.rl_parent).setOnClickListener(this);
		mViewsList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible; with 10 goods plus the header (11 rows), a
				// first visible row of 5 and 6 visible rows gives 11 >= 11.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					if (!isLoading && mTag != null) {
						// total starts at 0, so scrolling never starts the first page, which only
						// loadData does; with total 23 and rows 10, pages 1 to 3 give 10, 20 and
						// 23 items, and then loading stops.
						if (mAdapter.size() < total) {
							load();
						}
					}
				}
			}
		});

	}

	private GoodsAdapter.OnXiangQuClickListener xiangquListener = new GoodsAdapter.OnXiangQuClickListener() {

		@Override
		public void onXiangQuClick(final int position) {
			// A user who is not signed in is only sent to the login screen and the mark is left
			// unchanged.
			if (WSAplication.getInstance().getCurrentUser() == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				if (mAdapter.getItem(position).isMarkedByCurrentMember()) {//exit group
					new TextDialog.Builder()
							.setMessage(
									getActivity().getResources().getString(
											R.string.alert_exit_group))
							.setListener(
									new SimpleTextDialogListener() {

										@Override
										public void onOkClick() {
											ComTool.removeMarkedScene(
													WSAplication
															.getInstance()
															.getCurrentUser()
															.getMemberSession(),
													mAdapter.getItem(position)
															.getId() + "",
													REQUEST_TAG,
													new BaseListener<ModelResult>() {

														@Override
														public void onSuccess(ModelResult result) {
															// The group id comes from the scene's city, so
															// without a city only the mark is cleared; position
															// was captured at click time and is read again when
															// the response arrives.
															if(mAdapter.getItem(position).getSceneCity() !=null){
																exitGroup(mAdapter.getItem(position).getSceneCity().getGroupId());
																UserDataManager.getInstance().deleteLocalPlan(mAdapter.getItem(position).getSceneCity().getGroupId());
															}
															// The local flag changes only after the server has
															// confirmed the removal, so a failed call leaves the
															// row marked.
															mAdapter.getItem(position).setMarkedByCurrentMember(false);
															mAdapter.notifyDataSetChanged();
															ToastTool
																	.show("取消了收藏");
														}

														@Override
														public void onError(
																WSError e) {
															ToastTool
																	.show(ParseTool
																			.parseResultCode(e
																					.getState()));
														}
													});
										}

									}).create()
							.show(getChildFragmentManager(), "textdialog");

				} else if (mAdapter.getItem(position).getSceneCity() == null) {
					// A plan needs the scene's city.
					ToastTool.show("此景点暂不支持此功能,我们将稍后完善");
				} else {
					// Unmarked entries that have a city get a confirmation dialog, after which
					// recommended plans for that city are requested.
					new TextDialog.Builder()
							.setMessage(
									getActivity().getResources().getString(
											R.string.have_no_plan))
							.setListener(
									new SimpleTextDialogListener() {

										@Override
										public void onOkClick() {
											ComTool.getRecommendPlans(
													WSAplication
															.getInstance()
															.getCurrentUser()
															.getMemberSession(),
													mAdapter.getItem(position)
															.getSceneCity()
															.getId()
															+ "",
													REQUEST_TAG,
													new BaseListener<List<RecommendPlanItem>>() {

														@Override
														public void onSuccess(
																List<RecommendPlanItem> result) {
															// A null or empty answer opens NewPlanActivity,
															// otherwise RecommendPlanActivity; both receive the
															// city under "cityItem".
															if(result == null || result.size() == 0 ){
																Intent intent = new Intent(getActivity(),
																		NewPlanActivity.class);
																intent.putExtra(
																		"cityItem",
																		mAdapter.getItem(position)
																				.getSceneCity());
																startActivity(intent);
															}else{
																Intent intent = new Intent(getActivity(),
																		RecommendPlanActivity.class);
																intent.putExtra(
																		"cityItem",
																		mAdapter.getItem(position)
																				.getSceneCity());
																startActivity(intent);
															}
														
														}

														@Override
														public void onError(
																WSError e) {
															ToastTool
																	.show(ParseTool
																			.parseResultCode(e
																					.getState()));
														}
													});
										}

									}).create()
							.show(getChildFragmentManager(), "textdialog");
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_parent:
			// The left fragment is reached through its static instance, which may be null, so the
			// reload is skipped in that case.
			if(FgmntViewLeft.instance != null){
				FgmntViewLeft.instance.tryReload();
			}
			break;
		case R.id.iv_toggle:
			if (listener != null) {
				listener.onToggleClick();
			}
			break;
		case R.id.ll_search:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		case R.id.iv_mail:
			Intent intent = new Intent(getActivity(), MailActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	public OnToggleClickListener getOnToggleClickListener() {
		return listener;
	}

	public void setOnToggleClickListener(OnToggleClickListener listener) {
		this.listener = listener;
	}

	public interface OnToggleClickListener {
		public void onToggleClick();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Converts the list position to an adapter index; tapping the first goods row gives
		// position 1, minus one header, which is index 0.
		lastPosition = position- mViewsList.getHeaderViewsCount();
		Intent intent = new Intent(getActivity(), SceneDtlActivity.class);
		intent.putExtra("scene",
				mAdapter.getItem(position - mViewsList.getHeaderViewsCount()));
		// Request code 98 is matched in onActivityResult to refresh this one row.
		startActivityForResult(intent, 98);
	}

	public void loadData(TagListResult.Tag tag) {
		Log.d(TAG, tag.getId() + "TAGID");
		mTag = tag;
		mAdapter.clear();
		page = 1;
		// The previous tag's answers would fill the new tag's list: they are dropped.
		VolleyManager.getInstance().cancelAll(REQUEST_TAG);
		// Cancelled requests deliver no callback, so the flag is reset here; otherwise it would
		// stay true and load would return at once.
		isLoading = false;
		load();
	}

	private void load() {
		if (isLoading || mTag == null) {
			return;
		}
		// The empty-state panning view is hidden while loading and shown again only when the
		// answer is null or reports a total of 0.
		mRLPan.setVisibility(View.INVISIBLE);
		mPan.setVisibility(View.INVISIBLE);
		isLoading = true;
		// Users who are not signed in send an empty session, so goods can still be listed.
		String memberSession="";
		if(WSAplication.getInstance().getCurrentUser() !=null){
			memberSession = WSAplication.getInstance().getCurrentUser().getMemberSession();
		} 
		ComTool.getGoodsByTag(memberSession,mTag.getId()+ "", rows +"", page
				+ "", REQUEST_TAG, new BaseListener<TagGoodsResult.GoodsContent>() {

			@Override
			public void onSuccess(TagGoodsResult.GoodsContent result) {
				if (result != null) {
					// total is refreshed from every page, so it follows the server if the count
					// changes between pages.
					total = result.getTotal();
					mAdapter.addAll(result.getRows());
					page++;
				}
				isLoading = false;
				if (result == null || result.getTotal() == 0) {
					mRLPan.setVisibility(View.VISIBLE);
					mPan.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(WSError e) {
				// page is not advanced on error, so the next scroll to the end asks for the same
				// page again.
				ToastTool.show(ParseTool.parseResultCode(e.getState()));
				isLoading = false;
			}

		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 98){
			// Any result except RESULT_CANCELED is treated as a possible change to the scene and
			// triggers a refresh.
			if(resultCode != Activity.RESULT_CANCELED){
				refreshPosition();
			}
		}
	}
	private void refreshPosition() {
		Log.d(LOG_TAG, "position:" + lastPosition);
		if(lastPosition < 0 || WSAplication.getInstance().getCurrentUser() == null){
			return;
		}
		// Any exception raised while building the refresh request is printed, and the row is then
		// left as it was.
		try {
			ComTool.getSceneDtl(WSAplication.getInstance().getCurrentUser()
					.getMemberSession(), mAdapter.getItem(lastPosition).getId()
					+ "", REQUEST_TAG, new BaseListener<TagGoodsResult.Goods>() {

				@Override
				public void onSuccess(TagGoodsResult.Goods result) {
					// Inserting the fresh entry at lastPosition shifts the old one to lastPosition
					// + 1, which is then removed, so the row is replaced in place and keeps its
					// position.
					mAdapter.add(lastPosition, result);
					mAdapter.remove(lastPosition + 1);
				}

				@Override
				public void onError(WSError e) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void exitGroup(final String groupId) {
		// Leaving the group runs on its own thread, off the main thread; a failure is only
		// printed, and the local plan has already been deleted in any case.
		new Thread(new Runnable() {
			public void run() {
				try {
					// quit group
					EMGroupManager.getInstance().exitFromGroup(groupId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
