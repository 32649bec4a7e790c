/*
 * Rebuilds the conversation list on every resume. Each non-empty conversation gets one text row
 * and one ChatActivity intent at the same index, so a click on row n starts chats.get(n). Whether
 * a row is a group or a single chat is decided from its last message. The map key becomes the
 * groupId or userId extra. errorItem and errorText are public so the host can show connection
 * errors.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.ws.smarttravel.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会话列表: the conversations the chat service holds, each with its last message; a row opens its
 * chat. The host shows errorItem/errorText when the chat connection is lost.
 */
public class ChatAllHistoryFragment extends Fragment implements AdapterView.OnItemClickListener {

	public View errorItem;
	public TextView errorText;
	private ListView mListView;
	/** The chat each row opens. */
	private List<Intent> chats = new ArrayList<Intent>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fgmnt_chat_all_history, container, false);
		errorItem = v.findViewById(R.id.rl_error_item);
		errorText = (TextView) v.findViewById(R.id.tv_connect_errormsg);
		mListView = (ListView) v.findViewById(R.id.lv_conversation);
		mListView.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// chats is cleared together with the new lines so row indexes and intents stay aligned.
		// Leftover intents would shift the click mapping.
		chats.clear();
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<String, EMConversation> entry : EMChatManager.getInstance().getAllConversations().entrySet()) {
			List<EMMessage> messages = entry.getValue().getAllMessages();
			// An empty conversation gets neither a row nor an intent, which keeps the two lists
			// aligned.
			if (messages.isEmpty())
				continue;
			EMMessage last = messages.get(messages.size() - 1);
			// Only the last message decides the kind of the whole conversation.
			boolean isGroup = last.getChatType() == EMMessage.ChatType.GroupChat;
			Intent chat = new Intent(getActivity(), ChatActivity.class);
			// For example, key "abc" with a group last message gives chatType 2 and groupId "abc".
			// Otherwise the intent carries only userId "abc", and ChatActivity falls back to a
			// single chat.
			chats.add(isGroup ? chat.putExtra("chatType", ChatActivity.CHATTYPE_GROUP).putExtra("groupId", entry.getKey())
					: chat.putExtra("userId", entry.getKey()));
			// The row shows the group name or the key, then a line break, then the last message's
			// text.
			lines.add((isGroup ? EMGroupManager.getInstance().getGroup(entry.getKey()).getGroupName() : entry.getKey())
					+ "\n" + ChatActivity.messageText(last));
		}
		mListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, lines));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked position indexes chats directly, which relies on the alignment kept in
		// onResume.
		startActivity(chats.get(position));
	}
}
