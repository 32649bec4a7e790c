/*
 * Hosts the chat history list fragment and shows the chat connection state on it. init finds the
 * fragment in the layout and registers a connection listener, and onDestroy removes that same
 * listener. On connect or reconnect the listener hides the fragment's error bar. On disconnect it
 * shows the bar with a message, unless the error text contains "conflict". In that case it logs
 * the user out and shows a dialog that cannot be cancelled, whose only button closes this screen
 * and opens the login screen.
 */
package com.ws.smarttravel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatAllHistoryFragment;
import com.easemob.util.NetUtils;
import com.wiseljz.xiangqu.activity.AppActivity;

public class MyConversationActivity extends AppActivity {

	/**
	 * Found in init; the listener reads its errorItem and errorText, so it must be set before any
	 * connection event arrives.
	 */
	ChatAllHistoryFragment chatHistoryFragment;

	private boolean isConflict = false;
	private boolean isConflictDialogShow;
	private AlertDialog.Builder conflictBuilder;
	/**
	 * Kept in a field so onDestroy can unregister the exact instance that was registered.
	 */
	private MyConnectionListener connectionListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_conversation);
		init();
	}

	protected void init() {
		chatHistoryFragment = (ChatAllHistoryFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fgmnt_chat_all_history);
		EMChatManager.getInstance().addConnectionListener(connectionListener = new MyConnectionListener());
	}

	@Override
	protected void onDestroy() {
		// Without this the chat manager would go on holding, and calling, a listener tied to this
		// destroyed activity.
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		super.onDestroy();
	}

	private class MyConnectionListener implements ConnectionListener {

		@Override
		public void onConnected() {
			chatHistoryFragment.errorItem.setVisibility(View.GONE);
		}

		@Override
		public void onDisConnected(String errorString) {
			// The null check comes first because contains on a null string throws; a conflict
			// error takes the logout path instead of the error bar.
			if (errorString != null && errorString.contains("conflict")) {
				showConflictDialog();
			} else {
				chatHistoryFragment.errorItem.setVisibility(View.VISIBLE);
				// With a network present the message blames the chat server; with none it asks the
				// user to check network settings.
				if (NetUtils.hasNetwork(MyConversationActivity.this))
					chatHistoryFragment.errorText.setText("连接不到聊天服务器");
				else
					chatHistoryFragment.errorText.setText("当前网络不可用，请检查网络设置");

			}
		}

		@Override
		public void onReConnected() {
			chatHistoryFragment.errorItem.setVisibility(View.GONE);
		}

		@Override
		public void onReConnecting() {
		}

		@Override
		public void onConnecting(String progress) {
		}

	}

	/**
	 * 显示帐号在别处登录dialog
	 */
	private void showConflictDialog() {
		// Set before the finishing check, so it is true even when no dialog ends up shown.
		isConflictDialogShow = true;
		WSAplication.getInstance().logout();
		// The logout above has already happened; only the dialog is skipped when the activity is
		// finishing.
		if (!isFinishing()) {
			try {
				// The builder is reused while it exists and is cleared in the click handler, so
				// the next conflict builds a fresh one.
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(MyConversationActivity.this);
				conflictBuilder.setTitle("下线通知");
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								conflictBuilder = null;
								finish();
								startActivity(new Intent(MyConversationActivity.this,
										LoginActivity.class));
							}
						});
				// Not cancellable, so back cannot dismiss it; the button is the only way out, and
				// it always leads to the login screen.
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				isConflict = true;
			} catch (Exception e) {
				Log.e("###", "---------color conflictBuilder error" + e.getMessage());
			}

		}

	}
}
