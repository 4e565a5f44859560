// Stand-in for Baidu navigation SDK's IBNaviListener (the SDK is not served): the guide's reports.
package com.baidu.navisdk.adapter;

public interface IBNaviListener {
    void onRemainInfoUpdate(int remainDistance, int remainTime);

    void onNaviGuideEnd();
}
