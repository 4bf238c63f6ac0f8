/*
 * Opens push.db at version 1 and creates the push table that PushDBManager reads and writes.
 * Messages are kept per account, with a numeric send time used for sorting, flags for read and
 * soft-delete, and the server's push id.
 */
package com.veldelin.simpleness.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushDBHelper extends SQLiteOpenHelper{
	
	public static final String DB_NAME = "push.db";
	public static final int DB_VERSION = 1;

	public PushDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// timeLong holds sendTime as a number so rows sort by time; isRead and isDelete are 0/1
		// flags that PushDBManager sets with updates.
		db.execSQL("create table if not exists push (" +
				"_id integer primary key autoincrement, " +
				"title text, " +
				"content text, " +
				"linkType text, " +
				"linkUrl text, " +
				"linkItemType text, " +
				"linkItemId text, " +
				"accountId integer, " +
				"sendTime text, " +
				"timeLong long, " +
				"isRead integer, " +
				"isDelete integer, " +
				"pushId text" +
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
