/*
 * Shows a message as a long Android toast through one static helper.
 */
package jst.com.paylibrary.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具
 */
public class T {

    public static void showLong(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
