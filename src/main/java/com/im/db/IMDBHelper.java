/*
 * Opens the single SQLite file im.db and creates per-user chat and list tables on demand. Both
 * getInstance methods reuse one static helper, update the table names it should cover, then call
 * onCreate on the writable database themselves. Every statement uses create table if not exists,
 * so repeated calls create nothing twice. The list form makes one chat table per entry plus a user
 * info table; the string form makes a chat table for that name and, depending on what the name
 * contains, a group, recent or notification table. onUpgrade adds columns for version 2 and copies
 * top and do-not-disturb flags into the communication store for version 3.
 */
package com.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.veldelin.simpleness.communication.CommunicationDAO;
import com.veldelin.simpleness.communication.CommunicationDatabaseBean;
import com.veldelin.simpleness.utils.CommunicateUtils;
import com.im.IM;
import com.im.bean.GroupItem;

import java.util.ArrayList;

public class IMDBHelper extends SQLiteOpenHelper {

    public static final String IMDBNAME = "im.db";

    /**
     * 每一项对应一张 "chat" + 该项 的聊天表
     */
    private ArrayList<String> tableDatas;
    /**
     * 个人链接聊天&&个人通知&&好友请求
     */
    private String tableName;

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, passing the version
     * stored in the file.
     */
    private static final int VERSION = 3;

    /**
     * One helper shared by both getInstance forms; closeDBHelper nulls it so the next call builds
     * a new one.
     */
    private static IMDBHelper imdbHelper;

    private IMDBHelper(ArrayList<String> tableDatas, String tableName) {
        super(IM.getInstance().getAppContext(), IMDBNAME, null, VERSION);
        this.tableDatas = tableDatas;
        this.tableName = tableName;
    }

    public static IMDBHelper getInstance(ArrayList<String> tableDatas) {

        if (imdbHelper == null) {
            imdbHelper = new IMDBHelper(tableDatas, null);
        } else {
            // The list is replaced only when the stored one is null or lacks some requested entry,
            // so a subset request keeps the larger list: stored [a, b] and request [a] keep [a,
            // b]. tableName is left as it was.
            if (imdbHelper.tableDatas == null || !imdbHelper.tableDatas.containsAll(tableDatas)) {
                imdbHelper.tableDatas = tableDatas;
            }
        }
        try {
            // getWritableDatabase runs onCreate by itself only for a new file, so this explicit
            // call is what creates tables for names set later. Errors are printed and the helper
            // is still returned.
            imdbHelper.onCreate(imdbHelper.getWritableDatabase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imdbHelper;

    }

    public static IMDBHelper getInstance(String tableName) {

        if (imdbHelper == null) {
            imdbHelper = new IMDBHelper(null, tableName);
        } else {
            // Any different name replaces the stored one; the stored chat list stays, so onCreate
            // also reruns its list tables.
            if (TextUtils.isEmpty(imdbHelper.tableName) || !imdbHelper.tableName.equals(tableName)) {
                imdbHelper.tableName = tableName;
            }
        }
        try {
            imdbHelper.onCreate(imdbHelper.getWritableDatabase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imdbHelper;

    }

    /**
     * close releases the open database; clearing the field makes the next getInstance construct a
     * fresh helper.
     */
    public static void closeDBHelper() {
        if (imdbHelper != null) {
            imdbHelper.close();
            imdbHelper = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // bat
        if (tableDatas != null && !tableDatas.isEmpty()) {
            for (String tableData : tableDatas) {
                db.execSQL("create table if not exists chat"
                        + tableData
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,senderId INTEGER,senderIcon TEXT,senderName TEXT,msgId TEXT,msgType INTEGER,content TEXT,teastpaperId TEXT,courseId TEXT,courseIcon TEXT,noticeId TEXT,noticeTitle TEXT,msgTime LONG,audioLength TEXT,recvId TEXT,recvType INTEGER,timeHomework INTEGER,noticeType INTEGER,groupName TEXT,courseType Text,coursePrice INTEGER,courseCount INTEGER,testType INTEGER)");
            }
            // Created only when the list is non-empty.
            db.execSQL("create table if not exists chatuserinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,userIcon TEXT,userName TEXT)");
        }
        // single
        if (!TextUtils.isEmpty(tableName)) {
            // This chat table is made for any name, even list names: groupList5 also yields
            // chatgroupList5. senderId is TEXT here.
            db.execSQL("create table if not exists chat"
                    + tableName
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,senderId TEXT,senderIcon TEXT,senderName TEXT,msgId TEXT,msgType INTEGER,content TEXT,teastpaperId TEXT,courseId TEXT,courseIcon TEXT,noticeId TEXT,noticeTitle TEXT,msgTime LONG,audioLength TEXT,recvId TEXT,recvType INTEGER,timeHomework INTEGER,noticeType INTEGER,groupName TEXT,courseType Text,coursePrice INTEGER,courseCount INTEGER，,testType INTEGER)");

            // Substring tests run in this order, so a name containing both groupList and
            // recentlyList gets only the group table; a name matching none gets only the chat
            // table.
            if (tableName.contains("groupList")) {// 群组列表表
                db.execSQL("create table if not exists "
                        + tableName
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,groupId INTEGER,icon TEXT,groupMemberName TEXT,status INTEGER,statusName TEXT,iconUrl TEXT,label TEXT,creator TEXT,creatorName TEXT,description TEXT,name TEXT,groupMemberStatus INTEGER,role INTEGER,local TEXT,accountUpperLimit INTEGER,classId LONG)");
            } else if (tableName.contains("recentlyList")) {// 最近联系人列表表
                db.execSQL("create table if not exists "
                        + tableName
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,groupId INTEGER,icon TEXT,groupMemberName TEXT,status INTEGER,statusName TEXT,iconUrl TEXT,label TEXT,creator TEXT,creatorName TEXT,description TEXT,name TEXT,groupMemberStatus INTEGER,role INTEGER,local TEXT,accountUpperLimit INTEGER,setTop INTEGER,setDisturb INTEGER,msgCount INTEGER,msgContent TEXT,type INTEGER,time LONG,msgState INTEGER)");
            } else if (tableName.contains("notification")) {// 通知列表
                                                            // notification表
                db.execSQL("create table if not exists "
                        + tableName
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,content TEXT,handler TEXT,time LONG,type INTEGER,photoUrl TEXT)");
            }

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 升级到版本2
        if (oldVersion < 2) {
            if (tableDatas != null && !tableDatas.isEmpty()) {
                for (String tableData : tableDatas) {
                    // Checked first because adding a column that already exists makes SQLite
                    // throw.
                    if (!checkColumnExists(db, "chat" + tableData, "testType")) {
                        db.execSQL("alter table " + "chat" + tableData + " add COLUMN testType INTEGER");
                    }
                }
            }
            // This local hides the field and is rebuilt from the current account id, so only that
            // user's group table is altered.
            String tableName = "groupList" + IM.getInstance().userInfo.accountId;
            if (!checkColumnExists(db, tableName, "classId")) {// 可以判断一下表中是否存在某个column字段
                db.execSQL("alter table " + tableName + " add COLUMN classId LONG");
            }

        }
        // 升级到版本3
        if (oldVersion < 3) {
            IMDAO.updateRecentlyGroupListNoticeId(db);

            // 把旧表中置顶和免打扰的字段更新到 communication 表中
            ArrayList<GroupItem> oldList = IMDAO.queryRecentlyList(db);
            if (oldList != null && oldList.size() > 0) {
                CommunicationDatabaseBean communicationBean = null;
                ArrayList<CommunicationDatabaseBean> datas = new ArrayList<>();
                for (int i = 0; i < oldList.size(); i++) {
                    communicationBean = null;
                    // Only rows with top or do-not-disturb set are copied; rows with both at 0 are
                    // skipped. Each copied id must parse as a long, otherwise
                    // NumberFormatException ends the upgrade.
                    if (oldList.get(i).setTop == 1 || oldList.get(i).setDisturb == 1) {// 之前旧版表中置顶和免打扰状态
                        communicationBean = new CommunicationDatabaseBean();
                        communicationBean.setType(CommunicateUtils.TYPE_GROUP);
                        communicationBean.setItemId(Long.parseLong(oldList.get(i).id));
                        communicationBean.setIsTop(oldList.get(i).setTop);
                        communicationBean.setIsDisturb(oldList.get(i).setDisturb);
                    }
                    if (communicationBean != null) {
                        datas.add(communicationBean);
                    }
                }
                // The same name, communication plus the account id, is given both to getInstance
                // and to initFirstData.
                CommunicationDAO.getInstance(IM.getInstance().getAppContext(), "communication"
                        + IM.getInstance().getAppContext().userInfo.accountId).initFirstData(datas,
                        "communication" + IM.getInstance().getAppContext().userInfo.accountId);
            }

        }
    }

    /**
     * Reads the table's stored CREATE statement from sqlite_master, which SQLite also updates
     * after ALTER TABLE ADD COLUMN, and tests for the column name as plain text, so any occurrence
     * in that statement counts. Any error gives false, and the cursor is closed in finally.
     */
    boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;

        try {
            // 查询一行
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[] { tableName, "%" + columnName + "%" });

            if (null != cursor && cursor.moveToFirst()) {
                // 说明表中存在该字段
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

}
