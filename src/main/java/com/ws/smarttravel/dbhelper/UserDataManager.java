/*
 * Keeps an in-memory cache of the logged-in user's want-to goods, plans, followed member ids,
 * praised goods ids and praised note ids, and mirrors each change in UserDBManager's local
 * database. init(userid) must run first: it builds the singleton and loads every collection from
 * the database. Mutators write the database first and then update memory. Each sync method upserts
 * every remote item, then deletes local items missing from the remote list. The static isMarkd,
 * isGoodsPrised and isNotePrised return false instead of throwing when the cache does not belong
 * to the current user.
 */
package com.ws.smarttravel.dbhelper;

import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.entity.PlanListItem;
import com.ws.smarttravel.entity.RecommendGoodsResult;
import com.ws.smarttravel.tools.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserDataManager {
	private static final String TAG = UserDataManager.class.getSimpleName();
	private static UserDataManager instance;
	private String userid;
	private List<RecommendGoodsResult.Row> wantto;
	private Map<Integer, PlanListItem> plans = new LinkedHashMap<Integer, PlanListItem>();
	private List<String> markedMembers;
	private List<Integer> praisedGoods;
	private List<String> praisedNotes;

	public static void init(String userid) {
		// A new instance is built only when none exists, it has no user id, or the user differs;
		// calling again for the same user keeps the cached collections.
		if (instance == null || instance.userid == null
				|| !instance.userid.equals(userid)) {
			Log.i(TAG, "init UserDataManager");
			// The old instance is replaced, so collections already handed out for the previous
			// user are no longer updated.
			instance = new UserDataManager();
			instance.userid = userid;
			// The database manager is switched to this user before the reads below, which all go
			// through UserDBManager.getInstance().
			UserDBManager.init(userid);

			// 初始化wantto
			instance.wantto = UserDBManager.getInstance().getAllWantTo();

			// 初始化plans
			List<PlanListItem> plans = UserDBManager.getInstance().getAllPlan();
			// With LinkedHashMap a repeated id replaces the value but keeps the first insertion
			// position.
			for (PlanListItem plan : plans) {
				instance.plans.put(plan.getId(), plan);
			}

			// 初始化关注用户List
			instance.markedMembers = UserDBManager.getInstance()
					.getAllMarkedMembers();

			// 初始化商品喜好List
			instance.praisedGoods = UserDBManager.getInstance()
					.getAllPraisedGoods();

			// 初始化游记喜好List
			instance.praisedNotes = UserDBManager.getInstance().getAllPraisedNote();

		} else {
			Log.i(TAG, "inited ,skip init");
		}
	}
	/**
	 * Checks the cache against WSAplication's current user, so after a logout or user switch this
	 * is false even though instance is still set.
	 */
	public static boolean isInited(){
		return instance != null && instance.userid != null
				&& WSAplication.getInstance().getCurrentUser() != null
				&& instance.userid.equals(WSAplication.getInstance().getCurrentUser()
						.getId());
	}

	/**
	 * Throws rather than creating lazily because a user id is needed; callers that may run before
	 * login should check isInited first.
	 */
	public static UserDataManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("is UserDataManager inited?");
		}
		return instance;
	}

	public List<RecommendGoodsResult.Row> getWantto() {
		if (wantto == null) {
			throw new IllegalStateException("is UserDataManager inited?");
		}
		return wantto;
	}

	public void addWantto(RecommendGoodsResult.Row goods) {
		if (wantto == null) {
			throw new IllegalStateException("is UserDataManager inited?");
		}
		// Memory gains the item only when the database insert did not return -1.
		if (-1l != UserDBManager.getInstance().addWantTo(goods)) {
			wantto.add(goods);
		}
	}

	/**
	 * Plan
	 */
	public List<PlanListItem> getAllPlans() {
		// A copied, read-only snapshot: callers cannot change the map through it, but the
		// PlanListItem objects are shared.
		return Collections.unmodifiableList(new ArrayList<PlanListItem>(plans
				.values()));
	}

	/**
	 * Scans in insertion order and returns the first plan whose scene city has this group id; null
	 * for a null groupid or no match.
	 */
	public PlanListItem getPlanByGroupId(String groupid) {
		if (groupid != null) {
			for (PlanListItem plan : plans.values()) {
				if (plan.getSceneCity() != null
						&& groupid.equals(plan.getSceneCity().getGroupId())) {
					return plan;
				}
			}
		}
		return null;
	}

	// 用远程数据同步本地 增加或删除 本地
	public void syncPlansWithRemoteData(List<PlanListItem> remotePlanList) {
		// Example: local ids {1,2,3}, remote {2,4}: 2 is updated, 4 is added, then 1 and 3 are
		// deleted.
		for (PlanListItem plan : remotePlanList) {
			// 中转到 createOrUpdatePlan
			createOrUpdatePlan(plan);
		}

		List<Integer> deleteIds = new ArrayList<>();

		// Ids are collected first and deleted afterwards because removing from plans while
		// iterating its keySet would throw ConcurrentModificationException.
		for (Integer id : plans.keySet()) {
			boolean inRemote = false;
			for (PlanListItem remotePlan : remotePlanList) {
				if (remotePlan.getId() == id) {
					inRemote = true;
					break;
				}
			}
			if (!inRemote) {
				deleteIds.add(id);
			}
		}

		for (Integer deleteId : deleteIds) {
			deleteLocalPlan(deleteId);

		}

	}

	// 删除本地 Plan
	public void deleteLocalPlan(Integer id) {
		if (id != null) {
			UserDBManager.getInstance().deletePlan(id);
			plans.remove(id);
		}
	}

	/**
	 * Deletes only the first plan with this group id; returning right away also stops iterating a
	 * map that deleteLocalPlan has just modified.
	 */
	public void deleteLocalPlan(String groupid) {
		if (groupid != null) {
			for (PlanListItem plan : plans.values()) {
				if (plan.getSceneCity() != null
						&& groupid.equals(plan.getSceneCity().getGroupId())) {
					deleteLocalPlan(Integer.valueOf(plan.getId()));
					return;
				}
			}
		}

	}

	// 增加或更新 Plan
	public PlanListItem createOrUpdatePlan(PlanListItem plan) {

		if (plan == null) {
			return null;
		}
		// Insert or update is chosen by whether the database holds this id, regardless of the
		// in-memory map.
		PlanListItem lp = UserDBManager.getInstance().getPlanById(plan.getId());
		if (lp == null) {// 添加
			UserDBManager.getInstance().addPlan(plan);
		} else {
			// 更新
			UserDBManager.getInstance().updatePlan(plan);
		}
		// An existing in-memory plan receives the new fields and is returned, so objects already
		// handed out see the update; otherwise the passed object itself is stored.
		PlanListItem local = plans.get(plan.getId());
		if (local != null) {
			local.copyPlan(plan);
			plan = local;
		} else {
			plans.put(plan.getId(), plan);
		}
		return plan;
	}

	/**
	 * Plans without a scene city are skipped.
	 */
	public boolean hasPlan(int cityid) {
		for (PlanListItem plan : plans.values()) {
			if (plan.getSceneCity() != null
					&& plan.getSceneCity().getId() == cityid) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * 关注 其他用户
	 * 
	 */
	// 同步本地和远程 关注用户List的数据
	public void syncMarkedMembersWithRemoteData(List<String> remoteData) {
		// Same add-then-prune pattern as plans: remote {"a","b"} against local {"b","c"} adds "a"
		// and deletes "c".
		for (String remoteMember : remoteData) {
			createOrUpdateMarkedMember(remoteMember);
		}

		List<String> deleteMembers = new ArrayList<String>();
		for (String member : markedMembers) {
			boolean inRemote = false;
			for (String remoteMember : remoteData) {
				if (member.equals(remoteMember)) {
					inRemote = true;
					break;
				}
			}
			if (!inRemote)
				deleteMembers.add(member);
		}

		for (String deleteMember : deleteMembers) {
			deleteMarkedMember(deleteMember);
		}
	}

	// 删除 local被关注用户
	public void deleteMarkedMember(String deleteMember) {
		if (deleteMember != null) {
			UserDBManager.getInstance().deleteMarked(deleteMember);
			markedMembers.remove(deleteMember);
		}
	}

	// 增加或更新本地 关注用户
	public void createOrUpdateMarkedMember(String newMember) {
		if (newMember != null) {
			// The database and the list are checked separately, so a member present in only one
			// store is added to the other without duplicating it.
			if (!UserDBManager.getInstance().isInMarkedDB(newMember)) {
				UserDBManager.getInstance().addMarked(newMember);
			}
			if (!markedMembers.contains(newMember)) {
				markedMembers.add(newMember);
			}
		}
	}

	// 检查给定 userId 是否在marked
	public boolean isMarked(String memberId) {
		if (memberId == null) {
			return false;
		} else {
			return markedMembers.contains(memberId);
		}
	}

	// 获取关注用户数量
	public int getMarkedMemberCount() {
		return markedMembers.size();
	}

	/**
	 * Static form that returns false instead of throwing when the cache is not for the current
	 * user.
	 */
	public static boolean isMarkd(String memberId) {
		if(!UserDataManager.isInited()){
			return false;
		}
		return UserDataManager.getInstance().isMarked(memberId);
	}

	/**
	 * 
	 * 喜欢 商品
	 * 
	 */
	// 同步本地和远程的商品喜好List
	public void syncPraisedGoodsWithRemoteData(List<Integer> remoteData) {
		// 增加或更新remote在local
		for (Integer data : remoteData) {
			createOrUpdatePraisedGoods(data);
		}
		// 收集local应删除的商品
		List<Integer> deleteData = new ArrayList<>();
		for (Integer local : praisedGoods) {
			boolean inRemote = false;
			for (Integer remote : remoteData) {
				if (local.equals(remote)) {
					inRemote = true;
					break;
				}
			}
			if (!inRemote) {
				deleteData.add(local);
			}
		}
		// 删除local多余数据
		for (Integer delete : deleteData) {
			deletePraisedGoods(delete);
		}
	}

	// 创建或更新 praisedGoods
	public void createOrUpdatePraisedGoods(int goodsId) {
		// Same two-store check as followed members.
		if (!UserDBManager.getInstance().isInPraisedGoodsDB(goodsId)) {
			UserDBManager.getInstance().addPraisedGoods(goodsId);
		}
		if (!praisedGoods.contains(goodsId)) {
			praisedGoods.add(goodsId);
		}
	}

	// 删除praisedGoods
	public void deletePraisedGoods(int goodsId) {
		UserDBManager.getInstance().deletePraisedGoods(goodsId);
		// Integer.valueOf makes this List.remove(Object); a plain int would call remove(int
		// index), so goodsId 5 would drop the sixth element.
		praisedGoods.remove(Integer.valueOf(goodsId));
	}

	// 查询是否在praisedGoods
	public boolean isGoodsPraised(int goodsId) {
		// goodsId is autoboxed, so contains compares by value.
		return praisedGoods.contains(goodsId);
	}

	public static boolean isGoodsPrised(int goodsId) {
		return !isInited() ? false : getInstance().isGoodsPraised(goodsId);
	}

	/**
	 * 
	 * 喜欢 Note游记
	 * 
	 */
	// 同步本地和远程的Note喜好List
	public void syncPraisedNoteWithRemoteData(List<String> remoteData) {
		// Same add-then-prune pattern as praised goods, using String ids.
		for (String data : remoteData) {
			createOrUpdatePraisedNote(data);
		}
		// 收集local应删除的Note
		List<String> deleteData = new ArrayList<>();
		for (String local : praisedNotes) {
			boolean inRemote = false;
			for (String remote : remoteData) {
				if (local.equals(remote)) {
					inRemote = true;
					break;
				}
			}
			if (!inRemote) {
				deleteData.add(local);
			}
		}
		// 删除local多余数据
		for (String delete : deleteData) {
			deletePraisedNote(delete);
		}
	}

	// 创建或更新 praisedNote
	public void createOrUpdatePraisedNote(String noteId) {
		// A null id is ignored in both stores.
		if (noteId != null) {
			if (!UserDBManager.getInstance().isInPraisedNoteDB(noteId)) {
				UserDBManager.getInstance().addPraisedNote(noteId);
			}
			if (!praisedNotes.contains(noteId)) {
				praisedNotes.add(noteId);
			}
		}
	}

	// 删除praisedNote
	public void deletePraisedNote(String noteId) {
		UserDBManager.getInstance().deletePraisedNote(noteId);
		// Removes the first element equal to noteId.
		praisedNotes.remove(noteId);
	}

	// 查询是否在praisedNotes
	public boolean isNotePraised(String noteId) {
		return praisedNotes.contains(noteId);
	}
	public static boolean isNotePrised(String noteId) {
		return !isInited() ? false : getInstance().isNotePraised(noteId);
	}

}
