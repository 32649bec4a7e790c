package com.ws.smarttravel.entity;

import java.util.List;

/**
 * The members of a chat group.
 */
public class GroupMembersInfoResult extends ModelResult {
	private List<Member> members;

	public List<Member> getMembers() {
		return members;
	}

	public void setMembers(List<Member> members) {
		this.members = members;
	}
}
