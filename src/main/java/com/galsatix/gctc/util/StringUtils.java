/*
 * Null-tolerant string checks plus two-digit zero padding for time fields.
 */
package com.galsatix.gctc.util;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 是否为空（null 或长度为 0）
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 两个字符串是否相等，两者都为 null 时相等
     */
    public static boolean isEquals(String actual, String expected) {
        return actual == null ? expected == null : actual.equals(expected);
    }

    /**
     * 时间数值补足两位，如 5 -> "05"
     */
    public static String dataLong(long c) {
        // Only 0 to 9 gain a leading zero; negatives and values of 10 or more are printed as they
        // are, e.g. -3 gives "-3" and 12 gives "12".
        return c >= 0 && c < 10 ? "0" + c : String.valueOf(c);
    }
}
