/*
 * A dialog with a title, a message and up to two buttons, whose text and listeners are stored at
 * construction and applied in onCreate. The single-button constructor passes null negative text,
 * so only the positive button is bound, and an unbound button keeps the visibility the layout
 * gives it. Every bound button dismisses the dialog, then runs its listener if one is set.
 */
package com.syterel.park.baidu_nav;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syterel.park.R;

/**
 * 提示弹窗: 标题, 内容, 一个按钮; 或两个按钮(第一个在右, 第二个在左). 点击按钮先关闭弹窗, 再执行它的监听
 */
public class CustomDialog extends Dialog {
    private final String mTitle;
    private final String mMessage;
    private final String mPositiveText;
    private final String mNegativeText;
    private final View.OnClickListener mPositiveListener;
    private final View.OnClickListener mNegativeListener;

    /**
     * 单按钮
     */
    public CustomDialog(Context context, String title, String message, String buttonText, View.OnClickListener listener) {
        // The argument order differs from the two-button form: the listener comes after message
        // and the text comes last, both filling the positive slot.
        this(context, title, message, listener, null, buttonText, null);
    }

    /**
     * 双按钮: 右边按钮(positiveText)执行 positiveListener, 左边按钮(negativeText)执行 negativeListener
     */
    public CustomDialog(Context context, String title, String message, View.OnClickListener positiveListener,
                        View.OnClickListener negativeListener, String positiveText, String negativeText) {
        super(context);
        mTitle = title;
        mMessage = message;
        mPositiveText = positiveText;
        mNegativeText = negativeText;
        mPositiveListener = positiveListener;
        mNegativeListener = negativeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; a window rejects feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.navi_custom_dialog);
        ((TextView) findViewById(R.id.navi_dialog_title)).setText(mTitle);
        ((TextView) findViewById(R.id.navi_dialog_message)).setText(mMessage);
        bind(R.id.navi_dialog_positive, mPositiveText, mPositiveListener);
        // Null negative text is what marks the single-button case; a null negative listener alone
        // still shows the button.
        if (mNegativeText != null) {
            bind(R.id.navi_dialog_negative, mNegativeText, mNegativeListener);
        }
    }

    private void bind(int id, String text, View.OnClickListener listener) {
        Button button = findViewById(id);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Dismissal happens even without a listener, so every bound button closes the dialog.
        button.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }
}
