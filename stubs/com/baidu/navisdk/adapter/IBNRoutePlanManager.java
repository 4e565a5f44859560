// Stand-in for Baidu navigation SDK's IBNRoutePlanManager (the SDK is not served): plans the route to guide.
package com.baidu.navisdk.adapter;

import android.os.Bundle;
import android.os.Handler;

import java.util.List;

public interface IBNRoutePlanManager {
    /** Sends the handler 1000 (planning starts), then 8000 (ready to guide) or 1003 (failed). */
    void routePlanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle options, Handler handler);
}
