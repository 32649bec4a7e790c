package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's PushAgent (not served by any registry): there is no push
 * service, so nothing is registered; a push reaches the app only when its intent service is
 * started with the message as extra "body".
 */
public class PushAgent {
	private static final PushAgent INSTANCE = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> serviceClass) {
	}

	public void setDebugMode(boolean debug) {
	}

	public void enable() {
	}
}
