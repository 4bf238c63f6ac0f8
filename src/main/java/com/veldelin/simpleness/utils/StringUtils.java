/*
 * Static helpers for blank checks, decimal formatting, splitting, HTML entity unescaping, date
 * parsing and joining search history.
 */
package com.veldelin.simpleness.utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean isEmpty(String str) {
		// trim strips characters up to the space character, so a string of only spaces or tabs
		// counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 去掉小数末尾的0，如 5.0 → "5"，2.50 → "2.5"
	 */
	public static String cleanDecimalZero(double value) {
		if (Double.isNaN(value)) {
			return "0";
		}
		// Going through String.valueOf uses the shortest decimal form, so 0.1 stays 0.1;
		// toPlainString avoids exponent form, so 100.0 gives "100" rather than "1E+2".
		return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
	}

	/**
	 * 按分隔符拆分，limit同String.split；null得到空数组
	 */
	public static String[] convertStrToArray(String str, String separator, int limit) {
		if (str == null) {
			return new String[0];
		}
		// separator is a regular expression, so characters such as . or | must be escaped.
		return str.split(separator, limit);
	}

	/**
	 * 把服务器返回文本中的HTML实体还原成字符
	 */
	public static String escapeSpecialHTML(String str) {
		if (str == null) {
			return "";
		}
		// &amp; is replaced last, so text such as &amp;lt; becomes &lt; rather than <.
		return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&nbsp;", " ").replace("&frasl;", "⁄")
				.replace("&amp;", "&");
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转毫秒，格式不对返回0
	 */
	public static long getDateLong(String date) {
		if (date == null) {
			return 0;
		}
		try {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe;
			// the time is read in the device's default time zone.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 搜索历史数组用 "-_-" 连成一个字符串保存
	 */
	public static String stringArrayToStringForSearchHistory(String[] strs) {
		StringBuilder builder = new StringBuilder();
		// An empty array gives an empty string, and a null element is appended as "null".
		for (int i = 0; i < strs.length; i++) {
			if (i > 0) {
				builder.append("-_-");
			}
			builder.append(strs[i]);
		}
		return builder.toString();
	}
}
