package com.ws.smarttravel.entity;

/**
 * Reply to a profile change: the avatar path now stored.
 */
public class SettingResult extends ModelResult {
	private String picPath;

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
}
