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
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.ws.smarttravel.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表: the conversations the chat service holds, each with its last message; a row opens its
 * chat. The host shows errorItem/errorText when the chat connection is lost.
 */
public class ChatAllHistoryFragment extends Fragment implements AdapterView.OnItemClickListener {

	public View errorItem;
	public TextView errorText;
	private ListView mListView;
	private List<EMConversation> conversations = new ArrayList<EMConversation>();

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
		conversations.clear();
		List<String> lines = new ArrayList<String>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getAllMessages().isEmpty())
				continue;
			String name = conversation.getUserName();
			EMGroup group = conversation.isGroup() ? EMGroupManager.getInstance().getGroup(name) : null;
			if (group != null)
				name = group.getGroupName();
			conversations.add(conversation);
			lines.add(name + "\n" + ChatActivity.messageText(conversation.getLastMessage()));
		}
		mListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, lines));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EMConversation conversation = conversations.get(position);
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		if (conversation.isGroup()) {
			intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
			intent.putExtra("groupId", conversation.getUserName());
		} else {
			intent.putExtra("userId", conversation.getUserName());
		}
		startActivity(intent);
	}
}
