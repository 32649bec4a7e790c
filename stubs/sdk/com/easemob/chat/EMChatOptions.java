package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK's EMChatOptions. The in-process chat receives no messages from
 * others, so it posts no notifications and these settings change nothing.
 */
public class EMChatOptions {
	public void setAcceptInvitationAlways(boolean value) {
	}

	public void setNotifyBySoundAndVibrate(boolean value) {
	}

	public void setNoticeBySound(boolean value) {
	}

	public void setNoticedByVibrate(boolean value) {
	}

	public void setUseSpeaker(boolean value) {
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
	}
}
