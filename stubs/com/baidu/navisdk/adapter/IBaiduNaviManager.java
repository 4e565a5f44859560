// Stand-in for Baidu navigation SDK's IBaiduNaviManager (the SDK is not served): the SDK's initialisation.
package com.baidu.navisdk.adapter;

import android.content.Context;

import com.baidu.navisdk.adapter.struct.BNaviInitConfig;

public interface IBaiduNaviManager {
    boolean isInited();

    void init(Context context, BNaviInitConfig config);

    interface INaviInitListener {
        void initStart();

        void initSuccess();

        void initFailed(int errCode);

        void onAuthResult(int status, String msg);
    }
}
