/*
 * Reply pairing the members found by a name search with the name that was searched, so a screen
 * can show what the list answers; the result code comes from ModelResult.
 */
package com.ws.smarttravel.entity;

import java.util.List;

/**
 * Members found by name, with the name searched.
 */
public class SearchFriendResult extends ModelResult {
	private List<Member> memberList;
	private String memberName;

	public List<Member> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<Member> memberList) {
		this.memberList = memberList;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
}
