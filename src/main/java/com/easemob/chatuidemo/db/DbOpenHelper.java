package com.easemob.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat screens' database: one table of the members met in chats.
 */
public class DbOpenHelper extends SQLiteOpenHelper {
	static final String MEMBER_TABLE = "members";
	private static DbOpenHelper instance;
	private final Context context;

	private DbOpenHelper(Context context) {
		super(context, "chat.db", null, 1);
		this.context = context;
	}

	/**
	 * One helper per application; a new application (or closeDB) gets a new one.
	 */
	public static synchronized DbOpenHelper getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + MEMBER_TABLE + " (id text primary key)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void closeDB() {
		close();
		instance = null;
	}
}
