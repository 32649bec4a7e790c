package com.ws.smarttravel.entity;

/**
 * The signed-in member, with the session every request sends.
 * Stored in preferences with fastjson, so each field has a getter and a setter.
 */
public class User extends Member {
	private String memberSession;
	private String mobile;
	private String sex;
	private int loginType;

	public String getMemberSession() {
		return memberSession;
	}

	public void setMemberSession(String memberSession) {
		this.memberSession = memberSession;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
}
