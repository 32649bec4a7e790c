/*
 * Forwards to android.util.Log only when DEBUG is true; with DEBUG false, as set here, every
 * method drops the message and returns -1 instead of the platform's result.
 */
package com.ws.smarttravel.tools;

public class Log {
	public static final boolean DEBUG = false;

	public static int v(String tag, String msg) {
		return DEBUG ? android.util.Log.v(tag, msg) : -1;
	}

	public static int i(String tag, String msg) {
		return DEBUG ? android.util.Log.i(tag, msg) : -1;
	}

	public static int d(String tag, String msg) {
		return DEBUG ? android.util.Log.d(tag, msg) : -1;
	}

	public static int w(String tag, String msg) {
		return DEBUG ? android.util.Log.w(tag, msg) : -1;
	}

	public static int e(String tag, String msg) {
		return DEBUG ? android.util.Log.e(tag, msg) : -1;
	}

	public static int wtf(String tag, String msg) {
		return DEBUG ? android.util.Log.wtf(tag, msg) : -1;
	}
}
