package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * Stand-in for the Baidu map SDK's Marker: an icon on the map with extra data for the app.
 */
public class Marker {
	final MarkerOptions options;
	private Bundle extraInfo;

	Marker(MarkerOptions options) {
		this.options = options;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}
}
