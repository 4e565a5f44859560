/*
 * Thin wrappers over android.util.Log; the Class overload uses the class's simple name as the tag.
 */
package com.galsatix.jsjklibrary.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class L {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
