/*
 * Lists the members the current user follows, and lets the user open a profile, start a chat or
 * toggle follow status. onCreate requires a logged-in user, and init wires the adapter's follow
 * and chat callbacks and the row click. Each onResume runs LoadTask, which fetches the followed
 * list in the background and replaces the adapter's contents with it, minus the user's own entry.
 * The follow button reads the local follow record through UserDataManager and sends the matching
 * server request. On success it updates that local record and redraws the list; errors show a
 * toast with the parsed result code.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.MyMarkAdapter;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.Member;
import com.ws.smarttravel.entity.SearchFriendResult;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

import java.util.Iterator;

/**
 * 我的关注
 */
public class MyMarkActivity extends AppActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	/**
	 * Holds the members shown; every position passed to the callbacks below indexes into it.
	 */
	private MyMarkAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This screen requires a logged-in user. onResume reads getCurrentUser() without a null check,
		// so a missing user fails here first.
		if (WSAplication.getInstance().getCurrentUser() == null)
			throw new RuntimeException("login state error.enter this page need WSApplication.user!=null");
		setContentView(R.layout.activity_my_mark);
		init();
	}

	@Override
	protected void onResume() {
		// Reloading on every resume picks up follow changes made while another screen was on top.
		super.onResume();
		// 从服务器根据会话id获取关注的成员
		new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				WSAplication.getInstance().getCurrentUser().getMemberSession());
	}

	protected void init() {
		((TextView) findViewById(R.id.tv_top_title)).setText("我的关注");
		mListView = (ListView) findViewById(R.id.lv_friend);
		mAdapter = new MyMarkAdapter(this);
		mAdapter.setOnMarkClickListener(new MyMarkAdapter.OnMarkClickListener() {
			@Override
			public void onMarkClick(final int position) {
				handleBtnMarkClickEvent(position);
			}

			@Override
			public void onChatClick(int position) {
				Intent intent = new Intent(MyMarkActivity.this, ChatActivity.class);
				// The chat screen is keyed by the member id under "userId", the same extra the map
				// screen uses.
				intent.putExtra("userId", mAdapter.getItem(position).getId());
				startActivity(intent);
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the search icon id is handled; any other view id does nothing.
		switch (v.getId()) {
		case R.id.iv_search:
			startActivity(new Intent(this, SearchFriendActivity.class));
			break;
		}
	}

	/**
	 * 处理(取消)关注点击事件
	 * 
	 * @param position
	 */
	private void handleBtnMarkClickEvent(final int position) {
		// 判断是否登录
		if (WSAplication.getInstance().getCurrentUser() == null) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		// The local follow table decides the direction: a member recorded as followed gets
		// unfollowed, any other gets followed.
		if (UserDataManager.isMarkd(mAdapter.getItem(position).getId())) {
			ComTool.cancelMarkedMember(WSAplication.getInstance().getCurrentUser().getMemberSession(),
					mAdapter.getItem(position).getId(), REQUEST_TAG, new BaseListener<Void>() {

						@Override
						public void onSuccess(Void result) {
							// 改变数据库里的关注成员状态
							UserDataManager.getInstance().deleteMarkedMember(
									mAdapter.getItem(position).getId());
							// The local record changes only after the server confirms, and the
							// rows are redrawn afterwards.
							mAdapter.notifyDataSetChanged();
						}

						@Override
						public void onError(WSError e) {
							// The error state is turned into a readable message by ParseTool
							// before it is shown.
							ToastTool.show(ParseTool.parseResultCode(e.getState()));
						}
					});
		} else {
			ComTool.markMember(WSAplication.getInstance().getCurrentUser().getMemberSession(), mAdapter
					.getItem(position).getId(), REQUEST_TAG, new BaseListener<Void>() {

				@Override
				public void onSuccess(Void result) {
					// 改变数据库里的关注成员状态
					UserDataManager.getInstance().createOrUpdateMarkedMember(
							mAdapter.getItem(position).getId());
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void onError(WSError e) {
					ToastTool.show(ParseTool.parseResultCode(e.getState()));
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MemberInfoActivity.class);
		intent.putExtra("memberId", mAdapter.getItem(position).getId());
		startActivity(intent);
	}

	private class LoadTask extends AsyncTask<String, Void, SearchFriendResult> {

		@Override
		protected void onPreExecute() {
			// Cancelling inside onPreExecute makes AsyncTask skip doInBackground and call
			// onCancelled instead of onPostExecute, so offline the list keeps its current rows.
			if (!ComTool.isNetworkAvailable())
				cancel(true);
		}

		@Override
		protected SearchFriendResult doInBackground(String... params) {
			// params[0] is the member session that onResume passes in.
			return ComTool.listMarked(params[0]);
		}

		@Override
		protected void onPostExecute(SearchFriendResult result) {
			// A result of 0 means success; any other code becomes a toast, and the list is left as
			// it was.
			if (result.getResult() == 0) {
				// Clearing first makes each load a full replacement rather than an append.
				mAdapter.clear();
				// 过滤自己
				Iterator<Member> iterator = result.getMemberList().iterator();
				// Removing through the iterator avoids the ConcurrentModificationException a
				// for-each removal would throw; for example [A, self, B] becomes [A, B].
				while (iterator.hasNext()) {
					Member member = iterator.next();
					if (member.getId().equals(WSAplication.getInstance().getCurrentUser().getId()))
						iterator.remove();
				}
				mAdapter.addAll(result.getMemberList());
				mAdapter.notifyDataSetChanged();
			} else
				ToastTool.show(ParseTool.parseResultCode(result.getResult()));
		}

	}

}
