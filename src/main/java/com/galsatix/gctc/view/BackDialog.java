/*
 * A dialog that hands the back key to a registered listener: while one is set, back presses go
 * only to the listener. Without a listener, default handling applies.
 */
package com.galsatix.gctc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * 返回键交给监听处理的对话框
 */
public class BackDialog extends Dialog {

    private DialogOnKeyDownListener mDialogOnKeyDownListener;

    public BackDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setDialogOnKeyDownListener(DialogOnKeyDownListener listener) {
        mDialogOnKeyDownListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mDialogOnKeyDownListener != null) {
            mDialogOnKeyDownListener.onKeyDownListener(keyCode, event);
            // Returning true consumes the event, so the default back handling, which would cancel
            // the dialog, is skipped.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface DialogOnKeyDownListener {
        void onKeyDownListener(int keyCode, KeyEvent event);
    }
}
