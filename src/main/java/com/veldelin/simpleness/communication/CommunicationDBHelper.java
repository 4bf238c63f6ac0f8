/*
 * Opens the shared communication.db database and creates named tables in it, through one helper
 * whose current table name can be switched. getInstance creates or retargets that helper and then
 * calls onCreate itself, so a table is made for each new name even when the database file already
 * exists.
 */
package com.veldelin.simpleness.communication;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.veldelin.simpleness.app.AppContext;

/**
 * 教务通信数据库操作辅助类
 * 
 *
 */
public class CommunicationDBHelper extends SQLiteOpenHelper {

	private static CommunicationDBHelper dbHelper;
	private static final int VERSION = 1;
	private String tableName;// 表名
	private static final String COMMUNICATIONDBNAME = "communication.db";

	public CommunicationDBHelper(AppContext appContext, String name,
			SQLiteDatabase.CursorFactory factory, int version, String tableName) {
		super(appContext, name, factory, version);
		this.tableName = tableName;
	}

	public static CommunicationDBHelper getInstance(AppContext appContext,
			String tableName) {
		if (dbHelper == null) {
			dbHelper = new CommunicationDBHelper(appContext,
					COMMUNICATIONDBNAME, null, VERSION, tableName);
		} else if (TextUtils.isDigitsOnly(dbHelper.tableName)
				|| !dbHelper.tableName.equals(tableName)) {
			dbHelper.tableName = tableName;
		}
		// SQLiteOpenHelper calls onCreate by itself only when the database file is first created,
		// so this call is what creates tables for later names. "create table if not exists" makes
		// the repeated call harmless.
		dbHelper.onCreate(dbHelper.getWritableDatabase());
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only names containing "communication" get a table; an empty or other name creates
		// nothing.
		if (!TextUtils.isEmpty(tableName) && tableName.contains("communication")) {
			// 创建表
			db.execSQL("create table if not exists "
					+ tableName
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,itemId LONG,type TEXT,isTop INTEGER,isDisturb INTEGER,isDelete INTEGER,time LONG)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void closeDBHelper() {
		if (null != dbHelper) {
			dbHelper.close();
			dbHelper = null;
		}
	}
}
