/*
 * Turns a millisecond timestamp into a display label: getTime gives a compact form, and
 * getDetailTime gives the same form with the clock time added. Both run the same ordered checks
 * from com.im.utils.TimeUtils: isToday (with isJust inside it), then isYesterday, isWeek and
 * isYear. The first check that holds picks either fixed text or a SimpleDateFormat pattern, which
 * formatTime applies in the default locale and time zone.
 */
package com.veldelin.simpleness.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	/***
     * @describe :获取缩略时间
     */
    public static String getTime(long createtime) {
        String time = "";


        // Zero or negative input means there is no time, so it yields an empty string rather than
        // a formatted epoch.
        if (createtime <= 0) {
            return "";
        }

        // Branch order decides the result: each later check only sees timestamps that every
        // earlier check rejected.
        if (com.im.utils.TimeUtils.isToday(createtime)) {//判断是否为今天

            if (com.im.utils.TimeUtils.isJust(createtime)) {
                return "刚刚";
            } else {
                Date date = new Date(createtime);
                // A new SimpleDateFormat is made on each call because instances hold mutable state
                // and are not thread-safe.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                time = format.format(date);
                return time;
            }

        } else if (com.im.utils.TimeUtils.isYesterday(createtime)) {//判断是否为昨天

            return "昨天";
        } else if (com.im.utils.TimeUtils.isWeek(createtime)) {//判断是否为本周
            time = formatTime(createtime, "E");
            return time;
        } else if (com.im.utils.TimeUtils.isYear(createtime)) {//判断是否为今年
            time = formatTime(createtime, "M月dd日");
            return time;
        } else {
            // Three y letters still print the full year; only exactly two y letters truncate it.
            time = formatTime(createtime, "yyy年M月d日");
            return time;
        }
    }

    /**
     * @describe :获取详细时间
     */
    public static String getDetailTime(long createtime) {
        String time = "";
        if (createtime <= 0) {
            return "";
        }

        if (com.im.utils.TimeUtils.isToday(createtime)) {

            if (com.im.utils.TimeUtils.isJust(createtime)) {
                return "刚刚";
            } else {
                Date date = new Date(createtime);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                time = format.format(date);
                return time;
            }

        } else if (com.im.utils.TimeUtils.isYesterday(createtime)) {

            String model = "HH:mm";
            // Unlike getTime, the yesterday case keeps the clock time after the 昨天 label and a
            // space.
            time = "昨天 " + formatTime(createtime, model);
            return time;

        } else if (com.im.utils.TimeUtils.isWeek(createtime)) {
            String model = "E HH:mm";
            time = formatTime(createtime, model);
            return time;
        } else if (com.im.utils.TimeUtils.isYear(createtime)) {

            String model = "M月dd日 HH:mm";
            time = formatTime(createtime, model);
            return time;

        } else {

            String model = "yyy年M月d日 HH:mm";
            time = formatTime(createtime, model);
            return time;
        }
    }

    /**
     * Uses the default locale and time zone, so the "E" pattern prints the weekday name in the
     * device language.
     */
    private static String formatTime(long createtime, String model) {
        Date date = new Date(createtime);
        SimpleDateFormat format = new SimpleDateFormat(model);
        String time = format.format(date);
        return time;
    }
	
}
