/*
 * Opens a chat with one user or one group, chosen by intent extras. It lists the stored
 * conversation as "name: text" lines and sends typed text. onCreate reads chatType and then the id
 * under the matching extra key. The list is rebuilt from the chat manager's conversation on every
 * resume and after every send. The static activityInstance is set only after the id check passes,
 * and onDestroy clears it only if it still points at this screen.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.tools.Log;
import com.ws.smarttravel.tools.ToastTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面: a group chat (chatType 2 with groupId) or a one-to-one chat (userId; chatType 1 is the
 * default). Shows the conversation the chat service keeps and sends typed text.
 */
public class ChatActivity extends AppActivity {

	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	/** The open chat screen, closed by GroupDetailActivity when the user leaves the group. */
	public static ChatActivity activityInstance;

	private int chatType;
	private String toChatId;
	private ListView mListView;
	private EditText mETMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any chatType other than 2 counts as single, and a missing extra defaults to 1.
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		// For example, chatType 2 reads "groupId", while chatType 1 or no chatType reads "userId".
		toChatId = getIntent().getStringExtra(chatType == CHATTYPE_GROUP ? "groupId" : "userId");
		if (toChatId == null) {
			ToastTool.show("聊天对象不能为空");
			// Because finish() is called inside onCreate, the activity skips onResume, so refresh
			// never runs with an unset list view.
			finish();
			return;
		}
		// This is set only after the id check, so a rejected intent never becomes the registered
		// chat screen.
		activityInstance = this;
		setContentView(R.layout.activity_chat);
		mListView = (ListView) findViewById(R.id.lv_message);
		mETMessage = (EditText) findViewById(R.id.et_message);
		String title = toChatId;
		// If the group is not known locally, the title stays as the raw id.
		if (chatType == CHATTYPE_GROUP) {
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatId);
			if (group != null)
				title = group.getGroupName();
			// The group detail button is shown only for group chats, and onClick handles its
			// click.
			findViewById(R.id.iv_group_detail).setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.tv_top_title)).setText(title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up messages that arrived while another screen was on
		// top.
		refresh();
	}

	private void refresh() {
		List<String> lines = new ArrayList<String>();
		for (EMMessage message : EMChatManager.getInstance().getConversation(toChatId).getAllMessages()) {
			// The name is the message's nickname attribute, falling back to the sender id, joined
			// to the text with ": ".
			lines.add(message.getStringAttribute(WSAplication.NICKNAME, message.getFrom()) + ": " + messageText(message));
		}
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
		// This selects the last index, so the newest line is in view.
		mListView.setSelection(lines.size() - 1);
	}

	/** The text of a message: its text body, or the note text that an image message carries. */
	static String messageText(EMMessage message) {
		// Only TXT messages return their body. Every other type is shown as an image with the
		// "message" attribute, or "" if it is absent. ChatAllHistoryFragment also uses this for
		// its rows.
		if (message.getType() == EMMessage.Type.TXT)
			return ((TextMessageBody) message.getBody()).getMessage();
		return "[图片] " + message.getStringAttribute("message", "");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String text = mETMessage.getText().toString();
			// Empty input sends nothing and leaves the list as it is.
			if (TextUtils.isEmpty(text))
				break;
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			// Group sends must be marked GroupChat. Without this line the message keeps its
			// default chat type and goes to toChatId as a single chat.
			if (chatType == CHATTYPE_GROUP)
				message.setChatType(EMMessage.ChatType.GroupChat);
			message.addBody(new TextMessageBody(text));
			message.setReceipt(toChatId);
			WSAplication.getInstance().addExtention(message);
			// The callbacks only log failures. The screen does not wait for success before
			// clearing the input.
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String error) {
					Log.d(TAG, "error:" + code + ":" + error);
				}
			});
			mETMessage.setText("");
			// The list is rebuilt right after sendMessage returns, not in onSuccess.
			refresh();
			break;
		case R.id.iv_group_detail:
			// The current id is passed as the group id. The button is visible only for group
			// chats.
			startActivity(new Intent(this, GroupDetailActivity.class).putExtra(GroupDetailActivity.ARG_GROUPID, toChatId));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Another ChatActivity may have replaced the static reference. Clearing it only when it
		// still points here keeps that other screen reachable.
		if (activityInstance == this)
			activityInstance = null;
		super.onDestroy();
	}
}
