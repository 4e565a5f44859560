/*
 * Converts a GCJ-02 point to BD-09 by adjusting its radius and angle in polar form and then adding
 * fixed offsets; MapDecryptUtil reuses X_PI for the reverse step.
 */
package com.galsatix.gctc.util;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图坐标工具
 */
public class MapUtils {

    static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 高德（GCJ-02）坐标转百度（BD-09）坐标
     */
    public static LatLng convertAmpToBaiduLoc(LatLng gcj) {
        double x = gcj.longitude;
        double y = gcj.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
