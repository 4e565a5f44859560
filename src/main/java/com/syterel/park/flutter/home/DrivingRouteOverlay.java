/*
 * Builds map overlay options for one driving route. setData stores the route line, and
 * getOverlayOptions, which overrides the OverlayManager hook, turns it into a start marker, a
 * terminal marker and one polyline through the way points of every step. Subclasses change the
 * look by overriding getCustomTexture, getLineColor, getStartMarker and getTerminalMarker.
 * Returning null from a marker getter leaves that marker out.
 */
package com.syterel.park.flutter.home;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用于显示一条驾车路线的 Overlay
 */
public class DrivingRouteOverlay extends OverlayManager {

    /**
     * Stays null until setData is called, and while it is null getOverlayOptions yields no
     * options.
     */
    private DrivingRouteLine mRouteLine = null;        // 路线数据

    /**
     * 构造函数
     *
     * @param baiduMap 该DrivingRouteoverlay引用的 BaiduMap 对象
     */
    public DrivingRouteOverlay(final BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(final DrivingRouteLine routeLine){
        this.mRouteLine = routeLine;
    }

    /**
     * 覆写此方法以改换路线的纹理
     * @return 返回路线纹理
     */
    public BitmapDescriptor getCustomTexture() {
        // A null texture makes the polyline fall back to a plain colour (see the colour choice in
        // getOverlayOptions).
        return null;
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        if (mRouteLine == null) {
            // Returns null, not an empty list, when no route has been set.
            return null;
        }

        final List<OverlayOptions> overlayOptionses = new ArrayList<>();

        // start
        if (mRouteLine.getStarting() != null && getStartMarker() != null) {
            final OverlayOptions option = new MarkerOptions()
                    .position(mRouteLine.getStarting().getLocation())
                    .icon(getStartMarker())
                    .zIndex(10);
            overlayOptionses.add(option);
        }

        // terminal
        if (mRouteLine.getTerminal() != null && getTerminalMarker() != null) {
            final OverlayOptions option = new MarkerOptions().position(mRouteLine.getTerminal().getLocation())
                    .icon(getTerminalMarker()).zIndex(10);
            overlayOptionses.add(option);
        }

        // step
        if (mRouteLine.getAllStep() != null && mRouteLine.getAllStep().size() > 0) {
            final List<DrivingRouteLine.DrivingStep> steps = mRouteLine.getAllStep();
            final int stepCount = steps.size();
            final List<LatLng> points = new ArrayList<>();
            // 相邻路段首尾重合，除最后一段外去掉每段的最后一个点
            for (int i = 0; i < stepCount; i++) {
                if (i == stepCount - 1) {
                    points.addAll(steps.get(i).getWayPoints());
                } else {
                    // Example: steps with 3, 4 and 2 points give 2 + 3 + 2 = 7 points. Every step
                    // before the last must have at least one point, because subList(0, size - 1)
                    // is taken of it.
                    points.addAll(steps.get(i).getWayPoints().subList(0, steps.get(i).getWayPoints().size() - 1));
                }
            }
            // Texture index 0 points at the only entry of customTextureList, so every segment uses
            // getCustomTexture.
            final List<Integer> index = Collections.singletonList(0);

            final BitmapDescriptor customTexture = getCustomTexture();
            final List<BitmapDescriptor> customTextureList = Collections.singletonList(customTexture);

            // Colour order: a non-zero getLineColor wins. Otherwise a set texture gets the fully
            // transparent argb(0, 0, 0, 0), so only the texture shows. Otherwise the default
            // argb(178, 0, 78, 255) is used. The subclasses in HomePageMapView return a texture
            // and keep the line colour at zero, so they take the transparent branch.
            final OverlayOptions option = new PolylineOptions()
                    .points(points)
                    .width(8)
                    .dottedLine(true)
                    .textureIndex(index)
                    .customTextureList(customTextureList)
                    .color(getLineColor() != 0x00000000 ? getLineColor() : customTexture != null ? Color.argb(0, 0, 0, 0) : Color.argb(178, 0, 78, 255))
                    .zIndex(0);
            overlayOptionses.add(option);
        }

        return overlayOptionses;
    }

    public int getLineColor() {
        // Zero means no custom colour.
        return 0x00000000;
    }

    /**
     * 覆写此方法以改变默认起点图标
     * @return 起点图标
     */
    public BitmapDescriptor getStartMarker() {
        return BitmapDescriptorFactory.fromAssetWithDpi("Icon_start.png");
    }

    /**
     * 覆写此方法以改变默认终点图标
     * @return 终点图标
     */
    public BitmapDescriptor getTerminalMarker() {
        return BitmapDescriptorFactory.fromAssetWithDpi("Icon_end.png");
    }

    @Override
    public final boolean onMarkerClick(final Marker marker) {
        // Returns false only when the clicked marker is one of the markers in mOverlayList and
        // carries extra info. Any other marker returns true. The start and terminal markers built
        // above carry no extra info.
        for (int i = 0; i < mOverlayList.size(); i++) {
            if (mOverlayList.get(i) instanceof Marker) {
                if (mOverlayList.get(i).equals(marker)) {
                    if (marker.getExtraInfo() != null) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onPolylineClick(final Polyline polyline) {
        return false;
    }
}
