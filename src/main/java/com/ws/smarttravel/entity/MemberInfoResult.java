/*
 * Response for a member's profile: a result code, the member, and the counts of members they
 * follow and of fans, plus a start date kept as text.
 */
package com.ws.smarttravel.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class MemberInfoResult {
	private int result;
	/**
	 * The JSON key memberInfo is bound to the field member, so the accessors are named differently
	 * from the JSON key.
	 */
	@JSONField(name = "memberInfo")
	private Member member;
	private int markCount;
	private int fans;
	private String startDate;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public int getMarkCount() {
		return markCount;
	}

	public void setMarkCount(int markCount) {
		this.markCount = markCount;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

}
