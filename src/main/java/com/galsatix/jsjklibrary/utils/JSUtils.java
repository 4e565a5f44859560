/*
 * Masks the middle of phone numbers for display.
 */
package com.galsatix.jsjklibrary.utils;

/**
 * 通用工具
 */
public class JSUtils {

    /**
     * 手机号中间四位显示为 *，如 13812345678 -> 138****5678
     */
    public static String getDisplayPhoneNo(String phoneNo) {
        // null and strings shorter than seven characters come back unchanged; "1234567" becomes
        // "123****4567".
        if (phoneNo == null || phoneNo.length() < 7) {
            return phoneNo;
        }
        return phoneNo.substring(0, 3) + "****" + phoneNo.substring(phoneNo.length() - 4);
    }
}
