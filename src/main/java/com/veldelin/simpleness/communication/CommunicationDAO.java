/*
 * Keeps per-account flags for communication items (pinned as isTop, do-not-disturb as isDisturb,
 * deleted as isDelete) in a SQLite table named "communication" plus the current account id. One
 * shared instance is handed out by getInstance, which rebinds it to the CommunicationDBHelper for
 * the given table name and refreshes the stored AppContext on every call; getInstance must run
 * before any other method, since they all read the account id through that context. The three
 * update methods share one upsert path: queryItemExist decides between updating a single column
 * and calling insertItem for a new row. closeDAO closes the helper and drops the instance, so the
 * next getInstance opens everything anew.
 */
package com.veldelin.simpleness.communication;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldelin.simpleness.app.AppContext;

import java.util.ArrayList;

/**
 * 教务通信数据库操作类
 * 
 *
 */
public class CommunicationDAO {

	private SQLiteDatabase mDatabase;
	private CommunicationDBHelper dbHelper;
	/**
	 * The one shared instance; null until the first getInstance call and again after closeDAO.
	 */
	private static CommunicationDAO communicationDAO;
	private AppContext appContext;

	private CommunicationDAO(AppContext appContext, String tableName) {
		dbHelper = CommunicationDBHelper.getInstance(appContext, tableName);
		mDatabase = dbHelper.getWritableDatabase();
	}

	/**
	 * On reuse the helper and writable database are fetched again, because
	 * CommunicationDBHelper.getInstance may switch its table name and create that table. The
	 * instance methods still build their table name from the account id, so the tableName passed
	 * here must equal "communication" plus that id for them to find a table created here.
	 */
	public static CommunicationDAO getInstance(AppContext appContext,
			String tableName) {
		if (communicationDAO == null) {
			communicationDAO = new CommunicationDAO(appContext, tableName);
		} else {
			communicationDAO.dbHelper = CommunicationDBHelper.getInstance(
					appContext, tableName);
			communicationDAO.mDatabase = communicationDAO.dbHelper
					.getWritableDatabase();
		}
		communicationDAO.appContext = appContext;
		return communicationDAO;
	}

	/**
	 * Maps a bean to the five columns that inserts write; _id is left to AUTOINCREMENT and the
	 * time column is not set, so it stays NULL.
	 */
	private ContentValues contentValues(CommunicationDatabaseBean bean) {
		ContentValues cv = new ContentValues();
		cv.put("itemId", bean.getItemId());
		cv.put("type", bean.getType());
		cv.put("isTop", bean.getIsTop());
		cv.put("isDisturb", bean.getIsDisturb());
		cv.put("isDelete", bean.getIsDelete());
		return cv;
	}

	/**
	 * 更新是否置顶状态
	 * 
	 * @param itemId
	 * @param isTop
	 * @param type
	 */
	public void updateIsTopState(long itemId, int isTop, int type) {
		String table = "communication"
				+ communicationDAO.appContext.userInfo.accountId;
		// If the row exists, only isTop changes and the other flags stay as stored. If it is
		// missing, a row is inserted with this flag, itemId and type, and the remaining flags come
		// from a fresh bean.
		if (queryItemExist(itemId)) {// 查询是否存在该ID的数据，有则更新，没有则插入
			ContentValues cv = new ContentValues();
			cv.put("isTop", isTop);
			mDatabase.update(table, cv, "itemId = ?", new String[] { itemId
					+ "" });
		} else {
			CommunicationDatabaseBean bean = new CommunicationDatabaseBean();
			bean.setIsTop(isTop);
			bean.setItemId(itemId);
			bean.setType(type);
			insertItem(bean);
		}
	}

	/**
	 * 更新是否消息免打扰状态
	 * 
	 * @param itemId
	 * @param isDisturb
	 * @param type
	 */
	public void updateIsDisturb(long itemId, int isDisturb, int type) {
		String table = "communication"
				+ communicationDAO.appContext.userInfo.accountId;
		// Same upsert as updateIsTopState, applied to the isDisturb column.
		if (queryItemExist(itemId)) {
			ContentValues cv = new ContentValues();
			cv.put("isDisturb", isDisturb);
			mDatabase.update(table, cv, "itemId = ?", new String[] { itemId
					+ "" });
		} else {
			CommunicationDatabaseBean bean = new CommunicationDatabaseBean();
			bean.setIsDisturb(isDisturb);
			bean.setItemId(itemId);
			bean.setType(type);
			insertItem(bean);
		}
	}

	/**
	 * 更新是否删除状态
	 * 
	 * @param itemId
	 * @param isDelete
	 * @param type
	 */
	public void updateIsDelete(long itemId, int isDelete, int type) {
		String table = "communication"
				+ communicationDAO.appContext.userInfo.accountId;
		// Same upsert as updateIsTopState, applied to the isDelete column.
		if (queryItemExist(itemId)) {
			ContentValues cv = new ContentValues();
			cv.put("isDelete", isDelete);
			mDatabase.update(table, cv, "itemId = ?", new String[] { itemId
					+ "" });
		} else {
			CommunicationDatabaseBean bean = new CommunicationDatabaseBean();
			bean.setIsDelete(isDelete);
			bean.setItemId(itemId);
			bean.setType(type);
			insertItem(bean);
		}
	}

	/**
	 * 查询数据库中信息
	 * 
	 * @return
	 */
	public ArrayList<CommunicationDatabaseBean> queryDatabaseList() {
		String table = "communication"
				+ communicationDAO.appContext.userInfo.accountId;
		// Stays null when the account's table does not exist yet, and becomes an empty list when
		// the table exists without rows; callers must handle both.
		ArrayList<CommunicationDatabaseBean> list = null;
		if (queryTableExist(table)) {
			list = new ArrayList<CommunicationDatabaseBean>();
			Cursor cursor = null;
			try {
				cursor = mDatabase.query(table, null, null, null, null, null,
						null);
				if (cursor != null) {
					CommunicationDatabaseBean bean = null;
					// Columns are looked up by name, so their order in the schema does not matter;
					// each row becomes one bean.
					while (cursor.moveToNext()) {
						bean = new CommunicationDatabaseBean();
						bean.setItemId(cursor.getLong(cursor
								.getColumnIndex("itemId")));
						bean.setType(cursor.getInt(cursor
								.getColumnIndex("type")));
						bean.setIsTop(cursor.getInt(cursor
								.getColumnIndex("isTop")));
						bean.setIsDisturb(cursor.getInt(cursor
								.getColumnIndex("isDisturb")));
						bean.setIsDelete(cursor.getInt(cursor
								.getColumnIndex("isDelete")));
						list.add(bean);
					}
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return list;
	}

	/**
	 * 查询条目是否删除
	 * 
	 * @param itemId
	 * @return
	 */
	public boolean queryIsItemDelete(long itemId) {
		String table = "communication"
				+ communicationDAO.appContext.userInfo.accountId;
		// The existence check runs one query and the flag is read by a second. Only the value 1
		// counts as deleted; a missing row or any other value gives false.
		if (queryItemExist(itemId)) {
			Cursor cursor = null;
			try {
				cursor = mDatabase.query(table, null, "itemId = ?", new String[] { itemId
						+ "" }, null, null, null);
				while (cursor.moveToNext()) {
					return cursor.getInt(cursor.getColumnIndex("isDelete")) == 1;
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return false;
	}

	/**
	 * 查询条目是否存在
	 * 
	 * @param itemId
	 * @return
	 */
	private boolean queryItemExist(long itemId) {
		String table = "communication"
				+ communicationDAO.appContext.userInfo.accountId;
		Cursor cursor = null;
		try {
			cursor = mDatabase.query(table, null, "itemId = ?", new String[] { itemId
					+ "" }, null, null, null);
			// Only the first matching row counts, and a stored itemId of 0 reads as absent. So for
			// itemId 0 this returns false, and the update methods insert a new row on each call.
			while (cursor.moveToNext()) {
				return cursor.getLong(cursor.getColumnIndex("itemId")) != 0;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	/**
	 * 查询数据库是否存在该表
	 * 
	 * @param tableName
	 * @return
	 */
	public boolean queryTableExist(String tableName) {
		boolean tableExist = false;
		Cursor cursor = null;
		try {
			cursor = mDatabase
					.rawQuery(
							"select name from sqlite_master where type='table' order by name",
							null);
			// Walks all table names from sqlite_master, compares them case-sensitively with
			// equals, and stops at the first match.
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				if (tableName.equals(name)) {
					tableExist = true;
					break;
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return tableExist;
	}

	/**
	 * 初次登录，新增数据
	 * 
	 * @param dataList
	 * @param table
	 */
	public void initFirstData(ArrayList<CommunicationDatabaseBean> dataList,
			String table) {
		// All rows go in one transaction, into the table named by the argument rather than the
		// account-derived one. If an exception escapes the loop, endTransaction runs without
		// setTransactionSuccessful and the inserts are rolled back; an empty list inserts nothing.
		mDatabase.beginTransaction();
		try {
			for (int i = 0; i < dataList.size(); i++) {
				ContentValues cv = contentValues(dataList.get(i));
				mDatabase.insert(table, null, cv);
			}
			mDatabase.setTransactionSuccessful();
		} finally {
			mDatabase.endTransaction();
		}
	}

	/**
	 * insert表数据
	 * 
	 * @param bean
	 */
	public void insertItem(CommunicationDatabaseBean bean) {
		// Inserts a single row in its own transaction, into the account-derived table, so that
		// table must already exist.
		mDatabase.beginTransaction();
		try {
			ContentValues cv = contentValues(bean);
			mDatabase
					.insert(
							"communication"
									+ communicationDAO.appContext.userInfo.accountId
									+ "", null, cv);
			mDatabase.setTransactionSuccessful();
		} finally {
			mDatabase.endTransaction();
		}
	}

	/**
	 * 关闭dao
	 */
	public static void closeDAO() {
		// Closing the helper also closes the database that mDatabase refers to; clearing the field
		// makes the next getInstance build a new DAO.
		if (null != communicationDAO) {
			CommunicationDBHelper.closeDBHelper();
			communicationDAO = null;
		}
	}
}
