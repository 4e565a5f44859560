// Stand-in for Baidu search SDK's GeoCoder (Baidu's geocoding servers are not reachable): no address is known
// here, so a reverse geocode answers RESULT_NOT_FOUND, later on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        OnGetGeoCoderResultListener asked = listener;
        if (option.location == null || asked == null) {
            return false;
        }
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        return new Handler(Looper.getMainLooper()).post(() -> asked.onGetReverseGeoCodeResult(result));
    }
}
