/*
 * Plain holder for one mail entry: image url, introduction, time and title, all strings that stay
 * null until set. The time is kept as text, so any formatting or ordering is up to the code that
 * reads it.
 */
package com.ws.smarttravel.entity;

/**
 * A message in the mail list.
 */
public class Mail {
	private String imgUrl;
	private String introduction;
	private String time;
	private String title;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
