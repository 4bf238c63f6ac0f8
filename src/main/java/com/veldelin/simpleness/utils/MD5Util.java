/*
 * Returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex characters, or an empty string
 * if hashing throws.
 */
package com.veldelin.simpleness.utils;

import java.security.MessageDigest;

/**
 * md5摘要，返回小写十六进制字符串
 *
 */
public class MD5Util {

	public static String getMD5(String val){
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] m = messageDigest.digest(val.getBytes("utf-8"));
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < m.length; i++) {
				int number = m[i] & 0xff;
				// Setting bit 0x100 forces three hex digits, so substring(1, 3) keeps a leading
				// zero: 0x0a gives "10a", then "0a".
				number |= 0x100;
				buf.append(Integer.toHexString(number).toLowerCase().substring(1, 3));
			}
			return buf.toString();
		} catch (Exception e) {
		}
		return "";
	}
}
