/*
 * Shows the comments of a travel note passed in the launching Intent and loads them page by page
 * in background tasks. It also lets a logged-in user post a comment, or mark and unmark a
 * commenter. onCreate requires the note and builds the views; onResume reloads the list when the
 * login state changes or nothing has loaded yet; the scroll listener fetches further pages until
 * the adapter holds total rows. The fields page, total and isLoading are shared by reLoadData, the
 * scroll listener and LoadTask, and the scroll listener and the first-load check in onResume start
 * no load while isLoading is set.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.adapter.NoteCommentAdapter;
import com.ws.smarttravel.adapter.NoteCommentAdapter.NoteCommentsAdapterListener;
import com.ws.smarttravel.base.SimpleTextWatcher;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.CommentsResult;
import com.ws.smarttravel.entity.ModelResult;
import com.ws.smarttravel.entity.TravelNote;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

/**
 * 游记评论列表
 */
public class NoteCommentsActivity extends AppActivity implements
		OnClickListener {

	/** 传递旅行游记对象所用键值 */
	public static final String ARG_NOTE = "note";

	/**
	 * Note whose id is sent with every load and post; it is never null once onCreate has returned.
	 */
	private TravelNote mNote;
	/** 游记评论列表 */
	private ListView mListView;
	/** 评论列表Adapter */
	private NoteCommentAdapter mAdapter;
	/** 评论输入框 */
	private EditText mETComment;
	/** 输入字数统计 */
	private TextView mTVCount;
	/** 当前是否正在评论 */
	private boolean isCommentting;

	/** 用户登录状态记录 */
	private boolean stateLogin = false;

	/** 评论列表总条目数 */
	private int total;
	/** 评论列表每页行数 */
	private int rows = 10;
	/** 评论列表当前页索引 */
	private int page = 1;
	/** 当前是否正在加载游记评论列表 */
	private boolean isLoading;

	/** 是否加载过一次评论列表 */
	private boolean hasLoadOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The note extra is mandatory: without it the activity throws before any layout is set, so
		// callers must put a TravelNote under ARG_NOTE.
		mNote = (TravelNote) getIntent().getSerializableExtra(ARG_NOTE);
		if (mNote == null) {
			throw new RuntimeException(
					"start NoteCommentsActivity need argument:TravelNote");
		}
		setContentView(R.layout.activity_note_comments);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Comments are fetched with the member session, so the list is reloaded when the current
		// login state differs from stateLogin, which then records it.
		if(WSAplication.getInstance().getCurrentUser() != null){
			if(!stateLogin){
				reLoadData();
			}
		}else{
			if(stateLogin){
				reLoadData();
			}
		}
		stateLogin = WSAplication.getInstance().getCurrentUser() != null;
		// Covers a first resume that brings no login change: when logged out at start, stateLogin
		// and the current user both say "not logged in", so nothing above reloads and this line
		// does. When logged in at start, the block above already reloaded and set isLoading, so
		// this is skipped.
		if (hasLoadOnce == false & isLoading == false) {
			reLoadData();
		}
	}

	/**
	 * Clears the adapter and resets page to 1 before requesting. page only advances when LoadTask
	 * succeeds, so after this the next scroll load asks for page 2.
	 */
	private void reLoadData() {
		isLoading = true;
		mAdapter.clear();
		page = 1;
		// Logged-out users send an empty session id, so comments can still be listed without
		// login.
		String sessionId = "";
		if(WSAplication.getInstance().getCurrentUser() != null){
			sessionId = WSAplication.getInstance().getCurrentUser().getMemberSession();
		}
		// Argument order must match what LoadTask passes on: sessionId, noteId, rows, page.
		new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				sessionId, mNote.getId() + "", rows+"",page+"");

	}

	private void init() {
		TextView topTitle = (TextView) findViewById(R.id.tv_top_title);
		topTitle.setText("评论列表");

		initCommentField();

		mListView = (ListView) findViewById(R.id.lv_comment);
		mAdapter = new NoteCommentAdapter(this);
		mListView.setAdapter(mAdapter);

		mAdapter.setListener(new NoteCommentsAdapterListener() {

			@Override
			public void onMarkClick(int position) {
				handleBtnMarkClickEvent(position);
			}

			@Override
			public void onPhotoClick(int position) {
				if (mAdapter.getItem(position).getMember() != null) {
					Intent intent = new Intent(NoteCommentsActivity.this,
							MemberInfoActivity.class);
					intent.putExtra("memberId", mAdapter.getItem(position)
							.getMember().getId());
					startActivity(intent);
				}
			}
		});

		mListView.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last row is on screen, e.g. first 0, 10 visible, 10 total gives
				// 0+10>=10. Before the first load total is 0, so getCount() < total is false and
				// no page is requested.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					// 列表滚动到底部
					if (isLoading == false) {
						if (mAdapter.getCount() < total) {
							// 当前已加载的条目数小于最大条目数（分页加载）

							isLoading = true;
							// 开始加载下一页的列表数据
							String sessionId = "";
							if(WSAplication.getInstance().getCurrentUser() != null){
								sessionId = WSAplication.getInstance().getCurrentUser().getMemberSession();
							}
							new LoadTask().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, sessionId,
									mNote.getId() + "", rows + "", page + "");
						}
					}
				}
			}
		});
	}

	/** 初始化评论相关控件 */
	private void initCommentField() {
		mETComment = (EditText) findViewById(R.id.et_comment);
		mTVCount = (TextView) findViewById(R.id.tv_count);
		mETComment.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length against the limit from resources; it only displays the
				// count and does not cut the text.
				mTVCount.setText(s.length() + "/"
						+ getResources()
								.getInteger(R.integer.max_comment_word_count));
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comment:
			// 发送评论按钮
			String content = String.valueOf(mETComment.getText());
			// Only a truly empty text is rejected here; text made only of spaces still goes on to
			// be posted.
			if (TextUtils.isEmpty(content)) {
				ToastTool.show("评论不能为空");
			} else {
				if (WSAplication.getInstance().getCurrentUser() == null) {
					// 未登录
					ToastTool.show("请先登录");
					startActivity(new Intent(this, LoginActivity.class));
					return;
				}
				// Prevents a second post while one is in flight; CommentTask clears the flag when
				// its result arrives.
				if (!isCommentting) {
					// 当前没有在提交评论，开始评论
					isCommentting = true;
					new CommentTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							WSAplication.getInstance().getCurrentUser().getMemberSession(), mNote.getId()
									+ "", content);
				}
			}
			break;
		}
	}

	/** 处理评论标记按钮点击事件 */
	private void handleBtnMarkClickEvent(int position) {
		if (WSAplication.getInstance().getCurrentUser() == null) {
			// 未登录
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		if (mAdapter.getItem(position).getMember() == null)
			return;
		final String id = mAdapter.getItem(position).getMember().getId();
		// Whether to mark or unmark depends on the local UserDataManager record. That record
		// changes only in the success callbacks, after which notifyDataSetChanged redraws the
		// rows' mark state.
		if (UserDataManager.isMarkd(id)) {
			ComTool.cancelMarkedMember(WSAplication.getInstance().getCurrentUser()
					.getMemberSession(), id, REQUEST_TAG,
					new BaseListener<Void>() {
						public void onSuccess(Void result) {
							UserDataManager.getInstance().deleteMarkedMember(id);
							mAdapter.notifyDataSetChanged();
						};

						public void onError(WSError e) {
							ToastTool.show(ParseTool.parseResultCode(e
									.getState()));
						};
					});
		} else {
			ComTool.markMember(WSAplication.getInstance().getCurrentUser()
					.getMemberSession(), id, REQUEST_TAG,
					new BaseListener<Void>() {
						public void onSuccess(Void result) {
							UserDataManager.getInstance().createOrUpdateMarkedMember(id);
							mAdapter.notifyDataSetChanged();
						};

						public void onError(WSError e) {
							ToastTool.show(ParseTool.parseResultCode(e
									.getState()));
						};
					});
		}
	}

	/**
	 * 载入游记评论任务<br>
	 * 参数：sessionId, noteId, rows, page
	 */
	private class LoadTask extends AsyncTask<String, Void, CommentsResult> {

		@Override
		protected CommentsResult doInBackground(String... params) {
			// Exactly four strings are required, in the order sessionId, noteId, rows, page.
			if (params.length == 4) {
				return ComTool.getNoteComments(params[0], params[1], params[2],
						params[3]);
			}
			throw new RuntimeException("getNoteComments need 4 argments");
		}

		@Override
		protected void onPostExecute(CommentsResult result) {
			// A result code of 0 means success. total is refreshed on every page, and page
			// advances only on success, so a failed page is requested again on the next scroll to
			// the bottom. isLoading is cleared in both cases.
			if (result.getResult() == 0) {
				// 操作成功
				total = result.getGrid().getTotal();
				mAdapter.addAll(result.getGrid().getRows());
				page++;
				hasLoadOnce = true;
			} else {
				ToastTool.show(ParseTool.parseResultCode(result.getResult()));
			}
			isLoading = false;
		}

	}

	/**
	 * 提交评论任务<br>
	 * 参数：sessionId, noteId, content
	 */
	private class CommentTask extends AsyncTask<String, Void, ModelResult> {

		@Override
		protected ModelResult doInBackground(String... params) {
			return ComTool.commentTravelNote(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(ModelResult result) {
			// Cleared before the result check so that a failed post can be retried.
			isCommentting = false;
			if (result.getResult() == 0) {
				ToastTool.show("评论成功");
				// 清空输入框，刷新列表
				mETComment.setText("");
				// The list is cleared and refetched from page 1 so the new comment shows up.
				// isLoading is set so the scroll listener does not start another load while this
				// one runs.
				mAdapter.clear();
				page = 1;
				isLoading = true;
				String sessionId = "";
				if(WSAplication.getInstance().getCurrentUser() != null){
					sessionId = WSAplication.getInstance().getCurrentUser().getMemberSession();
				}
				new LoadTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, sessionId,
						mNote.getId() + "", rows + "", page + "");

				// Reports to the opening activity that the comments changed, using
				// NoteDtlActivity's refresh code.
				setResult(NoteDtlActivity.RESULT_CODE_REFRESH_COMMENTS);
			} else {
				ToastTool.show(ParseTool.parseResultCode(result.getResult()));
			}
		}
	}

}
