/*
 * Null-or-empty check for any CharSequence, using TextUtils.
 */
package com.galsatix.jsjklibrary.utils;

import android.text.TextUtils;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }
}
