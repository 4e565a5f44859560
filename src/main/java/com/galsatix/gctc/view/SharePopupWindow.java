/*
 * Parses a JSON share payload into title, description and link, shows the first two in a
 * full-screen popup, and on send opens the system chooser with the title as subject and the
 * description plus link as text. Every click this class handles, whether send, cancel or the root
 * view, ends in dismiss, and the optional listener is told only after a send was started.
 * Construction does not display it; show() does.
 */
package com.galsatix.gctc.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsatix.gctc.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享弹窗：显示分享内容（JSON：title、desc、href），"分享"交给系统分享面板发出标题、描述和链接。
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private final Activity mActivity;

    /**
     * All three stay null if the JSON cannot be parsed; optString gives an empty string for a
     * missing key.
     */
    private String mTitle, mDesc, mHref;

    private OnPopupWindowShareListener mShareListener;

    /**
     * @param dismissOnDim 点击弹窗外的半透明区域是否关闭弹窗
     */
    public SharePopupWindow(Activity activity, Context context, String shareJson, boolean dismissOnDim) {
        super(View.inflate(context, R.layout.popup_share, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mActivity = activity;
        try {
            JSONObject share = new JSONObject(shareJson);
            mTitle = share.optString("title");
            mDesc = share.optString("desc");
            mHref = share.optString("href");
        } catch (JSONException e) {
            // A parse failure is only logged, and the popup still builds with empty title and
            // description text.
            e.printStackTrace();
        }
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tv_share_title)).setText(mTitle);
        ((TextView) view.findViewById(R.id.tv_share_desc)).setText(mDesc);
        view.findViewById(R.id.btn_share_send).setOnClickListener(this);
        view.findViewById(R.id.btn_share_cancel).setOnClickListener(this);
        if (dismissOnDim) {
            // When enabled, clicks that reach the full-screen root view close the popup through
            // onClick.
            view.setOnClickListener(this);
        }
    }

    public void setOnPopupWindowShareListener(OnPopupWindowShareListener listener) {
        mShareListener = listener;
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_share_send) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
            // A single space joins description and link, e.g. desc "Near gate" and href "h" give
            // "Near gate h".
            send.putExtra(Intent.EXTRA_TEXT, mDesc + " " + mHref);
            // createChooser always shows the picker, with the title as its heading, even when a
            // default share target exists.
            mActivity.startActivity(Intent.createChooser(send, mTitle));
            if (mShareListener != null) {
                mShareListener.onPopupWindowShare();
            }
        }
        dismiss();
    }

    public interface OnPopupWindowShareListener {
        void onPopupWindowShare();
    }
}
