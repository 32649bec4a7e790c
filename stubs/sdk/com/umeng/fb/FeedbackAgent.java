package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

/**
 * Stand-in for the Umeng feedback SDK's FeedbackAgent: hands out the one feedback conversation of
 * the process.
 */
public class FeedbackAgent {
	private static final Conversation DEFAULT_CONVERSATION = new Conversation();

	public FeedbackAgent(Context context) {
	}

	public void openFeedbackPush() {
	}

	public Conversation getDefaultConversation() {
		return DEFAULT_CONVERSATION;
	}
}
