/*
 * Static string helpers: a null-or-empty check and trimming a trailing ".0" from a double's text.
 */
package com.im.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 去掉小数末尾的0，例如 5.0 -> "5"，2.5 -> "2.5"
     */
    public static String cleanDecimalZero(double value) {
        String str = String.valueOf(value);
        // 5.0 gives "5", but 1e10 prints as "1.0E10", which keeps its text.
        return str.endsWith(".0") ? str.substring(0, str.length() - 2) : str;
    }
}
