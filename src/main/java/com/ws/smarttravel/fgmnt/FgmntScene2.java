/*
 * Shows a paged list of goods cards for one tag and fetches further pages from the server as the
 * user scrolls to the bottom. From the list the user can open a scene's details, open search,
 * toggle the home screen's sliding pane, or act on a card's button. onCreateView inflates the root
 * once and calls init, which wires the listeners and starts the first load. loadMoreData uses
 * isLoading as a guard and moves page forward only after a successful response. After returning
 * from the detail screen, the clicked card is fetched again and its data is copied into the
 * existing item.
 */
package com.ws.smarttravel.fgmnt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.easemob.chat.EMGroupManager;
import com.ws.smarttravel.activity.HomeActivity;
import com.ws.smarttravel.activity.LoginActivity;
import com.ws.smarttravel.activity.NewPlanActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.RecommendPlanActivity;
import com.ws.smarttravel.activity.SceneDtlActivity;
import com.ws.smarttravel.activity.SearchActivity;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.adapter.GoodsCardAdapter;
import com.ws.smarttravel.adapter.GoodsCardAdapter.OnXiangQuClickListener;
import com.ws.smarttravel.base.SimpleTextDialogListener;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.ModelResult;
import com.ws.smarttravel.entity.RecommendPlanItem;
import com.ws.smarttravel.entity.TagGoodsResult;
import com.ws.smarttravel.entity.TagGoodsResult.Goods;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.Log;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

import java.util.List;

public class FgmntScene2 extends Fgmnt implements OnClickListener, OnItemClickListener {
	private ListView mListView;
	private GoodsCardAdapter mAdapter;
	/**
	 * page is 1-based and is sent as a string along with rows, the page size.
	 */
	private int page = 1, rows = 20;
	private String tagid = "1";
	/**
	 * Kept across onCreateView calls, so the inflated list and its loaded cards survive when the
	 * view is recreated.
	 */
	public View mRootView;
	/**
	 * Blocks overlapping requests; loadMoreData sets it and both response callbacks clear it.
	 */
	private boolean isLoading;
	/**
	 * Holds the server's total from the last response. It stays 0 until the first reply, so scroll
	 * events cannot trigger a load before then.
	 */
	private int total;
	/**
	 * Adapter index of the last clicked card; -1 means no card has been clicked.
	 */
	private int lastPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fgmnt_home_scene, container, false);
			init(inflater, container, savedInstanceState);
		}
		// A view can have only one parent. Re-adding a reused root that is still attached would
		// throw, so it is first detached by clearing its old parent.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}
		return mRootView;
	}

	private void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView.findViewById(R.id.iv_toggle).setOnClickListener(this);
		mRootView.findViewById(R.id.iv_search).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_parent).setOnClickListener(this);
		mListView = (ListView) mRootView.findViewById(R.id.lv_views);

		mAdapter = new GoodsCardAdapter(getActivity());
		mAdapter.setOnXiangQuClickListener(xiangquListener);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True once the last row is on screen. For example, first 10 plus visible 10 is at
				// least total 20. With an empty list, 0+0>=0 also holds, but the size-versus-total
				// check below stops the load.
				if (firstVisibleItem + visibleItemCount >= totalItemCount && !isLoading) {
					if (mAdapter.size() < total) {
						loadMoreData();
					}
				}
			}
		});
		// Loads the first page, once per fragment instance.
		loadMoreData();
	}

	private void loadMoreData() {
		if (mAdapter != null && !isLoading) {
			// Set before the request goes out, so scroll callbacks that fire while it is in flight
			// do not start a second load.
			isLoading = true;
			// A guest sends an empty session string.
			ComTool.getGoodsByTag(WSAplication.getInstance().getCurrentUser() == null ? "" : WSAplication.getInstance().getCurrentUser()
					.getMemberSession(), tagid, rows + "", page
					+ "", REQUEST_TAG, new BaseListener<TagGoodsResult.GoodsContent>() {

				@Override
				public void onSuccess(TagGoodsResult.GoodsContent result) {
					total = result.getTotal();
					mAdapter.addElements(result.getRows());
					mAdapter.notifyDataSetChanged();
					// Advanced only on success, so a failed page is requested again with the same
					// number.
					page++;
					isLoading = false;
				}

				@Override
				public void onError(WSError e) {
					ToastTool.show(getActivity(), ParseTool.parseResultCode(e.getState()));
					isLoading = false;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_parent:
			// A tap on the root retries from page 1, but only when nothing has loaded yet.
			if (mAdapter.size() == 0) {
				page = 1;
				loadMoreData();
			}

			break;
		case R.id.iv_toggle:
			// The host must be a HomeActivity; any other host makes this cast throw
			// ClassCastException.
			SlidingPaneLayout spl = ((HomeActivity) getActivity()).mDrawerPane;
			if (spl.isOpen()) {
				spl.closePane();
			} else {
				spl.openPane();
			}
			break;
		case R.id.iv_search:
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;
		}
	}

	private OnXiangQuClickListener xiangquListener = new OnXiangQuClickListener() {

		@Override
		public void onXiangQuClick(final int position) {
			// Guests are sent to the login screen before any dialog or server call.
			if (WSAplication.getInstance().getCurrentUser() == null) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}

			// For a card the current member has marked, confirm with a dialog first, then remove
			// the mark on the server.
			if (mAdapter.getItem(position).isMarkedByCurrentMember()) {
				new TextDialog.Builder()
						.setMessage(
								FgmntScene2.this.getActivity().getResources()
										.getString(R.string.alert_exit_group))
						.setListener(new SimpleTextDialogListener() {
							@Override
							public void onOkClick() {
								ComTool.removeMarkedScene(WSAplication.getInstance().getCurrentUser().getMemberSession(),
										mAdapter.getItem(position).getId() + "", REQUEST_TAG,
										new BaseListener<ModelResult>() {

											@Override
											public void onSuccess(ModelResult result) {
												// When the scene has a city, that city's group id is
												// used both to leave the chat group and to delete
												// the local plan stored under it.
												if (mAdapter.getItem(position).getSceneCity() != null) {
													exitGroup(mAdapter.getItem(position).getSceneCity().getGroupId());
													// delete local plans;
													UserDataManager.getInstance().deleteLocalPlan(
															mAdapter.getItem(position).getSceneCity().getGroupId());

												}
												// The local flag is cleared only after the server
												// succeeds, and the card is redrawn without fetching
												// the list again.
												mAdapter.getItem(position).setMarkedByCurrentMember(false);
												mAdapter.notifyDataSetChanged();
												ToastTool.show("取消了收藏");
											}

											@Override
											public void onError(WSError e) {
												ToastTool.show(ParseTool.parseResultCode(e.getState()));
											}
										});
							}

						}).create().show(getChildFragmentManager(), "textdialog");

			} else if (mAdapter.getItem(position).getSceneCity() == null) {
				// A plan needs the scene's city.
				ToastTool.show("此景点暂不支持此功能,我们将稍后完善");
			} else {

				// For an unmarked card that has a city, confirm first, then fetch recommended
				// plans for the city's id.
				new TextDialog.Builder()
						.setMessage(
								FgmntScene2.this.getActivity().getResources().getString(R.string.have_no_plan))
						.setListener(new SimpleTextDialogListener() {
							@Override
							public void onOkClick() {
								ComTool.getRecommendPlans(WSAplication.getInstance().getCurrentUser().getMemberSession(),
										mAdapter.getItem(position).getSceneCity().getId() + "", REQUEST_TAG,
										new BaseListener<List<RecommendPlanItem>>() {

											@Override
											public void onSuccess(List<RecommendPlanItem> result) {
												// A null or empty result opens the new-plan screen;
												// otherwise the recommended-plan screen opens. Both
												// receive the scene's city under "cityItem".
												if (result == null || result.size() == 0) {
													// 没有方案跳转新建方案
													Intent intent = new Intent(getActivity(), NewPlanActivity.class);
													intent.putExtra("cityItem", mAdapter.getItem(position)
															.getSceneCity());
													startActivity(intent);
												} else {
													// 有方案跳转推荐方案页面
													Intent intent = new Intent(FgmntScene2.this.getActivity(),
															RecommendPlanActivity.class);
													intent.putExtra("cityItem", mAdapter.getItem(position)
															.getSceneCity());
													startActivity(intent);
												}
											}

											@Override
											public void onError(WSError e) {
												ToastTool.show(ParseTool.parseResultCode(e.getState()));
											}
										});

							}
						}).create().show(getChildFragmentManager(), "textdialog");

			}

		}
	};

	/**
	 * Calls exitFromGroup on a new background thread; any exception is only printed.
	 */
	private void exitGroup(final String groupId) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// 退出房间
					EMGroupManager.getInstance().exitFromGroup(groupId);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracting the header count turns a list position into an adapter index. For example,
		// with one header, a click at position 3 gives index 2.
		lastPosition = position - mListView.getHeaderViewsCount();
		Intent intent = new Intent(getActivity(), SceneDtlActivity.class);
		intent.putExtra("scene", mAdapter.getItem(position - mListView.getHeaderViewsCount()));
		// Request code 98 is matched in onActivityResult to trigger the refresh.
		startActivityForResult(intent, 98);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 98:
			// The card is refreshed whatever resultCode the detail screen returns.
			refreshPosition();
			break;
		}
	}

	private void refreshPosition() {
		try {
			Log.d(TAG, "try to refresh position" + lastPosition);
			// Skips the refresh when no card was clicked, the index is outside the loaded cards,
			// or no user is logged in.
			if (lastPosition < 0 || lastPosition >= mAdapter.size() || WSAplication.getInstance().getCurrentUser() == null) {
				Log.e(TAG, "try to refresh position" + lastPosition);
				return;
			}
			final Goods item = mAdapter.getItem(lastPosition);
			if (item == null) {
				Log.e(TAG, "try to refresh position" + lastPosition + ",but getitem returned null");
				return;
			}
			ComTool.getSceneDtl(WSAplication.getInstance().getCurrentUser().getMemberSession(), item.getId() + "",
					REQUEST_TAG, new BaseListener<Goods>() {

						@Override
						public void onSuccess(Goods result) {
							// Data is copied into the object the adapter already holds, so its
							// list needs no replacing. On error, the card keeps its old data.
							item.copyFrom(result);
							mAdapter.notifyDataSetChanged();
						}

						@Override
						public void onError(WSError e) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On reconnect, loading restarts from page 1 only if nothing has loaded. mAdapter is null
	 * until init has run.
	 */
	public void onNetConnected() {
		if (mAdapter != null && mAdapter.size() == 0) {
			page = 1;
			loadMoreData();
		}
	}
}
