// Stand-in for Baidu search SDK's OnGetGeoCoderResultListener (Baidu's geocoding servers are not reachable).
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
