/*
 * Tells whether a string is an http or https address, using the platform's URLUtil.
 */
package com.galsatix.jsjklibrary.utils;

import android.webkit.URLUtil;

/**
 * 通用工具
 */
public class GeneralUtil {

    /**
     * 是否为网络地址（http:// 或 https://）
     */
    public static boolean isHttpUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }
}
