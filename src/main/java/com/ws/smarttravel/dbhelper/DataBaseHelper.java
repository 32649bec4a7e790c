/*
 * Keeps saved collections in a single history table of travel.db. insert adds a MyCollection row,
 * query returns a cursor over every row, and delete removes one row by _id. Raising version makes
 * onUpgrade drop and recreate the table, so stored rows are lost on upgrade.
 */
package com.ws.smarttravel.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ws.smarttravel.entity.MyCollection;

/**
 * 本类是SQLiteHelper的实现类，提供了初始化数据库等等功能，以及数据集保存，加载等功能
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "travel.db";// 数据库名
	private static int version = 2;// 数据库版本
	public static final String TABLE_NAME = "history";// 表名

	private String CREATE_TABLE = "create table " + TABLE_NAME
			+ "(" + "_id integer primary key," + "no text not null,"
			+ "price text," + "description text," + "pic text);";// 创建表格

	private String DROP_TABLE = "drop table " + TABLE_NAME + ";";// 删除表格

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);// 创建表
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DROP_TABLE);// 删除旧版本的表
		onCreate(db);
	}

	// ====获取Cursor对象==========
	public Cursor query() {
		// No filter or ordering is applied; the caller owns the returned cursor and must close it.
		SQLiteDatabase database = getReadableDatabase();
		return database.query(TABLE_NAME, null, null, null, null,
				null, null);
	}

	// ====向表格添加数据===================
	public void insert(MyCollection datas) {
		// _id is left unset, so SQLite assigns it as the integer primary key.
		ContentValues values = new ContentValues();
		values.put("no", datas.getNo());
		values.put("price", datas.getPrice());
		values.put("pic", datas.getPic());
		values.put("description", datas.getDescription());
		getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	// ====从表格删除数据====================
	public int delete(int id) {
		// Returns the number of rows removed, 0 when no row has that id.
		SQLiteDatabase database = getWritableDatabase();
		return database.delete(TABLE_NAME, "_id=?",
				new String[] { String.valueOf(id) });
	}

}
