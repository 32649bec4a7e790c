package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Easemob chat SDK's EMGroupManager, run in process. Every group id the app names
 * exists: a group not met before is joined on first use, named by its id unless
 * createOrUpdateLocalGroup gave it a name. EMChat.init starts a fresh manager.
 */
public class EMGroupManager {
	private static EMGroupManager instance = new EMGroupManager();

	private final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	static void reset() {
		instance = new EMGroupManager();
	}

	public synchronized EMGroup getGroup(String groupId) {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			group = new EMGroup(groupId, groupId);
			groups.put(groupId, group);
		}
		return group;
	}

	public void blockGroupMessage(String groupId) throws EaseMobException {
		getGroup(groupId).msgBlocked = true;
	}

	public void unblockGroupMessage(String groupId) throws EaseMobException {
		getGroup(groupId).msgBlocked = false;
	}

	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		return getGroup(groupId);
	}

	public synchronized void createOrUpdateLocalGroup(EMGroup group) {
		groups.put(group.getGroupId(), group);
	}

	/**
	 * Leaves the group: it and its conversation are removed.
	 */
	public void exitFromGroup(String groupId) throws EaseMobException {
		synchronized (this) {
			groups.remove(groupId);
		}
		EMChatManager.getInstance().clearConversation(groupId);
	}
}
