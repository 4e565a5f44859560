/*
 * Reads on/off feature switches from the app's private preferences file; a switch counts as on
 * only when its stored string is exactly "1".
 */
package com.galsatix.gctc.util;

import android.content.Context;

/**
 * 功能开关配置文件（SharedPreferences 文件 "configuration"：开关编号 -> "1" 开启，其它为关闭）
 */
public class ConfigurationFileUtils {

    public static final String CONFIGURATION_FILE = "configuration";

    /**
     * 判断开关是否开启
     */
    public static boolean judgeSwitchStatus(Context context, String switchCode) {
        // A missing key yields the empty default, which never equals "1", so an unset switch reads
        // as off.
        return "1".equals(context.getSharedPreferences(CONFIGURATION_FILE, Context.MODE_PRIVATE).getString(switchCode, ""));
    }
}
