/*
 * Reports whether a package is installed by asking the package manager for its application info.
 */
package com.galsatix.jsjklibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查应用是否已安装
 */
public class CheckApkExistUtils {

    public static boolean checkApkExist(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException means the package is not installed or not visible to this app.
            return false;
        }
    }
}
