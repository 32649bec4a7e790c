package com.easemob.chat;

import android.content.Context;

/**
 * Stand-in for the Easemob chat SDK's EMChat: the chat service here runs in process; init starts
 * it afresh (no user, groups, conversations or listeners).
 */
public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		EMChatManager.reset();
		EMGroupManager.reset();
	}

	public void setDebugMode(boolean debug) {
	}
}
