/*
 * Pattern checks on input strings; each method returns false for null and must match the whole
 * string.
 */
package com.veldelin.simpleness.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class VerifyUtils {

	/** 手机号：1开头的11位数字 */
	public static boolean isMobile(String value) {
		return value != null && Pattern.matches("^1\\d{10}$", value);
	}

	/** 邮编：6位数字 */
	public static boolean isPostcode(String value) {
		return value != null && Pattern.matches("^\\d{6}$", value);
	}

	/** QQ号：非0开头的5到11位数字 */
	public static boolean isQQ(String value) {
		return value != null && Pattern.matches("^[1-9]\\d{4,10}$", value);
	}

	/** 身份证号：15位数字，或17位数字加数字/X */
	public static boolean isIDNo(String value) {
		// Only the shape is checked: 15 digits, or 17 digits followed by a digit or X in either
		// case; the last character is not compared against the others.
		return value != null && Pattern.matches("^(\\d{15}|\\d{17}[\\dXx])$", value);
	}
}
