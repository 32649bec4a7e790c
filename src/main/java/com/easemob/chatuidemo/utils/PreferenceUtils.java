/*
 * Read-only access to four chat message flags kept in the private preferences file
 * "chat_settings". Nothing here writes them, so any key that was never stored reads as true.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat's message settings (notify, sound, vibrate, speaker); each is on until set off.
 */
public class PreferenceUtils {
	private final SharedPreferences mPreferences;

	private PreferenceUtils(Context context) {
		mPreferences = context.getSharedPreferences("chat_settings", Context.MODE_PRIVATE);
	}

	public static PreferenceUtils getInstance(Context context) {
		// This is not a singleton: every call builds a new wrapper over the same named preferences
		// file.
		return new PreferenceUtils(context);
	}

	public boolean getSettingMsgNotification() {
		return mPreferences.getBoolean("msg_notification", true);
	}

	public boolean getSettingMsgSound() {
		return mPreferences.getBoolean("msg_sound", true);
	}

	public boolean getSettingMsgVibrate() {
		return mPreferences.getBoolean("msg_vibrate", true);
	}

	public boolean getSettingMsgSpeaker() {
		return mPreferences.getBoolean("msg_speaker", true);
	}
}
