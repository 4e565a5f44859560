// Stand-in for Baidu navigation SDK's IBNRouteGuideManager (the SDK is not served): the turn-by-turn guide
// screen, which its activity drives through the activity's lifecycle.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public interface IBNRouteGuideManager {
    View onCreate(Activity activity, Bundle options);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy(boolean isQuitNavi);

    void onBackPressed(boolean isShowDialog, boolean isQuitNavi);

    void onConfigurationChanged(Configuration newConfig);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void setNaviListener(IBNaviListener listener);

    void forceQuitNaviWithoutDialog();

    void resetEndNodeInNavi(BNRoutePlanNode endNode);
}
