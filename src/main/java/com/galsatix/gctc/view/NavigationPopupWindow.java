/*
 * A focusable, full-width popup with two navigation choices and a cancel button, shown at the
 * bottom of the activity's window as soon as it is constructed. All three buttons go to onClick,
 * which only forwards the clicked view, so the listener tells them apart by view id; nothing here
 * dismisses the popup on a click.
 */
package com.galsatix.gctc.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galsatix.gctc.R;

/**
 * 选择导航方式的底部弹窗（百度地图、高德地图、取消），创建后即显示在页面底部
 */
public class NavigationPopupWindow extends PopupWindow implements View.OnClickListener {

    private OnItemClickListener mOnItemClickListener;

    public NavigationPopupWindow(Activity activity) {
        super(View.inflate(activity, R.layout.popup_navigation, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.tv_open_baidu_navigation).setOnClickListener(this);
        view.findViewById(R.id.tv_open_gaode_navigation).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        // A non-null background is what lets an outside touch dismiss the popup; transparency
        // keeps that background invisible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Because the popup is shown inside the constructor, setOnItemClickListener can only run
        // once it is already visible, and clicks before then are ignored.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.setOnItemClick(v);
        }
    }

    public interface OnItemClickListener {
        void setOnItemClick(View view);
    }
}
