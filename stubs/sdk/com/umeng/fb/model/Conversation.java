package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng feedback SDK's Conversation: keeps the user's replies. There is no
 * feedback server, so a sync sends the replies not yet sent and receives none.
 */
public class Conversation {
	private final List<Reply> replies = new ArrayList<Reply>();
	private int sent;

	public synchronized void addUserReply(String content) {
		replies.add(new Reply(content));
	}

	public void sync(SyncListener listener) {
		List<Reply> newReplies;
		synchronized (this) {
			newReplies = new ArrayList<Reply>(replies.subList(sent, replies.size()));
			sent = replies.size();
		}
		listener.onSendUserReply(newReplies);
		listener.onReceiveDevReply(new ArrayList<Reply>());
	}

	public synchronized List<Reply> getReplyList() {
		return new ArrayList<Reply>(replies);
	}
}
