/*
 * Stores and reads an instant-messaging client's local data in one SQLite database. Chat messages
 * go in tables named by the caller, sender names and icons in a chatuserinfo table, and group
 * lists, recent conversations and notifications in tables whose names end with the current account
 * id from getAccountid. A single shared instance, created or rebound by getInstance, holds the
 * helper and the writable database that every instance method uses. Message reads fill in sender
 * details from an in-memory cache on IM, fall back to chatuserinfo, and cache any hit.
 * Recent-conversation writes check that the table and the row exist first, and the group-list
 * methods add a classId column before they touch that table.
 */
package com.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.im.IM;
import com.im.bean.ChatUsersInfoBean;
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.im.bean.NotificationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * im消息，用户列表
 */

public class IMDAO {
    /**
     * Shared singleton. It stays null until a getInstance call's constructor succeeds, and
     * closeDAO sets it back to null so the next getInstance builds a new one.
     */
    private static IMDAO instance = null;
    /**
     * Writable database behind every instance method. Each later getInstance call reassigns it, so
     * all holders of the singleton switch to the newly returned database together.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Helper that supplies mDatabase and answers the column-existence check in checkColumn. Later
     * getInstance calls replace it along with mDatabase.
     */
    private IMDBHelper mImdbHelper;

    /**
     * Builds the helper from the folder list and opens the writable database at once. An exception
     * from either call propagates to getInstance, which catches it.
     */
    private IMDAO(ArrayList<String> dbFolder) {
        mImdbHelper = IMDBHelper.getInstance(dbFolder);
        mDatabase = mImdbHelper.getWritableDatabase();
    }

    /**
     * Same as the list constructor but for a single writable path. The helper is fetched first
     * because the database comes from it.
     */
    private IMDAO(@NonNull String sdWritePath) {
        mImdbHelper = IMDBHelper.getInstance(sdWritePath);
        mDatabase = mImdbHelper.getWritableDatabase();
    }

    /**
     * 获取一个可写的单例
     *
     * @param path 可写路径
     */
    public synchronized static IMDAO getInstance(ArrayList<String> path) {
        // A null list returns null at once without reading or changing instance, so a caller gets
        // null even when a singleton already exists.
        if (path == null) {
            return null;
        }
        try {
            // The first call constructs the singleton. Later calls keep the same object but rebind
            // its helper and database to whatever the helper returns for the new path.
            if (instance == null) {
                instance = new IMDAO(path);
            } else {
                instance.mImdbHelper = IMDBHelper.getInstance(path);
                instance.mDatabase = instance.mImdbHelper.getWritableDatabase();

            }
            return instance;
        } catch (Exception e) {
            // On any exception the trace is printed and the current instance is returned. That is
            // null if construction failed on the first call. It is the previous object if a rebind
            // failed, with the helper already replaced when only getWritableDatabase threw.
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * 获取一个可写的单例
     *
     * @param path 可写路径
     */
    public synchronized static IMDAO getInstance(@NonNull String path) {
        // Same create-or-rebind logic as the list overload, but with no null guard. The
        // class-level synchronization keeps two threads from both constructing an instance.
        try {
            if (instance == null) {
                instance = new IMDAO(path);
            } else {
                instance.mImdbHelper = IMDBHelper.getInstance(path);
                instance.mDatabase = instance.mImdbHelper.getWritableDatabase();
            }
            return instance;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    //删除个人会话
    public void deleteTable(String tableName) {
        // Drops the named table with its rows. The statement has no "if exists", so a name that
        // matches no table makes execSQL throw to the caller.
        String sql = "drop table " + tableName;
        mDatabase.execSQL(sql);
    }

    /**
     * Inserts one message in its own transaction. The row id that insert returns is not checked,
     * so the method returns normally either way.
     */
    public void addMsg(MsgBean msgBean, String tableName) {
        mDatabase.beginTransaction();
        try {
            ContentValues values = contentValues(msgBean);
            mDatabase.insert(tableName, null, values);
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * Maps every MsgBean field onto its message-table column, including type-specific fields that
     * queryMsg reads back only for matching message types. updateMsgByMT also uses this map, so an
     * update rewrites all of these columns, not only the changed ones.
     */
    @NonNull
    static ContentValues contentValues(MsgBean msgBean) {
        ContentValues values = new ContentValues();
        values.put(MsgColumn.LEFT_ID, msgBean.getSenderId());
        values.put(MsgColumn.USER_ICON, msgBean.getSenderIcon());
        values.put(MsgColumn.LEFT_NAME, msgBean.getSenderName());
        values.put(MsgColumn.MSG_TEXT, msgBean.getContent());
        values.put(MsgColumn.MSG_ID, msgBean.getMsgId());
        values.put(MsgColumn.MSG_CLASS_ICON, msgBean.getCourseIcon());
        values.put(MsgColumn.MSG_CLASS_ID, msgBean.getCourseId());
        values.put(MsgColumn.MSG_TEASTPAPER_ID, msgBean.getTestId());
        values.put(MsgColumn.MSG_NOTICE_ID, msgBean.getNoticeId());
        values.put(MsgColumn.MSG_NOTICE_TITLE, msgBean.getNoticeTitle());
        values.put(MsgColumn.MSG_TYPE, msgBean.getMsgType());
        values.put(MsgColumn.MSG_TIME, msgBean.getMsgTime());
        values.put(MsgColumn.MSG_AUDIO_LENGTH, msgBean.getAudioLength());
        values.put(MsgColumn.MSG_RECV_ID, msgBean.getRecvId());
        values.put(MsgColumn.MSG_RECV_TYPE, msgBean.getRecvType());
        values.put(MsgColumn.MSG_TIME_HOMEWORK, msgBean.getTimeHomework());
        values.put(MsgColumn.MSG_NOTICE_TYPE, msgBean.getNoticeType());
        values.put(MsgColumn.MSG_GROUP_NAME, msgBean.getGroupName());
        values.put(MsgColumn.MSG_COURSE_COUNT, msgBean.getCourseCount());
        values.put(MsgColumn.MSG_COURSE_PRICE, msgBean.getCoursePrice());
        values.put(MsgColumn.MSG_COURSE_TYPE, msgBean.getCourseType());
        // testType is read straight from the bean's tT field. queryMsg and updateMsgByMT add this
        // column to older tables through checkColumn, and tables built by openOrCreateDB have it
        // from the start.
        values.put(MsgColumn.MSG_TEST_TYPE, msgBean.tT);
        return values;
    }

    /**
     * Inserts the whole list inside one transaction, so the rows commit together at
     * setTransactionSuccessful. An exception escaping the loop ends the transaction without that
     * mark. A null list fails at size() after the transaction has begun, and finally still ends
     * it.
     */
    public void addMsgList(ArrayList<MsgBean> list, String tableName) {
        mDatabase.beginTransaction();
        try {
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = contentValues(list.get(i));
                mDatabase.insert(tableName, null, values);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    public void deleteMsg(long msgTime, String tableName) {
        // Removes every row whose msgTime equals the argument, passed as its decimal string. Two
        // messages that share a timestamp are deleted together.
        mDatabase.delete(tableName, MsgColumn.MSG_TIME + " = ?", new String[]{msgTime + ""});
    }

    public void deleteAll(String tableName) {

        // Clears the rows but keeps the table. The _ID >= 0 condition matches every row of an
        // AUTOINCREMENT table built by openOrCreateDB, because those ids start at 1.
        mDatabase.delete(tableName, BaseColumns._ID + " >= ?", new String[]{"0"});
    }

    /**
     * Rewrites every row whose msgTime matches the bean's time with all the columns from
     * contentValues. The bean's time therefore acts as the message key, and two messages with the
     * same time are both overwritten.
     */
    public void updateMsgByMT(MsgBean msgBean, String tableName) {
        mDatabase.beginTransaction();
        try {
            ContentValues values = contentValues(msgBean);
            // contentValues always includes testType, so the column must exist before the update.
            // The ALTER runs inside the same transaction as the update.
            checkColumn(tableName, MsgColumn.MSG_TEST_TYPE, "INTEGER");
            mDatabase.update(tableName, values, MsgColumn.MSG_TIME + " = ?",
                    new String[]{msgBean.getMsgTime() + ""});
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }


    /**
     * The arguments pass straight to SQLiteDatabase.query as table, columns, selection, selection
     * args, group by, having, order by and limit. tableName is also the table checked for testType and
     * the table created on failure.
     */
    public ArrayList<MsgBean> queryMsg(String tableName, String[] columns, String where, String[] whereParams, String groupBy, String having, String orderBy, String chatMsgPageSize) {
        // Starts empty so that an empty table, or a failure before the first row, returns an empty
        // list rather than null.
        ArrayList<MsgBean> msgBeanArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Adds testType when the table lacks it. This runs before the query so the cursor
            // includes that column.
            checkColumn(tableName, MsgColumn.MSG_TEST_TYPE, "INTEGER");
            // Passing a page size such as "20" as the limit with a descending order returns only
            // the newest 20 rows. They are then reversed below.
            cursor = mDatabase.query(tableName, columns, where, whereParams, groupBy, having, orderBy, chatMsgPageSize);
            while (cursor.moveToNext()) {
                MsgBean bean = new MsgBean();
                bean.setSenderId(cursor.getInt(cursor.getColumnIndex(MsgColumn.LEFT_ID)));
                bean.setContent(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_TEXT)));
                bean.setMsgTime(cursor.getLong(cursor.getColumnIndex(MsgColumn.MSG_TIME)));
                bean.setMsgId(cursor.getInt(cursor.getColumnIndex(MsgColumn.MSG_ID)));
                bean.setRecvId(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_RECV_ID)));
                bean.setRecvType(cursor.getInt(cursor.getColumnIndex(MsgColumn.MSG_RECV_TYPE)));
                bean.setMsgType(cursor.getInt(cursor.getColumnIndex(MsgColumn.MSG_TYPE)));
                // The stored senderName is read only for messages from other accounts. For the
                // current account's own messages the name is left unset unless the user-info
                // lookup below supplies one.
                if (bean.getSenderId() != IM.getInstance().userInfo.accountId) {
                    bean.setSenderName(cursor.getString(cursor.getColumnIndex(MsgColumn.LEFT_NAME)));
                }
                // Only the columns that belong to the row's msgType are read. Text, picture and
                // any other unlisted types keep just the common fields read above.
                switch (bean.getMsgType()) {
                    case MsgBean.MESSAGE_TYPE_COURSE:
                        bean.setCourseIcon(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_CLASS_ICON)));
                        bean.setCourseId(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_CLASS_ID)));
                        bean.setCourseType(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_COURSE_TYPE)));
                        bean.setCoursePrice(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_COURSE_PRICE)));
                        bean.setCourseCount(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_COURSE_COUNT)));
                        break;
                    case MsgBean.MESSAGE_TYPE_TEST:
                        bean.setCourseIcon(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_CLASS_ICON)));
                        bean.setTestId(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_TEASTPAPER_ID)));
                        bean.tT = cursor.getInt(cursor.getColumnIndex(MsgColumn.MSG_TEST_TYPE));
                        break;
                    case MsgBean.MESSAGE_TYPE_NOTICE:
                        bean.setNoticeId(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_NOTICE_ID)));
                        bean.setNoticeTitle(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_NOTICE_TITLE)));
                        bean.setGroupName(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_GROUP_NAME)));
                        break;
                    case MsgBean.MESSAGE_TYPE_HOMEWORK:
                        bean.setCourseId(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_CLASS_ID)));
                        bean.setTimeHomework(cursor.getInt(cursor.getColumnIndex(MsgColumn.MSG_TIME_HOMEWORK)));
                        bean.setTestId(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_TEASTPAPER_ID)));
                        bean.setGroupName(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_GROUP_NAME)));
                        break;
                    case MsgBean.MESSAGE_TYPE_AUDIO:
                        bean.setAudioLength(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_AUDIO_LENGTH)));
                        break;
                    case MsgBean.MESSAGE_TYPE_REMIND:
                        bean.setGroupName(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_GROUP_NAME)));
                        bean.setNoticeType(cursor.getInt(cursor.getColumnIndex(MsgColumn.MSG_NOTICE_TYPE)));
                        // Remind rows with noticeType 2 are skipped through continue. They are
                        // never added to the result and no user lookup happens for them.
                        if (bean.getNoticeType() == 2) {
                            continue;
                        }
                        break;
                }
                //匹配用户信息
                ChatUsersInfoBean chatuser = IM.getInstance().mChatUsersInfoArray.get(bean.getSenderId());
                if (chatuser == null) {

                    ChatUsersInfoBean userbean = queryUserInfo(bean.getSenderId());
                    if (userbean != null) {
                        IM.getInstance().mChatUsersInfoArray.put(bean.getSenderId(), userbean);
                        bean.setSenderName(userbean.userName);
                        bean.setSenderIcon(userbean.userIcon);
                    }

                } else {
                    bean.setSenderName(chatuser.userName);
                    bean.setSenderIcon(chatuser.userIcon);
                }
                // Inserting at index 0 reverses the cursor order. For example, rows read with
                // msgTime 30, 20 and 10 end up in the list as 10, 20, 30.
                msgBeanArrayList.add(0, bean);
            }
        } catch (Exception e) {
            // Any exception, including a missing table, leads to openOrCreateDB for this table
            // name, and the rows collected so far are still returned. The table is created through
            // openOrCreateDB's own handle, not mDatabase.
            openOrCreateDB(tableName);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msgBeanArrayList;
    }

    public void closeDB() {
        // Closes the database and then the helper, but instance stays set. Later calls on this
        // object use the closed database until getInstance rebinds it.
        mDatabase.close();
        mImdbHelper.close();
    }

    /**
     * 关闭DAO相关DB,并且释放相关资源
     */
    public static void closeDAO() {
        // Delegates closing to IMDBHelper.closeDBHelper and clears instance, so the next
        // getInstance constructs a fresh DAO. A null instance makes this a no-op, and the helper
        // is not touched in that case.
        if (instance != null) {
            IMDBHelper.closeDBHelper();
            instance = null;
        }
    }

    /**
     * Column names of the chatuserinfo table, read and written by queryUserInfo and
     * userInfoValues.
     */
    private static class UserInfoColumn {
        static final String USER_ID = "userId";
        static final String USER_ICON = "userIcon";
        static final String USER_NAME = "userName";
    }

    /**
     * Column names shared by contentValues, queryMsg and openOrCreateDB, so a renamed constant
     * changes the schema for new tables and the lookups for existing ones at the same time. The
     * constants are package-private even though the class is public.
     */
    public static class MsgColumn {
        static final String LEFT_ID = "senderId";
        static final String USER_ICON = "senderIcon";
        static final String LEFT_NAME = "senderName";
        static final String MSG_ID = "msgId";
        static final String MSG_TYPE = "msgType";
        static final String MSG_TEXT = "content";
        static final String MSG_TEASTPAPER_ID = "teastpaperId";
        static final String MSG_CLASS_ID = "courseId";
        static final String MSG_CLASS_ICON = "courseIcon";
        static final String MSG_NOTICE_ID = "noticeId";
        static final String MSG_NOTICE_TITLE = "noticeTitle";
        static final String MSG_TIME = "msgTime";
        static final String MSG_AUDIO_LENGTH = "audioLength";
        static final String MSG_RECV_ID = "recvId";
        static final String MSG_RECV_TYPE = "recvType";
        static final String MSG_TIME_HOMEWORK = "timeHomework";
        static final String MSG_NOTICE_TYPE = "noticeType";
        static final String MSG_GROUP_NAME = "groupName";
        static final String MSG_COURSE_TYPE = "courseType";
        static final String MSG_COURSE_PRICE = "coursePrice";
        static final String MSG_COURSE_COUNT = "courseCount";
        static final String MSG_TEST_TYPE = "testType";
    }

    /**
     * 获取用户id。用户头像。用户姓名信息
     *
     * @param uesrid 用户id
     */
    public ChatUsersInfoBean queryUserInfo(int uesrid) {
        // Returns the first row for the id, with userId taken from the argument rather than the
        // row. It returns null when no row matches or when the query throws, for example on a
        // missing table, and in that case the trace is printed.
        Cursor cursor = null;

        try {
            cursor = mDatabase.query("chatuserinfo", null,
                    UserInfoColumn.USER_ID + "=?", new String[]{uesrid + ""}, null, null, null);
            // The return inside the loop leaves after the first row. The finally block still
            // closes the cursor.
            while (cursor.moveToNext()) {
                ChatUsersInfoBean bean = new ChatUsersInfoBean();
                bean.userId = uesrid;
                bean.userIcon = cursor.getString(cursor.getColumnIndex(UserInfoColumn.USER_ICON));
                bean.userName = cursor.getString(cursor.getColumnIndex(UserInfoColumn.USER_NAME));
                return bean;
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 添加用户信息
     *
     * @param chatUsersInfoBean 用户信息
     */
    public void addChatUserInfo(ChatUsersInfoBean chatUsersInfoBean) {
        // Inserts without checking for an existing row with this userId. updateChatUserInfo is the
        // path for a user already stored, and queryUserInfo reads only the first match.
        mDatabase.beginTransaction();
        try {
            ContentValues values = userInfoValues(chatUsersInfoBean);
            mDatabase.insert("chatuserinfo", null, values);
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * 更新用户数据
     *
     * @param chatUsersInfoBean 用户信息
     */
    public void updateChatUserInfo(ChatUsersInfoBean chatUsersInfoBean) {
        // Updates the row or rows matching userId with all three columns. When no row matches,
        // nothing is written and no insert follows.
        mDatabase.beginTransaction();
        try {
            ContentValues values = userInfoValues(chatUsersInfoBean);
            mDatabase.update("chatuserinfo", values, UserInfoColumn.USER_ID + " = ?",
                    new String[]{chatUsersInfoBean.userId + ""});
            mDatabase.setTransactionSuccessful();

        } finally {
            mDatabase.endTransaction();
        }
    }

    @NonNull
    private ContentValues userInfoValues(ChatUsersInfoBean chatUsersInfoBean) {
        // Puts userId, icon and name. The same map serves both the insert and the update, so an
        // update also rewrites userId with its own value.
        ContentValues values = new ContentValues();
        values.put(UserInfoColumn.USER_ID, chatUsersInfoBean.userId);
        values.put(UserInfoColumn.USER_ICON, chatUsersInfoBean.userIcon);
        values.put(UserInfoColumn.USER_NAME, chatUsersInfoBean.userName);
        return values;
    }

    /**
     * 根据群号  查找群成员信息
     * @param groupId 群号
     * @return  如果存在返回true  否则返回false
     */
    public boolean queryGroupListItemExist(String groupId) {
        // Returns true only when the first row for the group has a non-empty name. A row with a
        // null or empty name counts as absent, and so does a missing table.
        Cursor cursor = null;
        try {
            String groupListTable = "groupList" + getAccountid();
            // Adds classId as a LONG column when the helper reports it missing, so the reads in
            // queryGroupListItem and queryGroupList find it.
            checkColumn(groupListTable, "classId", "LONG");
            //查询群成员表是否存在
            if (queryTableExist(groupListTable)) {
                cursor = mDatabase.query(groupListTable, null,
                        "groupId=?",
                        new String[]{groupId}, null, null, null);
                if (cursor.moveToNext()) {
                    String groupMemberName = cursor.getString(cursor.getColumnIndex("name"));
                    if (!TextUtils.isEmpty(groupMemberName))
                        return true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 根据条件更新群成员列表的数据
     *
     * @param groupId         群号
     * @param groupMemberName 群成员昵称
     * @param description     群描述
     * @param isUpdatename    是否更新昵称,true为更新昵称,false为更新群描述
     */
    public void updateGroupListGroupMemberNameOrDescription(String groupId, String groupMemberName, String description, boolean isUpdatename) {

        // The table name is built from the current account id, for example "groupList42" for
        // account 42, so each account has its own group list.
        String groupListTable = "groupList" + getAccountid();
        checkColumn(groupListTable, "classId", "LONG");
        // The group-list row is updated only when the group has a named row in the group-list
        // table. Otherwise the call does nothing.
        if (queryTableExist(groupListTable) && queryGroupListItemExist(groupId)) {
            ContentValues values = new ContentValues();
            // Only one column is written per call: groupMemberName when the flag is true,
            // description otherwise. The other argument is ignored.
            if (isUpdatename)
                values.put("groupMemberName", groupMemberName);
            else
                values.put("description", description);
            mDatabase.update(groupListTable, values, "groupId = ?",
                    new String[]{groupId});
        }

    }

    /**
     * Replaces the stored group list with the given items in one transaction. Every stored group
     * is deleted first and each incoming item is then inserted.
     */
    public void addGroupList(ArrayList<GroupItem> groupItems) {
        //判断数据库是否打开.如果数据库关闭.直接return;不做操作.
        if (!mDatabase.isOpen()) return;
        String groupListTable = "groupList" + getAccountid();
        checkColumn(groupListTable, "classId", "LONG");
        mDatabase.beginTransaction();
        try {
            // Deleting each stored group by id within this transaction empties the table for the
            // existence checks below. These checks run on the same connection and so see the
            // deletions. Each incoming item therefore takes the insert branch unless an earlier
            // item in the same list had the same id and a non-empty name.
            ArrayList<GroupItem> groupLists = queryGroupList();
            for (int i = 0; i < groupLists.size(); i++) {
                mDatabase.delete(groupListTable, "groupId = ?",
                        new String[]{groupLists.get(i).id});
            }
            for (int i = 0; i < groupItems.size(); i++) {
                GroupItem bean = groupItems.get(i);
                // For a repeated id in the incoming list, the later item updates only description,
                // groupMemberName and iconUrl of the row inserted for the earlier one.
                if (!queryGroupListItemExist(bean.id)) {
                    ContentValues values = new ContentValues();
                    values.put("groupId", bean.id);
                    values.put("icon", bean.icon);
                    values.put("groupMemberName", bean.groupMemberName);
                    values.put("status", bean.status);
                    values.put("statusName", bean.statusName);
                    values.put("iconUrl", bean.iconUrl);
                    values.put("label", bean.label);
                    values.put("creator", bean.creator);
                    values.put("creatorName", bean.creatorName);
                    values.put("description", bean.description);
                    values.put("name", bean.name);
                    values.put("groupMemberStatus", bean.groupMemberStatus);
                    values.put("role", bean.role);
                    values.put("local", bean.local);
                    values.put("accountUpperLimit", bean.accountUpperLimit);
                    values.put("classId", bean.classId);
                    mDatabase.insert(groupListTable, null, values);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("description", bean.description);
                    values.put("groupMemberName", bean.groupMemberName);
                    values.put("iconUrl", bean.iconUrl);
                    mDatabase.update(groupListTable, values, "groupId = ?",
                            new String[]{bean.id});
                }
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            // An exception from endTransaction is printed and not rethrown, so a failed commit
            // does not reach the caller.
            try {
                mDatabase.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据条件查找群成员信息
     *
     * @return 找到的那个群成员的信息
     */
    public GroupItem queryGroupListItem(String queryTerm) {
        // Each matching row overwrites bean, so the last match wins. The method returns null when
        // no row matches or the table is missing.
        Cursor cursor = null;
        GroupItem bean = null;
        try {
            String groupListTable = "groupList" + getAccountid();
            checkColumn(groupListTable, "classId", "LONG");
            //查询群成员表是否存在
            if (queryTableExist(groupListTable)) {
                //从群成员表中   根据chatGroupId 查询是否存在群成员信息
                cursor = mDatabase.query(groupListTable, null,
                        "groupId=?",
                        new String[]{queryTerm}, null, null, null);
                while (cursor.moveToNext()) {
                    bean = new GroupItem();
                    bean.id = cursor.getString(cursor.getColumnIndex("groupId"));
                    bean.icon = cursor.getString(cursor.getColumnIndex("icon"));
                    bean.groupMemberName = cursor.getString(cursor.getColumnIndex("groupMemberName"));
                    bean.status = cursor.getInt(cursor.getColumnIndex("status"));
                    bean.statusName = cursor.getString(cursor.getColumnIndex("statusName"));
                    bean.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                    bean.label = cursor.getString(cursor.getColumnIndex("label"));
                    bean.creator = cursor.getString(cursor.getColumnIndex("creator"));
                    bean.creatorName = cursor.getString(cursor.getColumnIndex("creatorName"));
                    bean.description = cursor.getString(cursor.getColumnIndex("description"));
                    bean.name = cursor.getString(cursor.getColumnIndex("name"));
                    bean.groupMemberStatus = cursor.getInt(cursor.getColumnIndex("groupMemberStatus"));
                    bean.role = cursor.getInt(cursor.getColumnIndex("role"));
                    bean.local = cursor.getString(cursor.getColumnIndex("local"));
                    bean.accountUpperLimit = cursor.getInt(cursor.getColumnIndex("accountUpperLimit"));
                    bean.classId = cursor.getLong(cursor.getColumnIndex("classId"));
                }

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * 查询群成员表  获取  完整的群成员列表
     */
    public ArrayList<GroupItem> queryGroupList() {
        // Unlike the item queries, this method does not check that the table exists. If the query
        // throws, the exception leaves the method, because the try has only a finally block.
        ArrayList<GroupItem> groupItems = new ArrayList<>();
        Cursor cursor = null;
        String groupListTable = "groupList" + getAccountid();
        checkColumn(groupListTable, "classId", "LONG");
        try {
            cursor = mDatabase.query(groupListTable, null,
                    null,
                    null, null, null, null);
            while (cursor.moveToNext()) {
                GroupItem bean = new GroupItem();
                bean.id = cursor.getString(cursor.getColumnIndex("groupId"));
                bean.icon = cursor.getString(cursor.getColumnIndex("icon"));
                bean.groupMemberName = cursor.getString(cursor.getColumnIndex("groupMemberName"));
                bean.status = cursor.getInt(cursor.getColumnIndex("status"));
                bean.statusName = cursor.getString(cursor.getColumnIndex("statusName"));
                bean.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                bean.label = cursor.getString(cursor.getColumnIndex("label"));
                bean.creator = cursor.getString(cursor.getColumnIndex("creator"));
                bean.creatorName = cursor.getString(cursor.getColumnIndex("creatorName"));
                bean.description = cursor.getString(cursor.getColumnIndex("description"));
                bean.name = cursor.getString(cursor.getColumnIndex("name"));
                bean.groupMemberStatus = cursor.getInt(cursor.getColumnIndex("groupMemberStatus"));
                bean.role = cursor.getInt(cursor.getColumnIndex("role"));
                bean.local = cursor.getString(cursor.getColumnIndex("local"));
                bean.accountUpperLimit = cursor.getInt(cursor.getColumnIndex("accountUpperLimit"));
                bean.classId = cursor.getLong(cursor.getColumnIndex("classId"));
                groupItems.add(bean);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return groupItems;
    }

    /**
     * Deletes, inside one transaction, each recent conversation that queryRecentlyItemExist
     * reports present. Rows with an empty name fail that check and remain. A null list from
     * queryRecentlyList, meaning no table, deletes nothing.
     */
    public void deleteAllGroupRecentlyItems() {
        mDatabase.beginTransaction();
        try {
            ArrayList<GroupItem> groupItems = queryRecentlyList();
            if (groupItems != null && groupItems.size() > 0) {
                for (int i = 0; i < groupItems.size(); i++) {
                    if (queryRecentlyItemExist(groupItems.get(i).id)) {
                        deleteGroupRecentlyItem(groupItems.get(i).id);
                    }
                }
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }


    /**
     * 判断数据库是否存在本条数据
     */
    public boolean queryRecentlyItemExist(String groupId) {
        // The same presence rule as the group list applies: the first row for the id must have a
        // non-empty name. With no table the answer is false.
        Cursor cursor = null;
        try {
            if (queryTableExist("recentlyList" + getAccountid())) {
                cursor = mDatabase.query("recentlyList" + getAccountid(), null,
                        "groupId=?",
                        new String[]{groupId}, null, null, null);
                if (cursor.moveToNext()) {
                    String groupMemberName = cursor.getString(cursor.getColumnIndex("name"));
                    if (!TextUtils.isEmpty(groupMemberName))
                        return true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }


    /**
     * 查询最近聊天列表里所有未读数和
     *
     * @return 未读数和
     */
    public int queryStudyGroupUnreadCount() {
        // Returns 0 when the current account has no recent-conversation table. Otherwise it adds
        // up msgCount over the pinned rows and then the unpinned rows. Rows with any setTop value
        // other than 1 or 0 are not counted.
        boolean b = instance.queryTableExist("recentlyList" + getAccountid());
        int count = 0;
        if (!b)
            return count;
        Cursor cursor = null;
        try {
            //先查询有没有置顶
            cursor = mDatabase.query("recentlyList" + getAccountid(), null,
                    "setTop = ?",
                    new String[]{"1"}, null, null, "time DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    count += cursor.getInt(cursor.getColumnIndex("msgCount"));
                }
                // The first cursor is closed here because the variable is reassigned below. The
                // finally block only closes the second one.
                cursor.close();
            }
            cursor = mDatabase.query("recentlyList" + getAccountid(), null,
                    "setTop = ?",
                    new String[]{"0"}, null, null, "time DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    count += cursor.getInt(cursor.getColumnIndex("msgCount"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 根据条件查找最近会话信息
     *
     * @return 找到的那个最近会话的信息
     */
    public GroupItem queryRecentlyItem(String queryTerm) {
        // Reads every column of the recent-conversation row, including the pin, mute, count,
        // preview and state fields. When several rows share the id, the last one read is returned.
        // The result is null when no row matches or the table is missing.
        Cursor cursor = null;
        GroupItem bean = null;
        try {
            if (queryTableExist("recentlyList" + getAccountid())) {
                cursor = mDatabase.query("recentlyList" + getAccountid(), null,
                        "groupId=?",
                        new String[]{queryTerm}, null, null, null);
                while (cursor.moveToNext()) {
                    bean = new GroupItem();
                    bean.id = cursor.getString(cursor.getColumnIndex("groupId"));
                    bean.icon = cursor.getString(cursor.getColumnIndex("icon"));
                    bean.groupMemberName = cursor.getString(cursor.getColumnIndex("groupMemberName"));
                    bean.status = cursor.getInt(cursor.getColumnIndex("status"));
                    bean.statusName = cursor.getString(cursor.getColumnIndex("statusName"));
                    bean.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                    bean.label = cursor.getString(cursor.getColumnIndex("label"));
                    bean.creator = cursor.getString(cursor.getColumnIndex("creator"));
                    bean.creatorName = cursor.getString(cursor.getColumnIndex("creatorName"));
                    bean.description = cursor.getString(cursor.getColumnIndex("description"));
                    bean.name = cursor.getString(cursor.getColumnIndex("name"));
                    bean.groupMemberStatus = cursor.getInt(cursor.getColumnIndex("groupMemberStatus"));
                    bean.role = cursor.getInt(cursor.getColumnIndex("role"));
                    bean.local = cursor.getString(cursor.getColumnIndex("local"));
                    bean.accountUpperLimit = cursor.getInt(cursor.getColumnIndex("accountUpperLimit"));
                    bean.setTop = cursor.getInt(cursor.getColumnIndex("setTop"));
                    bean.setDisturb = cursor.getInt(cursor.getColumnIndex("setDisturb"));
                    bean.msgCount = cursor.getInt(cursor.getColumnIndex("msgCount"));
                    bean.msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
                    bean.type = cursor.getInt(cursor.getColumnIndex("type"));
                    bean.time = cursor.getLong(cursor.getColumnIndex("time"));
                    bean.msgState = cursor.getInt(cursor.getColumnIndex("msgState"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * Adds or re-adds a conversation row of the given type. Type 1 is accepted only when the group
     * is present in the group list, types 2 and 3 are always accepted, and any other type returns
     * with nothing written. For example, type 1 for a group absent from groupList writes nothing.
     */
    public void addRecentlyGroupItem(GroupItem bean, int type) {
        boolean isExist = queryRecentlyItemExist(bean.id);
        boolean isItemExistGroupList = queryGroupListItemExist(bean.id);
        //判断此item是否归属于该用户
        if (!(type == 1 && isItemExistGroupList) && type != 2 && type != 3)
            return;
        // A new row starts unpinned and unmuted with msgState 1, and takes its count and preview
        // from the bean.
        if (!isExist) {
            mDatabase.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("groupId", bean.id);
                values.put("icon", bean.icon);
                values.put("groupMemberName", bean.groupMemberName);
                values.put("status", bean.status);
                values.put("statusName", bean.statusName);
                values.put("iconUrl", bean.iconUrl);
                values.put("label", bean.label);
                values.put("creator", bean.creator);
                values.put("creatorName", bean.creatorName);
                values.put("description", bean.description);
                values.put("name", bean.name);
                values.put("groupMemberStatus", bean.groupMemberStatus);
                values.put("role", bean.role);
                values.put("local", bean.local);
                values.put("accountUpperLimit", bean.accountUpperLimit);

                values.put("setTop", 0);
                values.put("setDisturb", 0);
                values.put("msgCount", bean.msgCount);
                values.put("msgContent", bean.msgContent);
                values.put("type", type);
                // ""+bean.time is never empty, so the effective test is the null check. A null
                // time stores the current time in milliseconds.
                if (TextUtils.isEmpty("" + bean.time) || bean.time == null) {
                    values.put("time", System.currentTimeMillis());
                } else {
                    values.put("time", bean.time);
                }
                values.put("msgState", 1);

                mDatabase.insert("recentlyList" + getAccountid(), null, values);
                mDatabase.setTransactionSuccessful();
            } finally {
                mDatabase.endTransaction();
            }
        } else {
            // An existing row is deleted and the method calls itself, so the row is inserted again
            // with setTop and setDisturb reset to 0. The recursion ends because the row is then
            // absent. If the deletion does not take effect, nothing more is written.
            if (deleteGroupRecentlyItem(bean.id))
                addRecentlyGroupItem(bean, type);
        }
    }

    /**
     * Returns only name and iconUrl from the first row for the group, without the non-empty name
     * rule used by queryGroupListItemExist. It returns null when there is no row or no table.
     */
    public GroupItem queryGroupItem(String chatGroupId) {
        Cursor cursor = null;
        try {
            if (queryTableExist("groupList" + getAccountid())) {

                cursor = mDatabase.query("groupList" + getAccountid(), null,
                        "groupId=?",
                        new String[]{chatGroupId}, null, null, null);
                if (cursor.moveToNext()) {
                    GroupItem bean = new GroupItem();
                    bean.name = cursor.getString(cursor.getColumnIndex("name"));
                    bean.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                    return bean;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the stored unread count of the first matching row. -1 means there is no table or no
     * row, and addRecentlyGroupItem(MsgBean, int) relies on that value to choose between insert
     * and update.
     */
    public int queryRecentlyItemMsgCount(String groupId) {

        Cursor cursor = null;
        try {
            String table = "recentlyList" + getAccountid();
            if (queryTableExist(table)) {
                cursor = mDatabase.query(table, null,
                        "groupId=?",
                        new String[]{groupId}, null, null, null);
                while (cursor.moveToNext()) {
                    try {
                        // A read failure on this row is printed and the loop moves to the next
                        // matching row. If none can be read, the result falls through to -1.
                        return cursor.getInt(cursor.getColumnIndex("msgCount"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Records an incoming message in the recent list and returns false only when a group message's
     * group is missing from the group list. recvType 0 means a group keyed by recvId, and recvType
     * 1 a single chat keyed by senderId. Any other recvType writes nothing and returns true. A
     * count of -1 asks for the stored unread count to be incremented.
     */
    public boolean addRecentlyGroupItem(MsgBean msgBean, int count) {
        int recvType = msgBean.getRecvType();
        int msgType = msgBean.getMsgType();
        //查询recentlyItem  里是否有这条数据
        int msgCount = queryRecentlyItemMsgCount(recvType == 0 ? msgBean.getRecvId() : msgBean.getSenderId() + "");
        GroupItem groupItem = null;
        // The group row supplies the name and icon for a new group conversation. Without that row
        // nothing is stored.
        if (recvType == 0) {
            groupItem = queryGroupItem(msgBean.getRecvId());
        }
        if (recvType == 0 && groupItem == null) {
            return false;
        }
        if (recvType == 0 || recvType == 1) {
            // Before writing, queryRecentlyItemMsgCount looks up the row by the same key used
            // below.
            if (msgCount < 0) {//没数据保存数据
                mDatabase.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("groupId", recvType == 0 ? msgBean.getRecvId() : msgBean.getSenderId() + "");
                    values.put("status", 0);
                    values.put("iconUrl", recvType == 0 ? groupItem.iconUrl : msgBean.getSenderIcon());
                    values.put("name", recvType == 0 ? groupItem.name : msgBean.getSenderName());
                    values.put("groupMemberStatus", 0);
                    values.put("role", 0);
                    values.put("accountUpperLimit", 0);
                    values.put("setTop", 0);
                    values.put("setDisturb", 0);
                    // On a new row, a count of -1 stores 1 and any other count is stored as given.
                    // For example, count 5 stores 5.
                    values.put("msgCount", count == -1 ? 1 : count);
                    String content = "";
                    //如果是群 显示说话人的名称
                    String name = recvType == 0 ? msgBean.getSenderName() + ":" : "";
                    if (msgType == MsgBean.MESSAGE_TYPE_COURSE)
                        content = name + "[课程]";
                    else if (msgType == MsgBean.MESSAGE_TYPE_TEST)
                        content = name + "[试卷]";
                    else if (msgType == MsgBean.MESSAGE_TYPE_TEXT)
                        content = name + msgBean.getContent();
                    else if (msgType == MsgBean.MESSAGE_TYPE_AUDIO)
                        content = name + "[语音]";
                    else if (msgType == MsgBean.MESSAGE_TYPE_PIC)
                        content = name + "[图片]";
                    else if (msgType == MsgBean.MESSAGE_TYPE_REMIND)
                        content = msgBean.getContent();
                    else if (msgType == MsgBean.MESSAGE_TYPE_HOMEWORK)
                        content = name + "[作业]";
                    else if (msgType == MsgBean.MESSAGE_TYPE_NOTICE)
                        content = name + "[公告]";
                    values.put("msgContent", content);
                    // Stores recvType plus one, so group rows get type 1 and single chats type 2.
                    // These are the types that addRecentlyGroupItem(GroupItem, int) accepts.
                    values.put("type", recvType + 1);
                    // The concatenation is never empty, so the else branch runs and the message's
                    // own time is stored.
                    if (TextUtils.isEmpty(msgBean.getMsgTime() + "")) {
                        values.put("time", System.currentTimeMillis());
                    } else {
                        values.put("time", msgBean.getMsgTime());
                    }
                    values.put("msgState", 1);

                    mDatabase.insert("recentlyList" + getAccountid(), null, values);
                    mDatabase.setTransactionSuccessful();
                } finally {
                    mDatabase.endTransaction();
                }
            } else {//有数据更新数据
                String content = "";
                //如果是群 显示说话人的名称
                String name = recvType == 0 ? msgBean.getSenderName() + ":" : "";
                if (msgType == MsgBean.MESSAGE_TYPE_COURSE)
                    content = name + "[课程]";
                else if (msgType == MsgBean.MESSAGE_TYPE_TEST)
                    content = name + "[试卷]";
                else if (msgType == MsgBean.MESSAGE_TYPE_TEXT)
                    content = name + msgBean.getContent();
                else if (msgType == MsgBean.MESSAGE_TYPE_AUDIO)
                    content = name + "[语音]";
                else if (msgType == MsgBean.MESSAGE_TYPE_PIC)
                    content = name + "[图片]";
                else if (msgType == MsgBean.MESSAGE_TYPE_REMIND)
                    content = msgBean.getContent();
                else if (msgType == MsgBean.MESSAGE_TYPE_HOMEWORK)
                    content = name + "[作业]";
                else if (msgType == MsgBean.MESSAGE_TYPE_NOTICE)
                    content = name + "[公告]";
                // One update, matched by groupId alone, writes the count, the time, the preview
                // and msgState 1. A count of -1 means one more than the stored unread count, e.g.
                // 3 becomes 4; any other count replaces it. The time is this message's time.
                ContentValues values = new ContentValues();
                values.put("msgCount", count == -1 ? msgCount + 1 : count);
                values.put("time", msgBean.getMsgTime());
                values.put("msgContent", content);
                values.put("msgState", 1);
                mDatabase.update("recentlyList" + getAccountid(), values, "groupId = ?",
                        new String[]{recvType == 0 ? msgBean.getRecvId() : msgBean.getSenderId() + ""});


            }
        }
        return true;
    }

    /**
     * Sets the pin flag. queryRecentlyList and queryStudyGroupUnreadCount read only the values 1
     * and 0. When the table or a named row is missing, nothing is written.
     */
    public void updateRecentlyGroupListsetTop(String groupId, int setTop) {
        String recentlyListTable = "recentlyList" + getAccountid();

        if (queryTableExist(recentlyListTable) && queryRecentlyItemExist(groupId)) {
            ContentValues values = new ContentValues();
            values.put("setTop", setTop);
            mDatabase.update(recentlyListTable, values, "groupId = ?",
                    new String[]{groupId});
        }
    }

    /**
     * Sets the mute flag under the same existence check. When no named row exists the call does
     * nothing.
     */
    public void updateRecentlyGroupListsetDisturb(String groupId, int setDisturb) {
        String recentlyListTable = "recentlyList" + getAccountid();

        if (queryTableExist(recentlyListTable) && queryRecentlyItemExist(groupId)) {
            ContentValues values = new ContentValues();
            values.put("setDisturb", setDisturb);
            mDatabase.update(recentlyListTable, values, "groupId = ?",
                    new String[]{groupId});
        }
    }

    /**
     * Replaces the unread count outright. The time is replaced only when isTime is true, and
     * otherwise msgTime is ignored.
     */
    public void updateRecentlyGroupListMsgCount(String groupId, int MsgCount, boolean isTime, long msgTime) {
        String recentlyListTable = "recentlyList" + getAccountid();

        if (queryTableExist(recentlyListTable) && queryRecentlyItemExist(groupId)) {
            ContentValues values = new ContentValues();
            values.put("msgCount", MsgCount);
            if (isTime)
                values.put("time", msgTime);
            mDatabase.update(recentlyListTable, values, "groupId = ?",
                    new String[]{groupId});
        }
    }

    /**
     * Stamping the current time moves the row to the front of its pinned or unpinned section in
     * queryRecentlyList, which orders each section by time descending.
     */
    public void updateRecentlyGroupListMsgTime(String groupId) {
        String recentlyListTable = "recentlyList" + getAccountid();

        if (queryTableExist(recentlyListTable) && queryRecentlyItemExist(groupId)) {
            ContentValues values = new ContentValues();
            values.put("time", System.currentTimeMillis());
            mDatabase.update(recentlyListTable, values, "groupId = ?",
                    new String[]{groupId});
        }
    }

    /**
     * Replaces the preview text and its state together under the usual table and row check.
     */
    public void updateRecentlyGroupListMsgmsgContent(String groupId, String msgContent, int msgState) {
        String recentlyListTable = "recentlyList" + getAccountid();

        if (queryTableExist(recentlyListTable) && queryRecentlyItemExist(groupId)) {
            ContentValues values = new ContentValues();
            values.put("msgContent", msgContent);
            values.put("msgState", msgState);
            mDatabase.update(recentlyListTable, values, "groupId = ?",
                    new String[]{groupId});
        }
    }

    /**
     * Updates only the display name. The icon stays as it was, unlike
     * updateRecentlyGroupListNameAndPhoto.
     */
    public void updateRecentlyGroupListMsgName(String groupId, String name) {
        String recentlyListTable = "recentlyList" + getAccountid();

        if (queryTableExist(recentlyListTable) && queryRecentlyItemExist(groupId)) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            mDatabase.update(recentlyListTable, values, "groupId = ?",
                    new String[]{groupId});
        }
    }

    /**
     * Updates the icon URL and the display name in one statement. A call for an absent row writes
     * nothing.
     */
    public void updateRecentlyGroupListNameAndPhoto(String groupId, String url, String name) {
        String recentlyListTable = "recentlyList" + getAccountid();
        if (queryTableExist(recentlyListTable) && queryRecentlyItemExist(groupId)) {
            ContentValues values = new ContentValues();
            values.put("iconUrl", url);
            values.put("name", name);
            mDatabase.update(recentlyListTable, values, "groupId = ?",
                    new String[]{groupId});
        }
    }

    /**
     *
     * @param db 查询db里所有的表名,然后更新最近会话表里通知会话的数据.
     */
    public static void updateRecentlyGroupListNoticeId(SQLiteDatabase db) {
        // Works on the given database rather than the singleton's. It collects every table whose
        // name starts with recentlyList, covering all accounts and not just the current one, and
        // rewrites the groupId "tz111" to a fixed numeric string in each.
        Cursor cursor = null;
        List<String> tableName = new ArrayList<>();
        try {
            cursor = db.rawQuery(
                    "select name from sqlite_master where type='table' order by name", null);
            while (cursor.moveToNext()) {
                String s = cursor.getString(0);
                if (s.startsWith("recentlyList")) {
                    tableName.add(s);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (tableName.size() > 0) {
            for (int i = 0; i < tableName.size(); i++) {
                // Each table is updated separately, so one failing table is printed and the loop
                // continues with the rest.
                try {
                    ContentValues values = new ContentValues();
                    values.put("groupId", "9223372036854775807");
                    db.update(tableName.get(i), values, "groupId = ?",
                            new String[]{"tz111"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ArrayList<GroupItem> queryRecentlyList() {
        // Runs the static query against the singleton's database for the current account.
        return queryRecentlyList(mDatabase);
    }

    public static ArrayList<GroupItem> queryRecentlyList(SQLiteDatabase db) {
        // Returns null when the current account's table is missing in db. Otherwise pinned rows
        // come first, newest first, followed by unpinned rows, newest first. For example, pinned
        // at time 5 and unpinned at 9 and 7 gives the order 5, 9, 7. Rows with other setTop values
        // are left out.
        Log.d("TAG", "查找最近列表");
        Cursor cursor = null;
        ArrayList<GroupItem> groupItems = null;
        if (queryTableExist(db, "recentlyList" + getAccountid())) {
            groupItems = new ArrayList<>();
            try {
                //先查询有没有置顶
                cursor = db.query("recentlyList" + getAccountid(), null,
                        "setTop = ?",
                        new String[]{ "1"}, null, null, "time DESC");
                if (cursor != null) {
                    GroupItem bean;
                    while (cursor.moveToNext()) {
                        bean = new GroupItem();
                        bean.id = cursor.getString(cursor.getColumnIndex("groupId"));
                        bean.icon = cursor.getString(cursor.getColumnIndex("icon"));
                        bean.groupMemberName = cursor.getString(cursor.getColumnIndex("groupMemberName"));
                        bean.status = cursor.getInt(cursor.getColumnIndex("status"));
                        bean.statusName = cursor.getString(cursor.getColumnIndex("statusName"));
                        bean.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                        bean.label = cursor.getString(cursor.getColumnIndex("label"));
                        bean.creator = cursor.getString(cursor.getColumnIndex("creator"));
                        bean.creatorName = cursor.getString(cursor.getColumnIndex("creatorName"));
                        bean.description = cursor.getString(cursor.getColumnIndex("description"));
                        bean.name = cursor.getString(cursor.getColumnIndex("name"));
                        bean.groupMemberStatus = cursor.getInt(cursor.getColumnIndex("groupMemberStatus"));
                        bean.role = cursor.getInt(cursor.getColumnIndex("role"));
                        bean.local = cursor.getString(cursor.getColumnIndex("local"));
                        bean.accountUpperLimit = cursor.getInt(cursor.getColumnIndex("accountUpperLimit"));
                        bean.setTop = cursor.getInt(cursor.getColumnIndex("setTop"));
                        bean.setDisturb = cursor.getInt(cursor.getColumnIndex("setDisturb"));
                        bean.msgCount = cursor.getInt(cursor.getColumnIndex("msgCount"));
                        bean.msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
                        bean.type = cursor.getInt(cursor.getColumnIndex("type"));
                        bean.time = cursor.getLong(cursor.getColumnIndex("time"));
                        bean.msgState = cursor.getInt(cursor.getColumnIndex("msgState"));
                        groupItems.add(bean);
                    }
                    // The pinned cursor is closed before the variable is reused for the unpinned
                    // query. The finally block closes only the last cursor.
                    cursor.close();
                }
                cursor = db.query("recentlyList" + getAccountid(), null,
                        "setTop = ?",
                        new String[]{ "0"}, null, null, "time DESC");
                if (cursor != null) {
                    GroupItem bean;
                    while (cursor.moveToNext()) {
                        bean = new GroupItem();
                        bean.id = cursor.getString(cursor.getColumnIndex("groupId"));
                        bean.icon = cursor.getString(cursor.getColumnIndex("icon"));
                        bean.groupMemberName = cursor.getString(cursor.getColumnIndex("groupMemberName"));
                        bean.status = cursor.getInt(cursor.getColumnIndex("status"));
                        bean.statusName = cursor.getString(cursor.getColumnIndex("statusName"));
                        bean.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                        bean.label = cursor.getString(cursor.getColumnIndex("label"));
                        bean.creator = cursor.getString(cursor.getColumnIndex("creator"));
                        bean.creatorName = cursor.getString(cursor.getColumnIndex("creatorName"));
                        bean.description = cursor.getString(cursor.getColumnIndex("description"));
                        bean.name = cursor.getString(cursor.getColumnIndex("name"));
                        bean.groupMemberStatus = cursor.getInt(cursor.getColumnIndex("groupMemberStatus"));
                        bean.role = cursor.getInt(cursor.getColumnIndex("role"));
                        bean.local = cursor.getString(cursor.getColumnIndex("local"));
                        bean.accountUpperLimit = cursor.getInt(cursor.getColumnIndex("accountUpperLimit"));
                        bean.setTop = cursor.getInt(cursor.getColumnIndex("setTop"));
                        bean.setDisturb = cursor.getInt(cursor.getColumnIndex("setDisturb"));
                        bean.msgCount = cursor.getInt(cursor.getColumnIndex("msgCount"));
                        bean.msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
                        bean.type = cursor.getInt(cursor.getColumnIndex("type"));
                        bean.time = cursor.getLong(cursor.getColumnIndex("time"));
                        bean.msgState = cursor.getInt(cursor.getColumnIndex("msgState"));
                        groupItems.add(bean);
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return groupItems;
    }


    /**
     * 根据表名查找表是否存在
     */
    public boolean queryTableExist(String tableName) {
        // Checks against the singleton's database.
        return queryTableExist(mDatabase, tableName);
    }

    /**
     * 根据表名查找表是否存在
     */
    public static boolean queryTableExist(SQLiteDatabase db, String tableName) {
        // Scans every table name for an exact, case-sensitive match with String.equals. For
        // example, "RecentlyList5" does not match "recentlyList5". Any exception yields false.
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "select name from sqlite_master where type='table' order by name", null);
            while (cursor.moveToNext()) {
                String s = cursor.getString(0);
                if (tableName.equals(s)) {
                    return true;
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 删除最近会话列表中的一条
     */
    public boolean deleteGroupRecentlyItem(String groupId) {
        // Deletes every row with this id and reports success by checking again. The result is true
        // when queryRecentlyItemExist no longer finds a named row.
        mDatabase.delete("recentlyList" + getAccountid(), "groupId = ?",
                new String[]{groupId});
        return !queryRecentlyItemExist(groupId);
    }

    /**
     * 返回当前用户的accountid
     */
    public static int getAccountid() {
        // Read from the IM singleton on every call, so per-account table names follow an account
        // switch. For example, account 42 uses "recentlyList42", "groupList42" and
        // "notification42".
        return IM.getInstance().userInfo.accountId;
    }

    /**
     * Inserts the notification into the current account's table without a duplicate check.
     * queryNotificationItemExist and deleteNotificationItem identify a notification by its time.
     */
    public void saveNotificationItem(NotificationItem item) {
        mDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("title", item.title);
            values.put("content", item.content);
            values.put("handler", item.handler);
            values.put("time", item.time);
            values.put("type", item.type);
            values.put("photoUrl", item.photoUrl);

            mDatabase.insert("notification" + getAccountid(), null, values);

            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * 判断数据库是否存在本条数据
     */
    public boolean queryNotificationItemExist(Long time) {
        // True only when the first row with this time has a non-empty title. With no table the
        // answer is false.
        Cursor cursor = null;
        try {

            if (queryTableExist("notification" + getAccountid())) {
                cursor = mDatabase.query("notification" + getAccountid(), null,
                        "time=?",
                        new String[]{String.valueOf(time)}, null, null, null);
                if (cursor.moveToNext()) {
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    if (!TextUtils.isEmpty(title))
                        return true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Deletes every notification with this time and returns true when none with a non-empty title
     * remains.
     */
    public boolean deleteNotificationItem(Long time) {
        mDatabase.delete("notification" + getAccountid(), "time = ?",
                new String[]{String.valueOf(time)});
        return !queryNotificationItemExist(time);
    }


    /**
     * Returns one page, newest first, or null when the table is missing. The limit string
     * "index,size" is SQLite's offset,count form, so index 20 with size 10 yields the 21st to 30th
     * newest rows.
     */
    public ArrayList<NotificationItem> queryNotificationList(int index, int size) {
        int end = index + size;
        ArrayList<NotificationItem> notificationItems = null;
        Cursor cursor = null;
        if (queryTableExist("notification" + getAccountid())) {
            notificationItems = new ArrayList<>();
            try {
                cursor = mDatabase.query("notification" + getAccountid(), null,
                        null,
                        null, null, null, "time DESC",
                        index + "," + size);
                if (cursor != null) {
                    String title;
                    String content;
                    String handler;
                    Long time;
                    int type;
                    String photoUrl;
                    while (cursor.moveToNext()) {
                        title = cursor.getString(cursor.getColumnIndex("title"));
                        content = cursor.getString(cursor.getColumnIndex("content"));
                        handler = cursor.getString(cursor.getColumnIndex("handler"));
                        time = cursor.getLong(cursor.getColumnIndex("time"));
                        type = cursor.getInt(cursor.getColumnIndex("type"));
                        photoUrl = cursor.getString(cursor.getColumnIndex("photoUrl"));
                        NotificationItem notificationItem = new NotificationItem(title, content, handler, time, type, photoUrl);
                        notificationItems.add(notificationItem);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return notificationItems;
    }

    /**
     * 打开数据库,如果不存在则创建.
     * 执行建表语句,表不存在时创建.
     */
    public static void openOrCreateDB(String tableName) {
        // Opens "im.db" through the app Context in private mode. This is a handle separate from
        // mDatabase and the helper, and it is closed right after the create statement.
        String path = "im.db";
        SQLiteDatabase sqLiteDatabase = IM.getInstance().getAppContext().openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
        // "if not exists" leaves an existing table unchanged. A new table gets every MsgColumn
        // column, testType included, so checkColumn has nothing to add to it later.
        sqLiteDatabase.execSQL("create table if not exists "
                + tableName
                + " ("
                + BaseColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + MsgColumn.LEFT_ID
                + " INTEGER,"
                + MsgColumn.USER_ICON
                + " TEXT,"
                + MsgColumn.LEFT_NAME
                + " TEXT,"
                + MsgColumn.MSG_ID
                + " TEXT,"
                + MsgColumn.MSG_TYPE
                + " INTEGER,"
                + MsgColumn.MSG_TEXT
                + " TEXT,"
                + MsgColumn.MSG_TEASTPAPER_ID
                + " TEXT,"
                + MsgColumn.MSG_CLASS_ID
                + " TEXT,"
                + MsgColumn.MSG_CLASS_ICON
                + " TEXT,"
                + MsgColumn.MSG_NOTICE_ID
                + " TEXT,"
                + MsgColumn.MSG_NOTICE_TITLE
                + " TEXT,"
                + MsgColumn.MSG_TIME
                + " LONG,"
                + MsgColumn.MSG_AUDIO_LENGTH
                + " TEXT,"
                + MsgColumn.MSG_RECV_ID
                + " TEXT,"
                + MsgColumn.MSG_RECV_TYPE
                + " INTEGER,"
                + MsgColumn.MSG_TIME_HOMEWORK
                + " INTEGER,"
                + MsgColumn.MSG_NOTICE_TYPE
                + " INTEGER,"
                + MsgColumn.MSG_GROUP_NAME
                + " TEXT,"
                + MsgColumn.MSG_COURSE_TYPE
                + " Text,"
                + MsgColumn.MSG_COURSE_PRICE
                + " INTEGER,"
                + MsgColumn.MSG_COURSE_COUNT
                + " INTEGER,"
                + MsgColumn.MSG_TEST_TYPE
                + " INTEGER"
                + ")");
        sqLiteDatabase.close();
    }


    private void checkColumn(String tableName, String columnName, String type) {

        // Asks the helper whether the column exists and otherwise adds it with the given type
        // through ALTER TABLE. Rows already in the table hold NULL in the new column.
        if (!mImdbHelper.checkColumnExists(mDatabase, tableName, columnName)) {
            String sql = "alter table " + tableName + " add COLUMN " + columnName + " " + type;
            mDatabase.execSQL(sql);
        }
    }

}
