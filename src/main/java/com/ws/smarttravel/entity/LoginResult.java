/*
 * Login response parsed with fastjson: a result code, the member's info, their journey plans, and
 * the ids of followed members, praised goods and praised travel notes. JSONField binds the
 * underscore-prefixed JSON keys to these fields. The three id lists match the lists that
 * UserDataManager syncs.
 */
package com.ws.smarttravel.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class LoginResult {
	private int result;
	private User memberInfo;
	private List<PlanListItem> memberJourneyList;
	@JSONField(name = "_markMembers")
	private List<String> markMembers;// 关注用户列表
	/**
	 * Praised goods ids are integers, while followed members and notes use string ids.
	 */
	@JSONField(name = "_praiseGoods")
	private List<Integer> praisedGoods;

	@JSONField(name = "_praiseAboutTravels")
	private List<String> praisedNote;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public User getMemberInfo() {
		return memberInfo;
	}

	public void setMemberInfo(User memberInfo) {
		this.memberInfo = memberInfo;
	}

	public List<PlanListItem> getMemberJourneyList() {
		return memberJourneyList;
	}

	public void setMemberJourneyList(List<PlanListItem> memberJourneyList) {
		this.memberJourneyList = memberJourneyList;
	}

	public List<String> getMarkMembers() {
		return markMembers;
	}

	public void setMarkMembers(List<String> markMembers) {
		this.markMembers = markMembers;
	}

	public List<Integer> getPraisedGoods() {
		return praisedGoods;
	}

	public void setPraisedGoods(List<Integer> praisedGoods) {
		this.praisedGoods = praisedGoods;
	}

	public List<String> getPraisedNote() {
		return praisedNote;
	}

	public void setPraisedNote(List<String> praisedNote) {
		this.praisedNote = praisedNote;
	}

}
