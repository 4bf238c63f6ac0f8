/*
 * Stores push messages in the push table and reads them back for the account in
 * AppContext.userInfo. getInstance gives one shared manager, and its writable database is opened
 * once in the constructor and kept. saveNotificationListWithDeWeight merges a fetched list: known
 * pushIds get their send time refreshed, and new ones are inserted in one transaction. Readers
 * page with getListTen, check unread state and fetch the newest sendTime, all ordered by timeLong.
 * Read and delete updates set flags instead of removing rows, and only delete removes rows.
 */
package com.veldelin.simpleness.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.PushListBean.PushEntity;
import com.veldelin.simpleness.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PushDBManager {

	public static final String TABLE_NAME = "push";
	/**
	 * Opened once in the constructor and shared by every method; all queries and updates go
	 * through this handle.
	 */
	public SQLiteDatabase db;
	/**
	 * volatile so the double-checked null test in getInstance sees a fully built manager.
	 */
	private static volatile PushDBManager manager;
	private AppContext appContext;
	
	/**
	 * The application context must be an AppContext, or the cast throws; it supplies the logged-in
	 * account for every query.
	 */
	public PushDBManager(Context context) {
		appContext = (AppContext) context.getApplicationContext();
		PushDBHelper helper = new PushDBHelper(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Only the first call's context is used; later calls return the same manager and ignore their
	 * argument.
	 */
	public static PushDBManager getInstance(Context context) {
		if(manager == null) {
			synchronized (PushDBManager.class) {
				if(manager == null) {
					manager = new PushDBManager(context);
				}
			}
		}
		return manager;
	}
	
	/**
	 * Writes one row and returns its new row id; insertOrThrow raises SQLException instead of
	 * returning -1 on failure.
	 */
	public long insert(PushEntity pushEntity) {
		ContentValues values = new ContentValues();
		values.put("title", pushEntity.getTitle());
		values.put("content", pushEntity.getContent());
		values.put("linkType", pushEntity.getLinkType());
		values.put("linkUrl", pushEntity.getLinkUrl());
		values.put("linkItemType", pushEntity.getLinkItemType());
		values.put("linkItemId", pushEntity.getLinkItemId());
		values.put("pushId", pushEntity.getPushId());
		values.put("accountId", pushEntity.getAccountId());
		values.put("sendTime", pushEntity.getSendTime());
		// timeLong is derived from the sendTime string, so the sort order of queries follows this
		// conversion.
		values.put("timeLong", StringUtils.getDateLong(pushEntity.getSendTime()));
		values.put("isRead", pushEntity.getIsRead());
		values.put("isDelete", pushEntity.getIsDelete());
		// When a user is logged in, their accountId replaces the entity's own value put earlier,
		// so rows are filed under the current account.
		if(appContext.userInfo != null){
			values.put("accountId", appContext.userInfo.accountId);
		}
		return db.insertOrThrow(TABLE_NAME, null, values);
	}
	
	/**
	 * Returns every row of the current account newest first, including soft-deleted ones; an empty
	 * table gives an empty list.
	 */
	public List<PushEntity> getAllPushEntitys() {
		List<PushEntity> entities = new ArrayList<PushEntity>();
		String sql = "select * from " + TABLE_NAME + " where accountId = " + appContext.userInfo.accountId  + " order by timeLong desc";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor != null && cursor.moveToFirst()) {
			do {
				PushEntity pushEntity = new PushEntity();
				pushEntity.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
				pushEntity.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
				pushEntity.setLinkType(cursor.getString(cursor.getColumnIndexOrThrow("linkType")));
				pushEntity.setLinkUrl(cursor.getString(cursor.getColumnIndexOrThrow("linkUrl")));
				pushEntity.setLinkItemType(cursor.getString(cursor.getColumnIndexOrThrow("linkItemType")));
				pushEntity.setLinkItemId(cursor.getString(cursor.getColumnIndexOrThrow("linkItemId")));
				pushEntity.setPushId(cursor.getString(cursor.getColumnIndexOrThrow("pushId")));
				pushEntity.setAccountId(cursor.getInt(cursor.getColumnIndexOrThrow("accountId")));
				pushEntity.setSendTime(cursor.getString(cursor.getColumnIndexOrThrow("sendTime")));
				pushEntity.setTimeLong(cursor.getLong(cursor.getColumnIndexOrThrow("timeLong")));
				pushEntity.setIsRead(cursor.getInt(cursor.getColumnIndexOrThrow("isRead")));
				pushEntity.setIsDelete(cursor.getInt(cursor.getColumnIndexOrThrow("isDelete")));
				
				// _id is the key later passed back to updateReadStatus and updateDeleteStatus.
				pushEntity.set_id(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
				entities.add(pushEntity);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		
		return entities;
	}
	
	/**
	 * 通过消息id去重 替换sendTime并修改timeLong
	 */
	public void saveNotificationListWithDeWeight(List<PushEntity> pushEntitys) {
		// Existing rows come from getAllPushEntitys, so soft-deleted messages still count as known
		// and are not inserted again.
		try {
			List<PushEntity> opPushEntitys = getAllPushEntitys();
			List<PushEntity> pushEntitysList = new ArrayList<PushEntity>();
			boolean isExist = false;
			// Each incoming entry is compared with every stored row by pushId. For example, stored
			// "a" at time 100 and incoming "a" at 120 and "b" give one update for "a" and one
			// insert for "b"; two incoming entries with the same new pushId are both inserted.
			for(int i=0;i<pushEntitys.size();i++){
				isExist = false;
				for(int j=0;j<opPushEntitys.size();j++){
					if(opPushEntitys.get(j).getPushId().equals(pushEntitys.get(i).getPushId())){
						isExist = true;
						if(StringUtils.getDateLong(opPushEntitys.get(j).getSendTime()) != StringUtils.getDateLong(pushEntitys.get(i).getSendTime())){
							// These updates run before the transaction starts, so they stay
							// applied even if a later insert fails.
							updateSendTimeAndTimeLong(pushEntitys.get(i).getPushId(), pushEntitys.get(i).getSendTime(), StringUtils.getDateLong(pushEntitys.get(i).getSendTime()));
						}
					}
				}
				if(!isExist){
					pushEntitysList.add(pushEntitys.get(i));
				}
			}
			if(db != null) {
				// All inserts share one transaction; if any insertOrThrow throws,
				// setTransactionSuccessful is skipped and endTransaction rolls back every insert
				// from this call.
				db.beginTransaction();
				for(PushEntity entity : pushEntitysList) {
					ContentValues values = new ContentValues();
					values.put("title", entity.getTitle());
					values.put("content", entity.getContent());
					values.put("linkType", entity.getLinkType());
					values.put("linkUrl", entity.getLinkUrl());
					values.put("linkItemType", entity.getLinkItemType());
					values.put("linkItemId", entity.getLinkItemId());
					values.put("pushId", entity.getPushId());
					values.put("sendTime", entity.getSendTime());
					values.put("timeLong", StringUtils.getDateLong(entity.getSendTime()));
					values.put("isRead", entity.getIsRead());
					values.put("isDelete", entity.getIsDelete());
					// Unlike insert, the entity's own accountId is never stored here, so with no
					// logged-in user the column stays null.
					if(appContext.userInfo != null){
						values.put("accountId", appContext.userInfo.accountId);
					}
					long siginal = db.insertOrThrow(TABLE_NAME, null, values);
					System.out.println(siginal);
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so callers get no sign that the merge failed.
			e.printStackTrace();
		}finally {
			// The check keeps endTransaction from being called when the failure happened before
			// beginTransaction, such as in getAllPushEntitys.
			if(db.inTransaction()) {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Returns at most 10 non-deleted rows at or before maxTime, newest first. With rows at times 1
	 * to 100 and maxTime at 100 it gives 100 down to 91; passing 91 next returns 91 again because
	 * the test is <=.
	 */
	public List<PushEntity> getListTen(String maxTime) {
		List<PushEntity> entities = new ArrayList<PushEntity>();
		long timeLong = StringUtils.getDateLong(maxTime);
		String sql = "select * from " + TABLE_NAME + " where timeLong <= " + timeLong  + " and isDelete = 0 and accountId = " + appContext.userInfo.accountId + " order by timeLong desc limit 10";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor != null && cursor.moveToFirst()) {
			do {
				PushEntity pushEntity = new PushEntity();
				pushEntity.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
				pushEntity.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
				pushEntity.setLinkType(cursor.getString(cursor.getColumnIndexOrThrow("linkType")));
				pushEntity.setLinkUrl(cursor.getString(cursor.getColumnIndexOrThrow("linkUrl")));
				pushEntity.setLinkItemType(cursor.getString(cursor.getColumnIndexOrThrow("linkItemType")));
				pushEntity.setLinkItemId(cursor.getString(cursor.getColumnIndexOrThrow("linkItemId")));
				pushEntity.setPushId(cursor.getString(cursor.getColumnIndexOrThrow("pushId")));
				pushEntity.setAccountId(cursor.getInt(cursor.getColumnIndexOrThrow("accountId")));
				pushEntity.setSendTime(cursor.getString(cursor.getColumnIndexOrThrow("sendTime")));
				pushEntity.setTimeLong(cursor.getLong(cursor.getColumnIndexOrThrow("timeLong")));
				pushEntity.setIsRead(cursor.getInt(cursor.getColumnIndexOrThrow("isRead")));
				pushEntity.setIsDelete(cursor.getInt(cursor.getColumnIndexOrThrow("isDelete")));
				
				pushEntity.set_id(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
				entities.add(pushEntity);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		return entities;
	}
	
	/**
	 * Stops at the first row with isRead 0; soft-deleted rows are included in the scan.
	 */
	public boolean isHaveNotRead() {
		boolean isHave = false;
		String sql = "select * from " + TABLE_NAME + " where accountId = " + appContext.userInfo.accountId;
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor != null && cursor.moveToFirst()) {
			do {
				int read = cursor.getInt(cursor.getColumnIndexOrThrow("isRead"));
				if(read == 0) {
					isHave = true;
					break;
				}
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		return isHave;
	}
	
	/**
	 * Marks one row read by its _id, unlike modiFyReceiveNoc, which matches by pushId.
	 */
	public void updateReadStatus(PushEntity pushEntity) {
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		db.update(TABLE_NAME, values, "_id=?",  new String[] {String.valueOf(pushEntity.get_id())});
	}
	
	/**
	 * Soft delete: the row stays, so getListTen hides it but the merge still treats its pushId as
	 * known.
	 */
	public void updateDeleteStatus(PushEntity pushEntity) {
		ContentValues values = new ContentValues();
		values.put("isDelete", 1);
		db.update(TABLE_NAME, values, "_id=?",  new String[] {String.valueOf(pushEntity.get_id())});
	}
	
	/**
	 * Removes every row with this pushId across all accounts and returns how many went; a later
	 * merge would then insert it again.
	 */
	public int delete(PushEntity pushEntity) {
		return db.delete(TABLE_NAME,  "pushId=?", new String[]{pushEntity.getPushId()});
	}
	
	/**
	 * Newest sendTime for the logged-in account, deleted rows included, or null when it has no
	 * rows.
	 */
	public String getTagTimeFromDB(){
		String sql = "select * from " + TABLE_NAME + " where accountId = " + appContext.userInfo.accountId + " order by timeLong desc";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor != null && cursor.moveToFirst()){
			String sendTime = cursor.getString(cursor.getColumnIndexOrThrow("sendTime"));
			cursor.close();
			return sendTime;
		}
		cursor.close();
		return null;
	}
	
	/**
	 * Same lookup as getTagTimeFromDB for a given account, so it works without a logged-in user.
	 */
	public String getTagTimeFromDBForBegin(int accountId){
		String sql = "select * from " + TABLE_NAME + " where accountId = " + accountId + " order by timeLong desc";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor != null && cursor.moveToFirst()){
			String sendTime = cursor.getString(cursor.getColumnIndexOrThrow("sendTime"));
			cursor.close();
			return sendTime;
		}
		cursor.close();
		return null;
	}

	/**
	 * Marks read every row carrying this pushId, whatever its account.
	 */
	public void modiFyReceiveNoc(String id) {
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		db.update(TABLE_NAME, values, "pushId=?",  new String[] {String.valueOf(id)});		
	}

	/**
	 * Rewrites both time fields for every row with this pushId, in any account, so the row's place
	 * in timeLong order follows the new time.
	 */
	public void updateSendTimeAndTimeLong(String pushId, String sendTime, long timeLong) {
		ContentValues values = new ContentValues();
		values.put("sendTime", sendTime);
		values.put("timeLong", timeLong);
		db.update(TABLE_NAME, values, "pushId=?",  new String[] {String.valueOf(pushId)});	
	}

	
}
