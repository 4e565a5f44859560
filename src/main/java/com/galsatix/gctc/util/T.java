/*
 * Shows a long toast from a string resource id.
 */
package com.galsatix.gctc.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具
 */
public class T {

    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
