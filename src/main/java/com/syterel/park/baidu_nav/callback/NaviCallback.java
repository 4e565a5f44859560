/*
 * Receives the NaviManager instance once the navigation engine is ready.
 */
package com.syterel.park.baidu_nav.callback;

import com.syterel.park.baidu_nav.NaviManager;

public interface NaviCallback {
    void result(NaviManager instance);//初始化回调
}
