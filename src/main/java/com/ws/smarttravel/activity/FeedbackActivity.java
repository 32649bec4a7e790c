/*
 * Shows each reply's content from the feedback agent's default conversation. Creating the screen,
 * sending a reply and receiving the ACTION_FB_MESSAGE broadcast all call sync(). Both sync
 * callbacks run refresh, which rebuilds the adapter from the whole reply list on the UI thread.
 * The receiver is registered in onCreate and unregistered in onDestroy, so it listens for the
 * whole life of the activity.
 */
package com.ws.smarttravel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.wiseljz.xiangqu.activity.AppActivity;

import java.util.List;

/**
 * Feedback conversation: lists the replies, sends a new one, and syncs again when a feedback push
 * arrives while this screen is on top (broadcast from MyPushIntentService).
 */
public class FeedbackActivity extends AppActivity implements View.OnClickListener {

	public static final String ACTION_FB_MESSAGE = "com.ws.smarttravel.fbmessage";
	private Conversation mConversation;
	private ArrayAdapter<String> mAdapter;
	private EditText mContent;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			sync();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mConversation = new FeedbackAgent(this).getDefaultConversation();
		// ArrayAdapter with only a layout id needs that layout's root to be a TextView.
		mAdapter = new ArrayAdapter<String>(this, R.layout.list_item_tag);
		((ListView) findViewById(R.id.lv_reply)).setAdapter(mAdapter);
		mContent = (EditText) findViewById(R.id.et_content);
		// This is paired with unregisterReceiver in onDestroy. Dropping either side would leak the
		// receiver or fail on unregister.
		registerReceiver(mReceiver, new IntentFilter(ACTION_FB_MESSAGE));
		sync();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		String content = mContent.getText().toString();
		// Empty input is ignored. Otherwise the reply is added to the conversation, the field is
		// cleared, and sync sends it.
		if (!TextUtils.isEmpty(content)) {
			mConversation.addUserReply(content);
			mContent.setText("");
			sync();
		}
	}

	private void sync() {
		mConversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
				refresh();
			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				refresh();
			}
		});
	}

	private void refresh() {
		// Posting through runOnUiThread keeps adapter changes on the UI thread, whichever thread
		// the sync listener calls back on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clearing and then re-adding every reply mirrors the conversation's order without
				// duplicating rows from earlier refreshes.
				mAdapter.clear();
				for (Reply reply : mConversation.getReplyList()) {
					mAdapter.add(reply.content);
				}
			}
		});
	}
}
