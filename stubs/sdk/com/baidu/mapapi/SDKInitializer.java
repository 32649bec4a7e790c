package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer (not served by any registry): the map here is a
 * plain View, so there is nothing to set up.
 */
public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
