package com.easemob.chatuidemo.db;

import android.content.Context;

/**
 * The members kept in the chat database.
 */
public class MemberDao {
	private final Context context;

	public MemberDao(Context context) {
		this.context = context;
	}

	public void clearMembers() {
		DbOpenHelper.getInstance(context).getWritableDatabase().delete(DbOpenHelper.MEMBER_TABLE, null, null);
	}
}
