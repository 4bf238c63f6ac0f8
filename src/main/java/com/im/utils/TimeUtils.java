/*
 * Tests whether an epoch-millisecond timestamp falls in the current year, month, week, yesterday
 * or today, or within the last five minutes. Each private helper resets the shared calendar to
 * now, moves it to one edge of a period and returns that instant, and the public checks compare
 * the timestamp with a lower and an upper edge. Because every helper overwrites the one calendar,
 * each result must be read before the next helper runs.
 */
package com.im.utils;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	/**
	 * Shared by all helpers and left at whatever the last helper set; the week helpers also leave
	 * its first day of the week at Monday.
	 */
	private static Calendar mCalendar = Calendar.getInstance();
	/**
	 * 86,400,000 ms, which is small enough that the int arithmetic does not overflow before
	 * widening to long.
	 */
	private static long mDayInMillis = 1000 * 60 * 60 * 24;

	private static void setDayStart() {
		mCalendar.set(Calendar.HOUR_OF_DAY, 0);
		mCalendar.set(Calendar.MINUTE, 0);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
	}

	private static void setDayEnd() {
		mCalendar.set(Calendar.HOUR_OF_DAY, 23);
		mCalendar.set(Calendar.MINUTE, 59);
		mCalendar.set(Calendar.SECOND, 59);
		mCalendar.set(Calendar.MILLISECOND, 999);
	}

	/**
	 * Builds today at 00:00:00 in the default time zone and steps back one fixed day, so today's
	 * midnight minus 86,400,000 ms gives yesterday's midnight.
	 */
	private static long getYesterdayMinTimeMillis() {
		final long currentTimeMillis = System.currentTimeMillis();
		mCalendar.setTime(new Date(currentTimeMillis));
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		mCalendar.set(year, month, day, 0, 0, 0);
		return mCalendar.getTimeInMillis() - mDayInMillis;
	}

	private static long getYesterdayMaxTimeMillis() {
		final long currentTimeMillis = System.currentTimeMillis();
		mCalendar.setTime(new Date(currentTimeMillis));
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		mCalendar.set(year, month, day, 23, 59, 59);
		return mCalendar.getTimeInMillis() - mDayInMillis;
	}

	private static long getWeekMinTimeMillis() {
		final long currentTimeMillis = System.currentTimeMillis();
		mCalendar.setTime(new Date(currentTimeMillis));
		// A Sunday is first moved back to Saturday so that it ends the week that began on the
		// preceding Monday instead of starting a new one.
		if (Calendar.SUNDAY == mCalendar.get(Calendar.DAY_OF_WEEK)) {
			mCalendar.add(Calendar.DAY_OF_MONTH, -1);
		}
		mCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		int day = mCalendar.get(Calendar.DAY_OF_WEEK);
		// Moves to the start of Monday. For Wednesday (4) the offset is 2 - 4
		// = -2.
		mCalendar.add(Calendar.DATE, mCalendar.getFirstDayOfWeek() - day);
		setDayStart();
		return mCalendar.getTimeInMillis();
	}

	private static long getWeekMaxTimeMillis() {
		final long currentTimeMillis = System.currentTimeMillis();
		mCalendar.setTime(new Date(currentTimeMillis));
		if (Calendar.SUNDAY == mCalendar.get(Calendar.DAY_OF_WEEK)) {
			mCalendar.add(Calendar.DAY_OF_MONTH, -1);
		}
		mCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		int day = mCalendar.get(Calendar.DAY_OF_WEEK);
		// Goes back to Monday and then six days on to Sunday: for Wednesday (4) the offset is 2 -
		// 4 + 6 = 4, and for a Sunday moved to Saturday (7) it is 2 - 7 + 6 = 1.
		mCalendar.add(Calendar.DATE, mCalendar.getFirstDayOfWeek() - day + 6);
		setDayEnd();
		return mCalendar.getTimeInMillis();
	}

	private static long getMouthMinTimeMillis() {
		final long currentTimeMillis = System.currentTimeMillis();
		mCalendar.setTime(new Date(currentTimeMillis));
		mCalendar.set(Calendar.DATE, 1);// 设置为1号,当前日期既为本月第一天
		setDayStart();
		return mCalendar.getTimeInMillis();
	}

	private static long getMouthMaxTimeMillis() {
		final long currentTimeMillis = System.currentTimeMillis();
		mCalendar.setTime(new Date(currentTimeMillis));
		// getActualMaximum follows the current month and year, giving 29 in a leap-year February.
		mCalendar.set(Calendar.DATE,
				mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		setDayEnd();
		return mCalendar.getTimeInMillis();
	}

	private static long getYearMinTimeMillis() {
		final long currentTimeMillis = System.currentTimeMillis();
		mCalendar.setTime(new Date(currentTimeMillis));
		mCalendar.set(Calendar.DAY_OF_YEAR, 1);
		setDayStart();
		return mCalendar.getTimeInMillis();
	}

	private static long getYearMaxTimeMillis() {
		final long currentTimeMillis = System.currentTimeMillis();
		mCalendar.setTime(new Date(currentTimeMillis));
		// The maximum is 366 in a leap year and 365 otherwise.
		mCalendar.set(Calendar.DAY_OF_YEAR,
				mCalendar.getActualMaximum(Calendar.DAY_OF_YEAR));
		setDayEnd();
		return mCalendar.getTimeInMillis();
	}

	public static boolean isYear(long time) {
		return time >= TimeUtils.getYearMinTimeMillis()
				&& time <= TimeUtils.getYearMaxTimeMillis();
	}

	public static boolean isMouth(long time) {
		return time >= TimeUtils.getMouthMinTimeMillis()
				&& time <= TimeUtils.getMouthMaxTimeMillis();
	}

	public static boolean isWeek(long time) {
		return time >= TimeUtils.getWeekMinTimeMillis()
				&& time <= TimeUtils.getWeekMaxTimeMillis();
	}

	public static boolean isYesterday(long time) {
		return time >= TimeUtils.getYesterdayMinTimeMillis()
				&& time <= TimeUtils.getYesterdayMaxTimeMillis();
	}

	public static boolean isToday(long time) {
		// Only a lower bound is checked, so any time at or after yesterday's 23:59:59 counts,
		// including times after the end of today.
		return time >= TimeUtils.getYesterdayMaxTimeMillis();
	}

	/**
	 * 超过五分钟不是刚刚
	 */
	public static boolean isJust(long time) {
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis > 0) {
			long elapsedSeconds = (currentTimeMillis - time) / 1000;
			// Integer division truncates, so 300,999 ms ago gives 300 seconds and still counts,
			// while a future time gives a negative value and returns false.
			if (elapsedSeconds >= 0 && elapsedSeconds <= 60 * 5) {
				return true;
			}
		}
		return false;
	}

}
