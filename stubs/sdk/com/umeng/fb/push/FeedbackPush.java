/*
 * One instance per application context; after init, onFBMessage starts that activity in a new
 * task.
 */
package com.umeng.fb.push;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Umeng feedback SDK's FeedbackPush: a feedback push opens the feedback screen
 * given to init.
 */
public class FeedbackPush {
	private static FeedbackPush instance;
	private final Context context;
	private Class<?> feedbackActivity;

	private FeedbackPush(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized FeedbackPush getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new FeedbackPush(context);
		}
		return instance;
	}

	public void init(Class<?> feedbackActivity, boolean showNotification) {
		this.feedbackActivity = feedbackActivity;
	}

	public boolean onFBMessage(Intent intent) {
		if (feedbackActivity == null) {
			return false;
		}
		context.startActivity(new Intent(context, feedbackActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}
}
