// Stand-in for Baidu map SDK's BaiduMapNavigation (the SDK is not served): hands the navigation to the
// Baidu map app through its driving-direction URI; throws when no installed app takes it.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {
    public static boolean openBaiduMapNavi(NaviParaOption option, Context context) {
        if (option == null || option.endPoint == null || context == null) {
            throw new IllegalArgumentException("para or context can not be null.");
        }
        Uri.Builder uri = Uri.parse("baidumap://map/direction").buildUpon()
                .appendQueryParameter("destination", "latlng:" + option.endPoint.latitude + ","
                        + option.endPoint.longitude + "|name:" + option.endName)
                .appendQueryParameter("mode", "driving");
        if (option.startPoint != null) {
            uri.appendQueryParameter("origin", "latlng:" + option.startPoint.latitude + ","
                    + option.startPoint.longitude + "|name:" + option.startName);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        intent.setPackage("com.baidu.BaiduMap");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new BaiduMapAppNotSupportNaviException("BaiduMap app is not installed.");
        }
        context.startActivity(intent);
        return true;
    }
}
