/*
 * Shows a paged list of comments for the Goods passed under ARG_GOODS. It also lets a logged-in
 * user post a comment, open a commenter's profile, or follow and unfollow a commenter. Comments
 * load through LoadTask from two places. reLoadData, called from onResume, and a successful
 * CommentTask clear the adapter, bump reloads and restart at page 1. The scroll listener fetches
 * the next page when the list bottom is visible and fewer than total rows are held. The state
 * isLoading, page, total and reloads is shared by these paths, all of which run on the UI thread.
 * Each LoadTask records reloads when created and drops its result if a clear happened since.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.adapter.SceneCommentAdapter;
import com.ws.smarttravel.base.SimpleTextWatcher;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.CommentsResult;
import com.ws.smarttravel.entity.ModelResult;
import com.ws.smarttravel.entity.TagGoodsResult;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

/**
 * 景点评论列表
 */
public class SceneCommentsActivity extends AppActivity implements View.OnClickListener {

	/**
	 * 需要传入的景点
	 */
	public static final String ARG_GOODS = "arg_goods";

	private ListView mLVComment;
	private EditText mETComment;
	private TextView mTVCount;
	private SceneCommentAdapter mAdapter;
	private TagGoodsResult.Goods mArgGoods;
	/**
	 * Set while a CommentTask is running, so extra clicks do not post the same comment twice.
	 */
	private boolean isCommentting;// 正在评论
	/**
	 * Guards both the scroll-triggered and the full reloads. A full reload may start while a load
	 * runs; the older load is then dropped (reloads).
	 */
	private boolean isLoading;// 是否正在加载评论
	/**
	 * Login state recorded at the last reLoadData, compared in onResume to detect a login or
	 * logout since then.
	 */
	private boolean stateLogin = false;// 上次连接的登录状态
	/**
	 * Set only by a successful load, so a failed first load is retried on the next onResume.
	 */
	private boolean hasLoadOnce = false;// 是否已经拉取过数据
	private int rows = 10;
	/**
	 * Stays 0 until a load succeeds, which keeps the scroll listener from fetching pages before
	 * then.
	 */
	private int total;
	/**
	 * Next page to request, 1-based; it advances only after a successful load.
	 */
	private int page = 1;
	private int reloads;// clears of the list; a load started before the last clear is dropped

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		mArgGoods = (TagGoodsResult.Goods) getIntent().getSerializableExtra(ARG_GOODS);
		if (mArgGoods == null) {
			// 这里需要传入参数
			throw new RuntimeException("start SceneCommentsActivity need argmuent:Goods");
		}
		init();
	}

	protected void init() {
		((TextView) findViewById(R.id.tv_top_title)).setText("评论列表");
		initCommentField();

		mLVComment = (ListView) findViewById(R.id.lv_comment);
		mAdapter = new SceneCommentAdapter(this);
		mLVComment.setAdapter(mAdapter);
		mAdapter.setListener(new SceneCommentAdapter.SceneCommentsAdapterListener() {
			// 标记点击时
			@Override
			public void onMarkClick(int position) {
				handleBtnMarkClickEvent(position);
			}

			@Override
			public void onPhotoClick(int position) {
				// Comments without a member are ignored on photo tap.
				if (mAdapter.getItem(position).getMember() != null) {
					Intent intent = new Intent(SceneCommentsActivity.this, MemberInfoActivity.class);
					intent.putExtra("memberId", mAdapter.getItem(position).getMember().getId());
					startActivity(intent);
				}
			}
		});
		mLVComment.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// For example, with first visible item 5, 5 visible items and 10 items in total, 5
				// + 5 >= 10 counts as reaching the bottom.
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
					// 触底加载更多
					// 当前没有正在加载
					// 并且本地条数少于total
					if (!isLoading && mAdapter.getCount() < total) {
						isLoading = true;
						// An empty session is sent when nobody is logged in.
						String memberSession = "";
						if (WSAplication.getInstance().getCurrentUser() != null) {
							memberSession = WSAplication.getInstance().getCurrentUser()
									.getMemberSession();
						}
						LoadTask lt = new LoadTask();
						// LoadTask expects exactly these four strings in this order: session,
						// goods id, page size and page.
						lt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, memberSession,
								mArgGoods.getId() + "", rows + "", page + "");
					}
				}
			}
		});

	}

	/**
	 * 初始化评论编辑框
	 */
	private void initCommentField() {
		mETComment = (EditText) findViewById(R.id.et_comment);
		mTVCount = (TextView) findViewById(R.id.tv_count);

		mETComment.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length against the configured maximum, and updates when the
				// field is cleared after posting.
				mTVCount.setText(s.length() + "/"
						+ getResources().getInteger(R.integer.max_comment_word_count));
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 检测登录状态是否变化
		if (WSAplication.getInstance().getCurrentUser() != null) {
			// 之前是未登录状态
			// 重新加载
			if (!stateLogin) {
				reLoadData();
			}
		} else {
			// 之前是登录状态
			// 重新加载
			if (stateLogin) {
				reLoadData();
			}
		}
		// 尚未拉取过数据且没有正在加载时加载
		if (!isLoading & !hasLoadOnce) {
			reLoadData();
		}
	}

	private void reLoadData() {
		// Set before the task starts so the scroll listener cannot start a parallel page fetch.
		isLoading = true;
		stateLogin = WSAplication.getInstance().getCurrentUser() != null;
		mAdapter.clear();
		// Invalidates any LoadTask already in flight, because its captured value no longer
		// matches.
		reloads++;
		page = 1;
		String memberSession = "";
		if (WSAplication.getInstance().getCurrentUser() != null) {
			memberSession = WSAplication.getInstance().getCurrentUser().getMemberSession();
		}
		LoadTask lt = new LoadTask();
		lt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, memberSession, mArgGoods.getId() + "",
				rows + "", page + "");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_comment:// 评论按钮
			String commentWords = String.valueOf(mETComment.getText());
			if (TextUtils.isEmpty(commentWords)) {
				ToastTool.show("评论不能为空");
			} else {
				if (WSAplication.getInstance().getCurrentUser() == null) {
					ToastTool.show("请先登录");
					startActivity(new Intent(this, LoginActivity.class));
				} else {
					// A second click while a comment is being posted is silently dropped.
					if (!isCommentting) {
						isCommentting = true;
						CommentTask ct = new CommentTask();
						ct.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, WSAplication
								.getInstance().getCurrentUser().getMemberSession(), mArgGoods.getId()
								+ "", commentWords);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 标记点击时
	 * 
	 * @param position
	 */
	private void handleBtnMarkClickEvent(final int position) {
		// 未登录,启动登陆
		if (WSAplication.getInstance().getCurrentUser() == null) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			final String id = mAdapter.getItem(position).getMember().getId();
			// The follow or unfollow choice comes from the local UserDataManager record, which
			// changes only in onSuccess, so a failed request leaves the local state and the list
			// unchanged.
			if (UserDataManager.isMarkd(id)) {// 已存在,删除关注
				ComTool.cancelMarkedMember(WSAplication.getInstance().getCurrentUser()
						.getMemberSession(), id, REQUEST_TAG, new BaseListener<Void>() {

					@Override
					public void onSuccess(Void result) {
						UserDataManager.getInstance().deleteMarkedMember(id);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onError(WSError e) {
						ToastTool.show(ParseTool.parseResultCode(e.getState()));
					}

				});
			} else {// 未关注,添加关注
				ComTool.markMember(WSAplication.getInstance().getCurrentUser().getMemberSession(), id,
						REQUEST_TAG, new BaseListener<Void>() {

							@Override
							public void onSuccess(Void result) {
								UserDataManager.getInstance().createOrUpdateMarkedMember(id);
								mAdapter.notifyDataSetChanged();
							}

							@Override
							public void onError(WSError e) {
								ToastTool.show(ParseTool.parseResultCode(e.getState()));
							}

						});

			}
		}
	}

	private class LoadTask extends AsyncTask<String, Void, CommentsResult> {
		/**
		 * Captured on the UI thread when the task is created. For example, a scroll load created
		 * at reloads 2 whose results arrive after a comment bumped the value to 3 is discarded, so
		 * an old page is not appended to the freshly cleared list.
		 */
		private final int reload = reloads;

		@Override
		protected CommentsResult doInBackground(String... params) {
			if (params.length != 4) {
				throw new RuntimeException("getSceneComments need 4 argments");
			} else {
				return ComTool
						.getSceneComments(params[0], params[1], params[2], params[3]);
			}
		}

		@Override
		protected void onPostExecute(CommentsResult result) {
			// Returning early leaves isLoading alone; the newer task that caused the clear resets
			// it when it finishes.
			if (reload != reloads) {
				return;
			}
			// A result of 0 is success: total is refreshed, the rows are appended and the page
			// advances.
			if (result.getResult() == 0) {
				total = result.getGrid().getTotal();
				mAdapter.addAll(result.getGrid().getRows());
				page++;
				hasLoadOnce = true;
			} else {
				ToastTool.show(ParseTool.parseResultCode(result.getResult()));
			}
			// Cleared on both success and error, so scrolling to the bottom can retry a failed
			// page.
			isLoading = false;
		}
	}

	private class CommentTask extends AsyncTask<String, Void, ModelResult> {

		@Override
		protected ModelResult doInBackground(String... params) {
			return ComTool.commentScene(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(ModelResult result) {
			// Cleared before checking the result, so posting is allowed again after either
			// outcome.
			isCommentting = false;
			if (result.getResult() == 0) {
				ToastTool.show("评论成功");
				mETComment.setText("");
				// 发表完评论重新加载评论列表
				mAdapter.clear();
				// Performs the same reset as reLoadData but leaves stateLogin untouched.
				reloads++;
				page = 1;
				isLoading = true;
				String memberSession = "";
				if (WSAplication.getInstance().getCurrentUser() != null) {
					memberSession = WSAplication.getInstance().getCurrentUser().getMemberSession();
				}
				LoadTask lt = new LoadTask();
				lt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, memberSession, mArgGoods.getId()
						+ "", rows + "", page + "");
				// 通知上一个界面评论信息发生变化
				// 需要更新界面
				SceneCommentsActivity.this.setResult(SceneDtlActivity.RESULT_CODE_REFRESH_COMMENTS);
			} else {
				ToastTool.show(ParseTool.parseResultCode(result.getResult()));
			}
		}

	}

}
