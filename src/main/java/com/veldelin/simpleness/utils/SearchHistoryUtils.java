/*
 * Keeps three per-account recent-search lists: general, course classification and vip. Each lives
 * in its own SharedPreferences file named from the account id plus "history", "class_history" or
 * "vip_history", under the key "search_history". A list is written through
 * StringUtils.stringArrayToStringForSearchHistory and read back by splitting on "-_-", newest
 * first. Saving ignores a term already present, grows the list up to a cap, then drops the oldest.
 * Clearing wipes the whole file.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 保存和获取 搜索历史的工具类
 */
public class SearchHistoryUtils {
    /**
     * 将搜索历史存入SharedPreferences中
     */
    public static void saveSearchHistoryToSP(Context context, String query, String accountid) {
        SharedPreferences sp = context.getSharedPreferences(accountid + "history", Context.MODE_PRIVATE);
        // null here means nothing has been saved yet, or the file was cleared.
        String tvSearchHistory = sp.getString("search_history", null);
        Editor editor = sp.edit();
        if (tvSearchHistory != null) {
            String[] strings = tvSearchHistory.split("-_-");
            // When the term is already present nothing is written, so an existing term keeps its
            // old position rather than moving to the front.
            boolean contains = ArrayUtils.contains(strings, query);
            if (!contains) {
                int length = strings.length;
                // Below the cap of 10, the list is copied one slot to the right and the new term
                // goes at index 0. Example: ["b","a"] plus "c" gives ["c","b","a"].
                if (length < 10) {
                    String[] strs = new String[length + 1];
                    System.arraycopy(strings, 0, strs, 1, strings.length);
                    strs[0] = query;
                    String stringArrayToString = StringUtils.stringArrayToStringForSearchHistory(strs);
                    editor.putString("search_history", stringArrayToString);
                    // commit writes synchronously before returning; its boolean result is ignored.
                    editor.commit();
                } else {
                    // At the cap, entries shift right in place, dropping the last, and the term
                    // takes index 0. The length stays the same. Example: ten entries x1..x10 plus
                    // "n" give n, x1..x9.
                    for (int i = strings.length - 1; i >= 0; i--) {
                        if (i >= 1) {
                            strings[i] = strings[i - 1];
                        }
                    }
                    strings[0] = query;
                    String stringArrayToString = StringUtils.stringArrayToStringForSearchHistory(strings);
                    editor.putString("search_history", stringArrayToString);
                    editor.commit();
                }
            }
        } else {
            // The first save stores the bare term, which a later split returns as a one-element
            // array.
            editor.putString("search_history", query);
            editor.commit();
        }
    }

    /**
     * 将搜索历史存入SharedPreferences中(课程分类筛选搜索关键词)
     */
    public static void saveClassSearchHistoryToSP(Context context, String query, String accountid) {
        // Follows the same algorithm as saveSearchHistoryToSP, but uses the class_history file and
        // a cap of 15.
        SharedPreferences sp = context.getSharedPreferences(accountid + "class_history", Context.MODE_PRIVATE);
        String tvSearchHistory = sp.getString("search_history", null);
        Editor editor = sp.edit();
        if (tvSearchHistory != null) {
            String[] strings = tvSearchHistory.split("-_-");
            boolean contains = ArrayUtils.contains(strings, query);
            if (!contains) {
                int length = strings.length;
                // Cap is 15 here, against 10 for the general and vip lists.
                if (length < 15) {
                    String[] strs = new String[length + 1];
                    System.arraycopy(strings, 0, strs, 1, strings.length);
                    strs[0] = query;
                    String stringArrayToString = StringUtils.stringArrayToStringForSearchHistory(strs);
                    editor.putString("search_history", stringArrayToString);
                    editor.commit();
                } else {
                    for (int i = strings.length - 1; i >= 0; i--) {
                        if (i >= 1) {
                            strings[i] = strings[i - 1];
                        }
                    }
                    strings[0] = query;
                    String stringArrayToString = StringUtils.stringArrayToStringForSearchHistory(strings);
                    editor.putString("search_history", stringArrayToString);
                    editor.commit();
                }
            }
        } else {
            editor.putString("search_history", query);
            editor.commit();
        }
    }

    /**
     * 将搜索历史存入SharedPreferences中(vip搜索关键词)
     */
    public static void saveVipSearchHistoryToSP(Context context, String query, String accountid) {
        // Follows the same algorithm with the vip_history file and a cap of 10.
        SharedPreferences sp = context.getSharedPreferences(accountid + "vip_history", Context.MODE_PRIVATE);
        String tvSearchHistory = sp.getString("search_history", null);
        Editor editor = sp.edit();
        if (tvSearchHistory != null) {
            String[] strings = tvSearchHistory.split("-_-");
            boolean contains = ArrayUtils.contains(strings, query);
            if (!contains) {
                int length = strings.length;
                if (length < 10) {
                    String[] strs = new String[length + 1];
                    System.arraycopy(strings, 0, strs, 1, strings.length);
                    strs[0] = query;
                    String stringArrayToString = StringUtils.stringArrayToStringForSearchHistory(strs);
                    editor.putString("search_history", stringArrayToString);
                    editor.commit();
                } else {
                    for (int i = strings.length - 1; i >= 0; i--) {
                        if (i >= 1) {
                            strings[i] = strings[i - 1];
                        }
                    }
                    strings[0] = query;
                    String stringArrayToString = StringUtils.stringArrayToStringForSearchHistory(strings);
                    editor.putString("search_history", stringArrayToString);
                    editor.commit();
                }
            }
        } else {
            editor.putString("search_history", query);
            editor.commit();
        }
    }

    /**
     * 从SharedPreferences中获取搜索历史
     */
    public static String[] getSearchHistoryFromSP(Context context, String accountid) {
        // Returns null when nothing is stored, so callers must handle null. Otherwise entries come
        // newest first.
        SharedPreferences sp = context.getSharedPreferences(accountid + "history", Context.MODE_PRIVATE);
        String tvSearchHistory = sp.getString("search_history", null);
        if (tvSearchHistory != null) {
            return tvSearchHistory.split("-_-");
        }
        return null;
    }

    /**
     * 从SharedPreferences中获取搜索历史(课程分类)
     */
    public static String[] getSearchClassHistoryFromSP(Context context, String accountid) {
        // Reads the class_history file; returns null when it is empty.
        SharedPreferences sp = context.getSharedPreferences(accountid + "class_history", Context.MODE_PRIVATE);
        String tvSearchHistory = sp.getString("search_history", null);
        if (tvSearchHistory != null) {
            return tvSearchHistory.split("-_-");
        }
        return null;
    }

    /**
     * 从SharedPreferences中获取搜索历史(vip)
     */
    public static String[] getSearchVipHistoryFromSP(Context context, String accountid) {
        // Reads the vip_history file; returns null when it is empty.
        SharedPreferences sp = context.getSharedPreferences(accountid + "vip_history", Context.MODE_PRIVATE);
        String tvSearchHistory = sp.getString("search_history", null);
        if (tvSearchHistory != null) {
            return tvSearchHistory.split("-_-");
        }
        return null;
    }

    //清空历史纪录的方法
    public static void clearSearchHistoryFromSP(Context context, String accountid) {
        SharedPreferences sp = context.getSharedPreferences(accountid + "history", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // clear removes every key in this account's history file, not only search_history.
        editor.clear().commit();
    }

    //清空历史纪录的方法(课程分类筛选关键词)
    public static void clearSearchClassHistoryFromSP(Context context, String accountid) {
        SharedPreferences sp = context.getSharedPreferences(accountid + "class_history", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Wipes the class_history file only; the other two lists are untouched.
        editor.clear().commit();
    }

    //清空历史纪录的方法(vip 搜索关键词)
    public static void clearSearchVipHistoryFromSP(Context context, String accountid) {
        SharedPreferences sp = context.getSharedPreferences(accountid + "vip_history", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Wipes the vip_history file only.
        editor.clear().commit();
    }
}
