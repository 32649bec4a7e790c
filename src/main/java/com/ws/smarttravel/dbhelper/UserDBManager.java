/*
 * Stores per-user data (want-to items, plans, marked members, liked goods and liked notes) in a
 * SQLite file named after the current user. init selects the user. Every data method asks the
 * private DBHelper singleton for a database opened under that name, and it throws if a helper for
 * another user is still open. Objects are kept as fastjson strings keyed by their id, while marks
 * and likes are single-column id sets. init must be called before getInstance; closedb drops the
 * open helper so the next call reopens it.
 */
package com.ws.smarttravel.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.entity.PlanListItem;
import com.ws.smarttravel.entity.RecommendGoodsResult;
import com.ws.smarttravel.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class UserDBManager {
	private static final String TAG = UserDBManager.class.getSimpleName();

	/**
	 * Want-to items are keyed by the row's getId(), with the whole row stored as a JSON string.
	 */
	private static final String TABLE_NAME_WANTTO = "wantto";
	private static final String COLUMN_CITY_ID = "city_id";
	private static final String COLUMN_WANTTO = "wantto_json";
	private static final String CREATE_TABLE_WANTTO = "create table if not exists "
			+ TABLE_NAME_WANTTO
			+ "("
			+ COLUMN_CITY_ID
			+ " integer primary key,"
			+ COLUMN_WANTTO + " text not null" + ");";

	/**
	 * Plans are keyed by plan id, with the whole PlanListItem stored as JSON.
	 */
	private static final String TABLE_NAME_PLAN = "plan";
	private static final String COLUMN_PLAN_ID = "id";
	private static final String COLUMN_PLAN = "plan_json";
	private static final String CREATE_TABLE_PLAN = "create table if not exists "
			+ TABLE_NAME_PLAN
			+ "("
			+ COLUMN_PLAN_ID
			+ " integer primary key," + COLUMN_PLAN + " text not null" + ");";

	/**
	 * Marked member ids are text keys, so the table acts as a set of ids.
	 */
	private static final String TABLE_NAME_MARKED = "markedmember";
	private static final String COLUMN_MARKED_ID = "id";
	private static final String CREATE_TABLE_MARKED = "create table if not exists "
			+ TABLE_NAME_MARKED + "(" + COLUMN_MARKED_ID + " text primary key" + ");";

	/**
	 * Liked goods use integer ids, while liked notes use text ids.
	 */
	private static final String TABLE_NAME_PRAISED_GOODS = "praisedGoods";
	private static final String COLUMN_PRAISED_GOODS_ID = "id";
	private static final String CREATE_TABLE_PRAISED_GOODS = "create table if not exists "
			+ TABLE_NAME_PRAISED_GOODS + "(" + COLUMN_PRAISED_GOODS_ID + " integer primary key);";
	
	private static final String TABLE_NAME_PRAISED_NOTE = "praisedNote";
	private static final String COLUMN_PRAISED_NOTE_ID = "id";
	private static final String CREATE_TABLE_PRAISED_NOTE = "create table if not exists "
			+ TABLE_NAME_PRAISED_NOTE + "(" + COLUMN_PRAISED_NOTE_ID + " text primary key);";

	private static UserDBManager instance;
	/**
	 * Database file name for the current user, passed to DBHelper on every call.
	 */
	private String name;
	/**
	 * Taken once from the application object when the manager is first created.
	 */
	private Context appContext;

	/**
	 * 初始化数据管理服务， 需要传入一个name标识当前用户
	 */
	public static synchronized void init(String name) {
		// Re-initialising with the same name keeps the open database. A different name closes the
		// old helper first, so the next DBHelper.getInstance opens the new user's file instead of
		// throwing.
		if (instance != null) {
			if (instance.name != null && instance.name.equals(name)) {
				return;
			}
			closedb();
		}
		// The manager object survives a user switch; only its name changes.
		if (instance == null) {
			instance = new UserDBManager();
			instance.appContext = WSAplication.getInstance();
		}
		instance.name = name;
	}

	/**
	 * Throws instead of creating the manager lazily, because a user name is needed to choose the
	 * database.
	 */
	public static UserDBManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("UserDBManager is not inited");
		}
		return instance;
	}

	/**
	 * Errors while closing are printed and not rethrown.
	 */
	public static void closedb() {
		try {
			DBHelper.closeDB();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the new row id, or -1 from SQLiteDatabase.insert when the insert fails, for example
	 * when that city_id is already stored.
	 */
	public long addWantTo(RecommendGoodsResult.Row wantto) {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_CITY_ID, wantto.getId());
		values.put(COLUMN_WANTTO, JSON.toJSONString(wantto));
		return sd.insert(TABLE_NAME_WANTTO, null, values);
	}

	/**
	 * Each stored JSON string is parsed back into a Row; an empty table yields an empty list.
	 */
	public List<RecommendGoodsResult.Row> getAllWantTo() {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();

		Cursor cursor = sd.query(TABLE_NAME_WANTTO,
				new String[] { COLUMN_WANTTO }, null, null, null, null, null);
		List<RecommendGoodsResult.Row> allWantTo = new ArrayList<RecommendGoodsResult.Row>();
		while (cursor.moveToNext()) {
			allWantTo.add(JSON.parseObject(cursor.getString(0), RecommendGoodsResult.Row.class));
		}
		cursor.close();
		return allWantTo;
	}

	/**
	 * Returns the number of rows deleted, 0 if the plan was not stored.
	 */
	public int deletePlan(int planId) {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		return sd.delete(TABLE_NAME_PLAN, COLUMN_PLAN_ID + "=" + planId, null);
	}

	public long addPlan(PlanListItem plan) {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_PLAN_ID, plan.getId());
		values.put(COLUMN_PLAN, JSON.toJSONString(plan));
		return sd.insert(TABLE_NAME_PLAN, null, values);
	}

	/**
	 * Returns null when no row matches; the primary key allows at most one match.
	 */
	public PlanListItem getPlanById(int planId) {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		Cursor cursor = sd.query(TABLE_NAME_PLAN, new String[] { COLUMN_PLAN },
				COLUMN_PLAN_ID + "=" + planId, null, null, null, null);
		PlanListItem plan = null;
		if (cursor.moveToNext()) {
			plan = JSON.parseObject(cursor.getString(0), PlanListItem.class);
		}
		cursor.close();
		return plan;
	}

	public List<PlanListItem> getAllPlan() {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		Cursor cursor = sd.query(TABLE_NAME_PLAN, new String[] { COLUMN_PLAN },
				null, null, null, null, null);
		List<PlanListItem> allPlans = new ArrayList<PlanListItem>();
		while (cursor.moveToNext()) {
			allPlans.add(JSON.parseObject(cursor.getString(0), PlanListItem.class));
		}
		cursor.close();
		return allPlans;
	}

	/**
	 * Replaces only the JSON column of the row whose id equals plan.getId(). It returns 0 if that
	 * plan was never added, because update does not insert.
	 */
	public int updatePlan(PlanListItem plan) {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_PLAN, JSON.toJSONString(plan));
		return sd.update(TABLE_NAME_PLAN, values, COLUMN_PLAN_ID + "="
				+ plan.getId(), null);
	}

	/**
	 * As with the other add methods, a duplicate id makes insert return -1 rather than add a
	 * second row.
	 */
	public long addMarked(String memberId) {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_MARKED_ID, memberId);
		return sd.insert(TABLE_NAME_MARKED, null, values);
	}

	public int deleteMarked(String memberId) {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		return sd.delete(TABLE_NAME_MARKED, COLUMN_MARKED_ID + "=?",
				new String[] { String.valueOf(memberId) });
	}

	/**
	 * True when at least one row matches; the cursor is closed before returning.
	 */
	public boolean isInMarkedDB(String id) {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		Cursor cursor = sd.query(TABLE_NAME_MARKED,
				new String[] { COLUMN_MARKED_ID }, COLUMN_MARKED_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null);
		boolean flag = cursor.moveToNext();
		cursor.close();
		return flag;
	}
	
	public List<String> getAllMarkedMembers() {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		Cursor cursor = sd.query(TABLE_NAME_MARKED, new String[] { COLUMN_MARKED_ID },
				null, null, null, null, null);
		List<String> allMarkedMembers = new ArrayList<String>();
		while (cursor.moveToNext()) {
			allMarkedMembers.add(cursor.getString(0));
		}
		cursor.close();
		return allMarkedMembers;
	}
	
	/**
	 * Ids are read back with getInt, matching the integer key column.
	 */
	public List<Integer> getAllPraisedGoods() {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		Cursor cursor = sd.query(TABLE_NAME_PRAISED_GOODS, new String[] { COLUMN_PRAISED_GOODS_ID },
				null, null, null, null, null);
		List<Integer> allPraisedGoods = new ArrayList<Integer>();
		while (cursor.moveToNext()) {
			allPraisedGoods.add(cursor.getInt(0));
		}
		cursor.close();
		return allPraisedGoods;
	}
	
	public long addPraisedGoods(int goodsId) {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_PRAISED_GOODS_ID, goodsId);
		return sd.insert(TABLE_NAME_PRAISED_GOODS, null, values);
	}

	/**
	 * Returns the number of rows removed, 0 when the goods id was not liked.
	 */
	public int deletePraisedGoods(int goodsId) {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		return sd.delete(TABLE_NAME_PRAISED_GOODS, COLUMN_PRAISED_GOODS_ID + "=" + goodsId,
				null);
	}

	/**
	 * Same existence check as isInMarkedDB, but on the integer goods key.
	 */
	public boolean isInPraisedGoodsDB(int goodsId) {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		Cursor cursor = sd.query(TABLE_NAME_PRAISED_GOODS,
				new String[] { COLUMN_PRAISED_GOODS_ID }, COLUMN_PRAISED_GOODS_ID + "=" + goodsId,
				null, null, null, null);
		boolean flag = cursor.moveToNext();
		cursor.close();
		return flag;
	}
	
	public List<String> getAllPraisedNote() {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		Cursor cursor = sd.query(TABLE_NAME_PRAISED_NOTE, new String[] { COLUMN_PRAISED_NOTE_ID },
				null, null, null, null, null);
		List<String> allPraisedNotes = new ArrayList<String>();
		while (cursor.moveToNext()) {
			allPraisedNotes.add(cursor.getString(0));
		}
		cursor.close();
		return allPraisedNotes;
	}
	
	public long addPraisedNote(String noteId) {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_PRAISED_NOTE_ID, noteId);
		return sd.insert(TABLE_NAME_PRAISED_NOTE, null, values);
	}

	public int deletePraisedNote(String noteId) {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		return sd.delete(TABLE_NAME_PRAISED_NOTE, COLUMN_PRAISED_NOTE_ID + "=?",
				new String[] { String.valueOf(noteId) });
	}

	/**
	 * True when the note id is in the liked-note set.
	 */
	public boolean isInPraisedNoteDB(String noteId) {
		SQLiteDatabase sd = DBHelper.getInstance(appContext, name)
				.getWritableDatabase();
		Cursor cursor = sd.query(TABLE_NAME_PRAISED_NOTE,
				new String[] { COLUMN_PRAISED_NOTE_ID }, COLUMN_PRAISED_NOTE_ID + "=?",
				new String[] { String.valueOf(noteId) }, null, null, null);
		boolean flag = cursor.moveToNext();
		cursor.close();
		return flag;
	}
	
	/**
	 * Process-wide single SQLiteOpenHelper; only one user's database can be open at a time.
	 */
	private static class DBHelper extends SQLiteOpenHelper {
		private static DBHelper instance = null;
		/**
		 * Schema version 1: all tables come from onCreate, and onUpgrade does nothing.
		 */
		private static int version = 1;
		private String name;

		/**
		 * name is both the database file name and the key that getInstance compares against later
		 * requests.
		 */
		public DBHelper(Context appContext, String name) {
			super(appContext, name, null, version);
			this.name = name;
			Log.d(TAG, "create data db for:" + name);
		}

		/**
		 * Creates all five tables in a new database file; "if not exists" makes a repeated run
		 * skip tables already present.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_WANTTO);
			db.execSQL(CREATE_TABLE_PLAN);
			db.execSQL(CREATE_TABLE_MARKED);
			db.execSQL(CREATE_TABLE_PRAISED_GOODS);
			db.execSQL(CREATE_TABLE_PRAISED_NOTE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		/**
		 * The first call creates the helper for name. Later calls must pass the same name; for
		 * example, with a helper open for "a", a call for "b" throws until closeDB clears it.
		 */
		public synchronized static DBHelper getInstance(Context appContext,
				String name) {
			if (instance == null) {
				instance = new DBHelper(appContext, name);
			} else {
				if (!name.equals(instance.name)) {
					throw new IllegalStateException(
							"require different userdb,try re-init UserDBManager?");
				}
			}
			return instance;
		}

		/**
		 * Closes the open database and clears the singleton even if closing fails, so the next
		 * getInstance builds a fresh helper.
		 */
		public static synchronized void closeDB() {
			if (instance != null) {
				try {
					SQLiteDatabase db = instance
							.getWritableDatabase();
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				instance = null;
			}
		}
	}
}
