package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK's OnMessageNotifyListener: the texts and icon of a message
 * notification.
 */
public interface OnMessageNotifyListener {
	String onNewMessageNotify(EMMessage message);

	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

	String onSetNotificationTitle(EMMessage message);

	int onSetSmallIcon(EMMessage message);
}
