package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK's EMGroup: a chat group with a name and a flag telling whether
 * its messages are blocked.
 */
public class EMGroup {
	private final String groupId;
	private final String groupName;
	boolean msgBlocked;

	public EMGroup(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public boolean getMsgBlocked() {
		return msgBlocked;
	}
}
