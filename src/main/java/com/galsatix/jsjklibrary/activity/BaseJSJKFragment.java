/*
 * Splits fragment view setup into two abstract steps. onCreateView stores the inflater and
 * container and calls initView, which must call setCustomView so that mContentView is non-null
 * when returned; onViewCreated then calls initData. Controls that use this fragment as click
 * listener land in onClick, which does nothing unless overridden.
 */
package com.galsatix.jsjklibrary.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment 基类：子类在 initView 中用 setCustomView 设置布局、用 findContentViewById 找控件，在 initData 中准备数据
 * （视图建好之后、onResume 之前）；控件的点击交给 onClick。
 */
public abstract class BaseJSJKFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only by setCustomView and returned as the fragment's view.
     */
    protected View mContentView;

    private LayoutInflater mInflater;

    private ViewGroup mContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;
        initView(savedInstanceState);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(savedInstanceState);
    }

    protected void setCustomView(int layoutResId) {
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // passing the container still applies the layout root's parameters.
        mContentView = mInflater.inflate(layoutResId, mContainer, false);
    }

    protected View findContentViewById(int id) {
        // Only valid after setCustomView has run.
        return mContentView.findViewById(id);
    }

    /**
     * 把 action 交给 Activity 的主线程；Fragment 已离开 Activity 时（如请求的回调晚到）没有可更新的界面，丢弃它。
     */
    protected void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    public void onClick(View v) {
    }
}
