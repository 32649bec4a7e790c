package com.umeng.message.entity;

import org.json.JSONObject;

/**
 * Stand-in for the Umeng push SDK's UMessage: a push message, whose "custom" key holds the app's
 * own payload.
 */
public class UMessage {
	public String custom;

	public UMessage(JSONObject json) {
		custom = json.optString("custom", null);
	}
}
