/*
 * Turns one walking route into map overlay options: a start marker and an end marker, both at
 * zIndex 10, and one dotted polyline at zIndex 0 through the waypoints of every step, so the
 * markers draw above the line. setData must be called first, because with no route
 * getOverlayOptions returns null instead of a list. Icons, texture and line colour come from
 * overridable getters, and a marker getter returning null drops that marker. onMarkerClick checks
 * clicks against mOverlayList, inherited from OverlayManager.
 */
package com.syterel.park.flutter.home;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用于显示一条步行线路的overlay
 */
public class WalkingRouteOverlay extends OverlayManager {

    /**
     * Route last passed to setData; null until then.
     */
    private WalkingRouteLine mRouteLine = null;

    /**
     * 构造函数
     *
     * @param baiduMap 该步行线路结果要显示的地图对象
     */
    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(WalkingRouteLine walkingRouteLine) {
        mRouteLine = walkingRouteLine;
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        if (mRouteLine == null) {
            return null;
        }

        List<OverlayOptions> overlayOptionses = new ArrayList<>();

        // 起点图标
        if (mRouteLine.getStarting() != null && getStartMarker() != null) {
            overlayOptionses.add(
                    new MarkerOptions()
                            .position(mRouteLine.getStarting().getLocation())
                            .icon(getStartMarker())
                            .zIndex(10));
        }
        // 终点图标
        if (mRouteLine.getTerminal() != null && getTerminalMarker() != null) {
            overlayOptionses.add(
                    new MarkerOptions()
                            .position(mRouteLine.getTerminal().getLocation())
                            .icon(getTerminalMarker())
                            .zIndex(10));
        }

        if(mRouteLine.getAllStep() != null && mRouteLine.getAllStep().size() > 0){
            List<WalkingRouteLine.WalkingStep> steps = mRouteLine.getAllStep();
            int stepCount = steps.size();
            List<LatLng> latLngList = new ArrayList<>();
            // Steps are joined into one point list. Each step except the last drops its final
            // waypoint, and the last step keeps all of its points. For steps of 3, 4 and 2 points,
            // the list holds 2 + 3 + 2 = 7 points.
            for (int i = 0; i < stepCount; i++) {
                // 最后路程的最后一个点，要加进来，是目的地的点
                if (i == stepCount -1) {
                    latLngList.addAll(steps.get(i).getWayPoints());
                } else {
                    latLngList.addAll(steps.get(i).getWayPoints().subList(0, steps.get(i).getWayPoints().size()-1));
                }
            }
            // A line colour of 0 falls back to fully transparent when there is a custom texture, so
            // only the texture is visible on the dotted line, and to blue when there is none.
            overlayOptionses.add(
                    new PolylineOptions()
                            .points(latLngList)
                            .width(8)
                            .dottedLine(true)
                            .textureIndex(Collections.singletonList(0))
                            .customTextureList(Collections.singletonList(getCustomTexture()))
                            .color(getLineColor() != 0 ? getLineColor() : getCustomTexture() != null ? Color.argb(0, 0, 0, 0) : Color.argb(178, 0, 78, 255))
                            .zIndex(0)
            );
        }

        return overlayOptionses;
    }

    /**
     * 获取起点图标
     */
    public BitmapDescriptor getStartMarker() {
        // Loaded from the app assets on every call, so getOverlayOptions builds this descriptor
        // twice when the marker is shown.
        return BitmapDescriptorFactory.fromAssetWithDpi("Icon_start.png");
    }

    /**
     * 获取终点图标
     */
    public BitmapDescriptor getTerminalMarker() {
        return BitmapDescriptorFactory.fromAssetWithDpi("Icon_end.png");
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        // Returns false only for a click on a Marker held in mOverlayList that carries extra info;
        // every other click, including markers this overlay did not add, returns true.
        for (Overlay mMarker : mOverlayList) {
            if (mMarker instanceof Marker && mMarker.equals(marker)) {
                if (marker.getExtraInfo() != null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }


    /**
     * Default returns null, so the polyline's single texture entry is null unless a subclass
     * overrides this.
     */
    public BitmapDescriptor getCustomTexture() {
        return null;
    }

    public int getLineColor() {
        return 0;
    }
}
