/*
 * Converts BD-09 coordinates back to GCJ-02 and opens route planning in two third-party map apps.
 * Each jump method builds a URI string: point() writes a TipBean's latitude, longitude and
 * URI-encoded name between the query labels it is given, and open() sends the result as a view
 * intent restricted to one app package.
 */
package com.galsatix.gctc.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galsatix.gctc.bean.LatLonPointBean;
import com.galsatix.gctc.bean.TipBean;
import com.galsatix.jsjklibrary.utils.CheckApkExistUtils;

/**
 * 坐标转换和第三方地图导航
 */
public class MapDecryptUtil {

    /**
     * 百度（BD-09）坐标转高德（GCJ-02）坐标
     */
    public static LatLonPointBean bd_decrypt(LatLonPointBean bd) {
        // Subtracts the fixed offsets that MapUtils.convertAmpToBaiduLoc adds, then removes the
        // radius and angle terms computed on the shifted point; the forward transform computed
        // those terms on the unshifted point, so the result is an approximate inverse.
        double x = bd.getLongitude() - 0.0065;
        double y = bd.getLatitude() - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * MapUtils.X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * MapUtils.X_PI);
        // Mirrors MapUtils: z·sin(theta) is the north component and z·cos(theta) the east one.
        return new LatLonPointBean(z * Math.sin(theta), z * Math.cos(theta));
    }

    /**
     * Delegates to CheckApkExistUtils, which asks the package manager whether the package is
     * installed.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        return CheckApkExistUtils.checkApkExist(context, packageName);
    }

    /**
     * 打开百度地图路线规划，mode：driving、walking、transit、riding
     */
    public static void jumpToBaiduMap(Context context, TipBean start, TipBean end, String mode) {
        // Each endpoint becomes latlng:LAT,LON|name:NAME; coord_type=bd09ll declares the points as
        // BD-09, and mode is inserted unencoded.
        String uri = "baidumap://map/direction?origin=" + point(start, "latlng:", ",", "|name:")
                + "&destination=" + point(end, "latlng:", ",", "|name:")
                + "&mode=" + mode + "&coord_type=bd09ll&src=" + context.getPackageName();
        open(context, uri, "com.baidu.BaiduMap");
    }

    /**
     * 打开高德地图路线规划，type：0驾车、1公交、2步行
     */
    public static void jumpToGaodeMap(Context context, TipBean start, TipBean end, int type) {
        // The endpoints go into slat/slon/sname and dlat/dlon/dname, and the route type is passed
        // as t; unlike the other URI, no coordinate type is declared.
        String uri = "amapuri://route/plan/?sourceApplication=" + context.getPackageName()
                + point(start, "&slat=", "&slon=", "&sname=")
                + point(end, "&dlat=", "&dlon=", "&dname=") + "&dev=0&t=" + type;
        open(context, uri, "com.autonavi.minimap");
    }

    /**
     * Concatenates label, value, label, value, label, encoded name; a null name becomes empty,
     * e.g. (22.5, 113.9, null) with the start labels gives "&slat=22.5&slon=113.9&sname=".
     */
    private static String point(TipBean tip, String lat, String lon, String name) {
        return lat + tip.getPoint().getLatitude() + lon + tip.getPoint().getLongitude()
                + name + Uri.encode(tip.getName() == null ? "" : tip.getName());
    }

    private static void open(Context context, String uri, String packageName) {
        // startActivity throws ActivityNotFoundException when nothing in that package handles the
        // URI; checkApkExist performs that lookup.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        // NEW_TASK lets the intent start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
