package com.syterel.park.flutter.home;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * 把一组 Overlay 作为整体加到地图上或从地图上移除; 子类由 getOverlayOptions 给出各 Overlay
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

    protected final BaiduMap mBaiduMap;

    /**
     * 已添加到地图上的 Overlay
     */
    protected final List<Overlay> mOverlayList = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        this.mBaiduMap = baiduMap;
    }

    /**
     * 要管理的 Overlay 的选项, 没有时为 null
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * 折线被点击时调用, 返回 true 表示已处理
     */
    public abstract boolean onPolylineClick(Polyline polyline);

    /**
     * 先移除已添加的, 再把 getOverlayOptions 的全部 Overlay 添加到地图上
     */
    public final void addToMap() {
        removeFromMap();
        final List<OverlayOptions> options = getOverlayOptions();
        if (options != null) {
            for (OverlayOptions option : options) {
                mOverlayList.add(mBaiduMap.addOverlay(option));
            }
        }
    }

    /**
     * 从地图上移除全部已添加的 Overlay
     */
    public final void removeFromMap() {
        mBaiduMap.removeOverLays(mOverlayList);
        mOverlayList.clear();
    }
}
