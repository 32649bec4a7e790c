package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * Stand-in for the Umeng feedback SDK's SyncListener: the replies sent and received by a sync.
 */
public interface SyncListener {
	void onSendUserReply(List<Reply> replyList);

	void onReceiveDevReply(List<Reply> replyList);
}
