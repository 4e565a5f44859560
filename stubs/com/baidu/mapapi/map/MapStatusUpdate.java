// Stand-in for Baidu map SDK's MapStatusUpdate (the SDK is not served): a change of the map status, applied
// by BaiduMap to its current status and view size.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    LatLng target;
    float zoom = Float.NaN;
    Point targetScreen;
    /** Fit these bounds into a box of fitWidth x fitHeight pixels. */
    LatLngBounds bounds;
    int fitWidth;
    int fitHeight;

    MapStatusUpdate() {
    }
}
