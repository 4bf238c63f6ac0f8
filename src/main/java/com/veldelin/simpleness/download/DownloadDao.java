/*
 * Stores and reads download records in two SQLite tables: course_info, one row per course, and
 * courseware_info, one row per courseware linked to its course through the item id column.
 * Full-row reads map select * results into DownloadTask or DownloadItem objects by column
 * position. So each table's column order must match the insert list in addCourseInfo or
 * addCoursewareInfo, after a leading column 0 that no read uses. The two batch inserts each run in
 * one transaction, while updates and deletes are single statements. Every method goes through the
 * one helper field set in the constructor, which closeDb closes.
 */
package com.veldelin.simpleness.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldelin.simpleness.db.DownloadDBHelper;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no state besides the helper reference, so every call reads the current database contents
 * rather than a cached copy.
 */
public class DownloadDao {
    private DownloadDBHelper dbHelper = null;

    public DownloadDao(Context context) {
        // No database is opened here; each method asks the helper for one when it runs.
        dbHelper = DownloadDBHelper.getInstance(context);
    }

    /**
     * 根据用户id、机构id获取课程信息
     *
     * @param accountid
     * @param orgid
     * @return
     */
    public ArrayList<DownloadTask> getCourseInfos(String accountid, String orgid) {
        ArrayList<DownloadTask> courseInfoList = new ArrayList<DownloadTask>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The account and org ids are bound as strings, and there is no ORDER BY, so list order is
        // whatever SQLite returns.
        Cursor cursor = db.rawQuery("select * from course_info where (id_account_tc=? and id_org_tc=?)",
                new String[]{accountid, orgid});
        // The count check only skips the loop; with zero rows moveToNext already returns false, so
        // an empty list comes back either way.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DownloadTask courseInfo = new DownloadTask();
                // Indexes 1 to 9 follow the insert list of addCourseInfo, so index 5 (item_id_tc)
                // becomes courseId and index 6 (course_id_tc) becomes realCourseId.
                courseInfo.setAccountid(cursor.getInt(1));
                courseInfo.setOrgid(cursor.getInt(2));
                courseInfo.setCourseTitle(cursor.getString(3));
                courseInfo.setCourseType(cursor.getString(4));
                courseInfo.setCourseId(cursor.getInt(5));
                courseInfo.setRealCourseId(cursor.getInt(6));
                courseInfo.setCoursePhotoPath(cursor.getString(7));
                courseInfo.setDownloadTime(cursor.getLong(8));
                // addCourseInfo writes isFree() ? 0 : 1, so 0 reads back as free and any other
                // value as not free.
                courseInfo.setFree(cursor.getInt(9) == 0 ? true : false);
                courseInfoList.add(courseInfo);
            }
        }
        cursor.close();
        return courseInfoList;
    }

    /**
     * 根据用户id和课程列表获取每个课程下的课件信息
     *
     * @param accountid
     * @param courseInfos
     * @return
     */
    public ArrayList<ArrayList<DownloadItem>> getCoursewareInfos(String accountid, ArrayList<DownloadTask> courseInfos) {
        ArrayList<DownloadItem> courseBean = null;
        ArrayList<ArrayList<DownloadItem>> list = new ArrayList<ArrayList<DownloadItem>>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // One query loads every courseware row of the account across all orgs; the split per
            // course happens in memory below.
            Cursor cursor = db.rawQuery("select * from courseware_info where id_account_tcc=?",
                    new String[]{accountid});
            // When the account has no courseware rows the outer list stays empty instead of
            // holding one empty list per course, so it is then not aligned with courseInfos.
            if (cursor.getCount() > 0) {

                // For each course the cursor is rewound and scanned in full, so the cost is
                // courses times rows: 3 courses and 10 rows mean 30 row visits. Element i of the
                // result holds the items of course i, an empty list when nothing matches, which
                // keeps both lists aligned.
                for (Iterator iterator = courseInfos.iterator(); iterator.hasNext(); ) {
                    DownloadTask courseInfoBean = (DownloadTask) iterator.next();
                    // The previous course's do-while left the cursor past the last row, so it must
                    // be rewound; the count above zero guarantees a first row, which is why the
                    // do-while may read before advancing.
                    cursor.moveToFirst();
                    courseBean = new ArrayList<DownloadItem>();
                    do {
                        // The course's courseId, read from item_id_tc, is matched against column
                        // 8, item_id_tcc; courseware whose item id matches no course in
                        // courseInfos is never returned.
                        if (courseInfoBean.getCourseId() == cursor.getInt(8)) {
                            DownloadItem bean = new DownloadItem();
                            // Indexes 1 to 16 follow the insert list of addCoursewareInfo shifted
                            // by one, since its comments count from 0; index 17 is uuid_tcc, which
                            // that insert never sets and updateUuid fills.
                            bean.setAccountid(cursor.getInt(1));
                            bean.setOrgid(cursor.getInt(2));
                            bean.setCoursewareId(cursor.getInt(3));
                            bean.setCoursewareTitle(cursor.getString(4));
                            bean.setCoursewareTotal(cursor.getLong(5));
                            bean.setDoneSize(cursor.getLong(6));
                            bean.setDownloadStatu(cursor.getInt(7));
                            bean.setCourseId(cursor.getInt(8));
                            bean.setFilePath(cursor.getString(9));
                            bean.setDownloadTime(cursor.getLong(10));
                            bean.setAuthorizeNumber(cursor.getInt(11));
                            bean.setCoursewareType(cursor.getInt(12));
                            // key_tcc is written as isEncrypt() ? 0 : 1, so 0 reads back as
                            // encrypted.
                            bean.setEncrypt(cursor.getInt(13) == 0 ? true : false);
                            bean.setErrorCode(cursor.getInt(14));
                            bean.setHaveSeenNumber(cursor.getInt(15));
                            bean.setSeeTime(cursor.getLong(16));
                            bean.setUuid(cursor.getString(17));
                            courseBean.add(bean);
                        }
                    } while (cursor.moveToNext());
                    list.add(courseBean);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据accountid获取所有的有授权次数的课件
     *
     * @param accountid
     * @return
     */
    public ArrayList<DownloadItem> getHaveAuthCoursewareList(String accountid) {
        ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
        DownloadItem item = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Keeps rows with status_tcc 4 and auth_number_tcc of 0 or more, so a courseware with 0
        // authorizations left is still included while a negative value excludes it.
        Cursor cursor = db.rawQuery("select * from courseware_info where " +
                        "(id_account_tcc=? and auth_number_tcc>=0 and status_tcc=4)",
                new String[]{accountid});
        // No count check is needed: on an empty result moveToNext returns false at once and the
        // list stays empty.
        while (cursor.moveToNext()) {
            item = new DownloadItem();
            item.setAccountid(cursor.getInt(1));
            item.setOrgid(cursor.getInt(2));
            item.setCoursewareId(cursor.getInt(3));
            item.setCoursewareTitle(cursor.getString(4));
            item.setCoursewareTotal(cursor.getLong(5));
            item.setDoneSize(cursor.getLong(6));
            item.setDownloadStatu(cursor.getInt(7));
            item.setCourseId(cursor.getInt(8));
            item.setFilePath(cursor.getString(9));
            item.setDownloadTime(cursor.getLong(10));
            item.setAuthorizeNumber(cursor.getInt(11));
            item.setCoursewareType(cursor.getInt(12));
            item.setEncrypt(cursor.getInt(13) == 0 ? true : false);
            item.setErrorCode(cursor.getInt(14));
            item.setHaveSeenNumber(cursor.getInt(15));
            item.setSeeTime(cursor.getLong(16));
            item.setUuid(cursor.getString(17));
            list.add(item);
        }
        cursor.close();
        return list;
    }

    /**
     * 获取某用户在某机构下的所有课件路径
     *
     * @param accountid
     * @param orgid
     * @return
     */
    public ArrayList<String> getCoursewarePath(String accountid, String orgid) {
        ArrayList<String> list = new ArrayList<String>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only file_path_tcc is selected, so index 0 is the path; there is one entry per matching
        // row, and a path shared by two rows appears twice.
        Cursor cursor = db.rawQuery("select file_path_tcc from courseware_info where (id_account_tcc=? and id_org_tcc=?)",
                new String[]{accountid, orgid});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        }
        cursor.close();
        return list;
    }

    /**
     * 根据某一状态获取某用户在某机构下的课件
     *
     * @param accountid
     * @param orgid
     * @return
     */
    public DownloadItem getCourseware(String accountid, String orgid, String status) {
        // The bean is created up front but returned only when a row matches; otherwise the method
        // returns null.
        DownloadItem bean = new DownloadItem();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // status is bound as a string; when several rows share that status only the first one the
        // cursor yields is mapped.
        Cursor cursor = db.rawQuery("select * from courseware_info where (id_account_tcc=? and id_org_tcc=? and status_tcc=?)",
                new String[]{accountid, orgid, status});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                bean.setAccountid(cursor.getInt(1));
                bean.setOrgid(cursor.getInt(2));
                bean.setCoursewareId(cursor.getInt(3));
                bean.setCoursewareTitle(cursor.getString(4));
                bean.setCoursewareTotal(cursor.getLong(5));
                bean.setDoneSize(cursor.getLong(6));
                bean.setDownloadStatu(cursor.getInt(7));
                bean.setCourseId(cursor.getInt(8));
                bean.setFilePath(cursor.getString(9));
                bean.setDownloadTime(cursor.getLong(10));
                bean.setAuthorizeNumber(cursor.getInt(11));
                bean.setCoursewareType(cursor.getInt(12));
                bean.setEncrypt(cursor.getInt(13) == 0 ? true : false);
                bean.setErrorCode(cursor.getInt(14));
                bean.setHaveSeenNumber(cursor.getInt(15));
                bean.setSeeTime(cursor.getLong(16));
                bean.setUuid(cursor.getString(17));
            }
            cursor.close();
            return bean;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * 根据用户ID和课件ID获取课件信息
     *
     * @param accountid
     * @param cwid
     * @return
     */
    public DownloadItem getDownLoadItem(String accountid, String cwid, String status) {
        DownloadItem bean = new DownloadItem();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // A courseware that exists but is in a different status gives null, exactly as a missing
        // row does.
        Cursor cursor = db.rawQuery("select * from courseware_info where (id_account_tcc=? and id_tc_tcc=? and status_tcc=?)",
                new String[]{accountid, cwid, status});
        if (cursor.getCount() > 0) {
            // Only the first row is mapped; any further rows matching the same three values are
            // ignored.
            cursor.moveToFirst();
            bean.setAccountid(cursor.getInt(1));
            bean.setOrgid(cursor.getInt(2));
            bean.setCoursewareId(cursor.getInt(3));
            bean.setCoursewareTitle(cursor.getString(4));
            bean.setCoursewareTotal(cursor.getLong(5));
            bean.setDoneSize(cursor.getLong(6));
            bean.setDownloadStatu(cursor.getInt(7));
            bean.setCourseId(cursor.getInt(8));
            bean.setFilePath(cursor.getString(9));
            bean.setDownloadTime(cursor.getLong(10));
            bean.setAuthorizeNumber(cursor.getInt(11));
            bean.setCoursewareType(cursor.getInt(12));
            bean.setEncrypt(cursor.getInt(13) == 0 ? true : false);
            bean.setErrorCode(cursor.getInt(14));
            bean.setHaveSeenNumber(cursor.getInt(15));
            bean.setSeeTime(cursor.getLong(16));
            bean.setUuid(cursor.getString(17));
        } else {
            bean = null;
        }
        cursor.close();
        return bean;
    }


    /**
     * 参，账号id,课件item_id
     * 返回 所有课件的id
     */
    public ArrayList<Integer> getCoursewareIdIncourseId(String aid, String itemid) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // itemid is compared to item_id_tcc, which addCoursewareInfo fills from getCourseId(), so
        // the course's courseId must be passed, not its realCourseId.
        Cursor cursor = db.rawQuery("select id_tc_tcc from courseware_info where (id_account_tcc=? and item_id_tcc=?)",
                new String[]{aid, itemid});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                list.add(cursor.getInt(0));
            }
        }
        cursor.close();
        return list;
    }

    /****
     * 根据courseId获取course的type
     */
    public String getCourseType(String aid, String couId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String type = null;
        // couId is matched against item_id_tc, the column filled from getCourseId(); type stays
        // null when no course row matches.
        Cursor cursor = db.rawQuery("select item_type_tc from course_info where " +
                        "(id_account_tc=? and item_id_tc=?)",
                new String[]{aid, couId});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst())
                type = cursor.getString(0);
        }
        cursor.close();
        return type;
    }

    /**
     * 获取uuid
     */
    public String getUuid(String accountid, String cwid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Starting from an empty string means a missing row returns an empty string, unlike
        // getCourseType, which returns null for a miss.
        String uuid = "";
        Cursor cursor = db.rawQuery("select uuid_tcc from courseware_info where (id_account_tcc=? and id_tc_tcc=?)",
                new String[]{accountid, cwid});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst())
                uuid = cursor.getString(0);
        }
        cursor.close();
        return uuid;
    }

    /***
     * 获取课件大小
     */
    public int getTotalSize(String accountid, String cwid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select total_tcc from courseware_info where (id_account_tcc=? and id_tc_tcc=?)",
                new String[]{accountid, cwid});
        // There is no count check here, so callers must only ask for a courseware that has a row;
        // with none, moveToFirst returns false and getInt has no row to read.
        cursor.moveToFirst();
        int total = cursor.getInt(0);
        cursor.close();
        return total;
    }

    /**
     * 判断一个course里是否有下载课件
     */
    public boolean hasCourseInDownload(String accountid, String itemid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int count = 0;
        // Only rows with status_tcc 0 count; a course whose courseware are all in other statuses
        // yields false.
        Cursor cursor = db.rawQuery("select count(*)  from courseware_info where " +
                        "(id_account_tcc=? and item_id_tcc=? and status_tcc=0)",
                new String[]{accountid, itemid});
        // count(*) returns a single row even when nothing matches; count stays 0 if that row
        // cannot be read.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * 统计某用户在某机构下处于某种状态的课件数量
     */
    public int hasCoursewareInStatus(String accountid, String orgid, String status) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int count = 0;
        // Returns the count itself, 0 when nothing matches, so a caller wanting yes or no compares
        // it with 0.
        Cursor cursor = db.rawQuery("select count(*)  from courseware_info where " +
                        "(id_account_tcc=? and id_org_tcc=? and status_tcc=?)",
                new String[]{accountid, orgid, status});
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 判断是否在course表中含有某一course
     */
    public boolean hasCoursewareAtCourse(String accountid, String itemid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int count = 0;
        // This looks in course_info, so it reports whether the course row exists, whatever
        // courseware rows remain for it.
        Cursor cursor = db.rawQuery("select count(*)  from course_info where " +
                        "(id_account_tc=? and item_id_tc=?)",
                new String[]{accountid, itemid});
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        if (count > 0) {
            return true;
        }
        return false;
    }

    /******
     * 把course信息存入数据库
     */
    public void addCourseInfo(List<DownloadTask> courses) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // setTransactionSuccessful is reached only when every insert succeeded, so one failing row
        // makes endTransaction roll back the whole batch; the exception is only printed and the
        // caller is not told.
        db.beginTransaction();
        try {
            for (DownloadTask course : courses) {
                // The nine values bind in list order, so getCourseId() goes to item_id_tc and
                // getRealCourseId() to course_id_tc; getCourseInfos relies on that order when it
                // reads columns 5 and 6.
                db.execSQL("insert into course_info(" +
                                "id_account_tc," +
                                " id_org_tc," +
                                " title_tc," +
                                " item_type_tc," +
                                " item_id_tc," +
                                " course_id_tc," +
                                " photo_path_tc," +
                                " download_time_tc, " +
                                "is_tc) values (?,?,?,?,?,?,?,?,?)",
                        new Object[]{course.getAccountid(), course.getOrgid(), course.getCourseTitle(), course.getCourseType(),
                                course.getCourseId(), course.getRealCourseId(), course.getCoursePhotoPath(), course.getDownloadTime(),
                                course.isFree() ? 0 : 1});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Running endTransaction in finally ends the transaction whether or not an insert
            // threw; without it the transaction would stay open on the connection.
            db.endTransaction();
            // The shared database stays open after each batch insert; closeDb closes it.
        }
    }

    /******
     * 把courseware信息存入数据库
     */
    public void addCoursewareInfo(List<DownloadItem> coursewares) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Same all-or-nothing transaction as addCourseInfo; an empty list commits an empty
        // transaction and changes nothing.
        db.beginTransaction();
        try {
            for (DownloadItem item : coursewares) {
                // Sixteen columns and sixteen placeholders bind in the order listed; uuid_tcc is
                // absent, so a new row gets no uuid from this insert.
                db.execSQL("insert into courseware_info(" +
                                "id_account_tcc," +//0
                                " id_org_tcc," +//1
                                " id_tc_tcc," +//2
                                " title_tcc," +//3
                                " total_tcc," +//4
                                " done_tcc," +//5
                                " status_tcc," +//6
                                " item_id_tcc," +//7
                                " file_path_tcc," +//8
                                " download_time_tcc," +//9
                                " auth_number_tcc," +//10
                                " type_tcc," +//11
                                " key_tcc," +//12
                                " error_tcc," +//13
                                " have_seen_number_tcc," +//14
                                " see_time_tcc" +//15
                                ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{item.getAccountid(), item.getOrgid(), item.getCoursewareId(), item.getCoursewareTitle(),
                                item.getCoursewareTotal(), item.getDoneSize(), item.getDownloadStatu(), item.getCourseId(),
                                item.getFilePath(), item.getDownloadTime(), item.getAuthorizeNumber(), item.getCoursewareType(),
                                item.isEncrypt() ? 0 : 1, item.getErrorCode(), item.getHaveSeenNumber(), item.getSeeTime()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    // 修改uuid
    public void updateUuid(String accountid, String cwid, String uuid) {
        // Every row matching account and courseware id is updated; with no match the statement
        // changes nothing and reports nothing.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.execSQL("update courseware_info set uuid_tcc=? where " +
                        "(id_account_tcc=? and id_tc_tcc=?)",
                new Object[]{uuid, accountid, cwid});
    }

    //修改total大小
    public void updateTotalSize(String accountid, String cwid, long total) {
        // Keyed only by account and courseware id, like the other single-column updates below, so
        // rows with that id in any org of the account all change.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.execSQL("update courseware_info set total_tcc=? where " +
                        "(id_account_tcc=? and id_tc_tcc=?)",
                new Object[]{total, accountid, cwid});
    }

    // 修改已完成大小
    public void updateDoneSize(String accountid, String cwid, long doneSize) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only done_tcc changes; status_tcc keeps its value, so reaching any size does not by
        // itself change the status.
        db.execSQL("update courseware_info set done_tcc=? where " +
                        "(id_account_tcc=? and id_tc_tcc=?)",
                new Object[]{doneSize, accountid, cwid});
    }

    // 修改课件状态
    public void updateStatus(String accountid, String cwid, int status) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Any int is stored as given; this method checks it against no set of allowed values.
        db.execSQL("update courseware_info set status_tcc=? where " +
                        "(id_account_tcc=? and id_tc_tcc=?)",
                new Object[]{status, accountid, cwid});
    }

    // 修改剩余授权次数
    public void updateTimesLeft(String accountid, String cwid, int timesLeft) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // getHaveAuthCoursewareList includes the row only while this value is 0 or more.
        db.execSQL("update courseware_info set auth_number_tcc=? where " +
                        "(id_account_tcc=? and id_tc_tcc=?)",
                new Object[]{timesLeft, accountid, cwid});
    }

    //改变已经有人在学习了的次数
    public void updateHaveSeenNumber(String aid, String cwId, int haveseeNumber) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Overwrites have_seen_number_tcc with the given value rather than adding to it.
        db.execSQL("update courseware_info set have_seen_number_tcc=? where " +
                        "(id_account_tcc=? and id_tc_tcc=?)",
                new Object[]{haveseeNumber, aid, cwId});
    }

    public void updateSeeTime(String aid, String cwId, long seeTime) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Overwrites see_time_tcc with the given long value; other columns are untouched.
        db.execSQL("update courseware_info set see_time_tcc=? where " +
                        "(id_account_tcc=? and id_tc_tcc=?)",
                new Object[]{seeTime, aid, cwId});
    }

    //改变错误码
    public void updateErrorCode(String aid, String cwId, int errorCode) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Overwrites error_tcc only; status_tcc is not changed along with it.
        db.execSQL("update courseware_info set error_tcc=? where " +
                        "(id_account_tcc=? and id_tc_tcc=?)",
                new Object[]{errorCode, aid, cwId});
    }

    // 修改所有等待状态和正在下载的的课件状态为停止
    public void updateAllStatus(String aid, String orgid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The parentheses make the account and org filter apply to both statuses; without them AND
        // binds tighter, and status 0 rows of every account would become 2. Rows in other
        // statuses, such as 4, are untouched.
        db.execSQL("update courseware_info set status_tcc = 2 where " +
                        "(status_tcc=0 or status_tcc=1) and id_account_tcc=? and id_org_tcc=?",
                new Object[]{aid, orgid});
    }

    /***
     * 参账号id 课件id
     * 删除此课件
     */
    public void deleteCourseware(String accountid, String cwid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Removes only the courseware row; its course_info row stays until deleteCourse runs, and
        // hasCoursewareInCourse tells whether any courseware of that course remains.
        db.execSQL("delete from courseware_info where " +
                        "(id_account_tcc=? and id_tc_tcc=?)",
                new Object[]{accountid, cwid});
    }

    /**
     * 参账号id 课件itemid
     * 判断本课件列表中是否还有所在course的课件
     */
    public boolean hasCoursewareInCourse(String accountid, String itemid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int count = 0;
        // Counts courseware of the course in any status, unlike hasCourseInDownload, which counts
        // only status 0.
        Cursor cursor = db.rawQuery("select count(*)  from courseware_info where " +
                        "(id_account_tcc=? and item_id_tcc=?)",
                new String[]{accountid, itemid});
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count > 0;
    }

    /**
     * 参账号id 课程itemid
     * 删除此课程
     */
    public void deleteCourse(String accountid, String itemid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Deletes course_info rows only; courseware rows with the same item id stay in
        // courseware_info.
        db.execSQL("delete from course_info where " +
                        "(id_account_tc=? and item_id_tc=?)",
                new Object[]{accountid, itemid});
    }

    /**
     * 参账号id 机构id
     * 删除所有的课件
     */
    public void deleteAllCourseware(String accountid, String orgId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Clears the account's courseware in one org; course rows go separately through
        // deleteAllCourse, and the two statements do not share a transaction.
        db.execSQL("delete from courseware_info where " +
                        "(id_account_tcc=? and id_org_tcc=?)",
                new Object[]{accountid, orgId});
    }

    /***
     * 参账号id 机构id
     * 删除所有的course
     */
    public void deleteAllCourse(String accountid, String orgId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Clears the account's course rows in one org; courseware rows are removed only by
        // deleteAllCourseware.
        db.execSQL("delete from course_info where " +
                        "(id_account_tc=? and id_org_tc=?)",
                new Object[]{accountid, orgId});
    }

    /**
     * 关闭数据库
     */
    public void closeDb() {
        // Closes the helper field set in the constructor; the other methods request a database
        // from the same helper on their next call.
        dbHelper.close();
    }
}
