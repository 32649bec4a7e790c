package com.ws.smarttravel.entity;

import java.io.Serializable;

/**
 * A member as other users see it: id, nickname and avatar path.
 */
public class Member implements Serializable {
	private String id;
	private String nickName;
	private String picPath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
}
