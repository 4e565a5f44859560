// Stand-in for Baidu map SDK's Overlay (the SDK is not served): something drawn on a BaiduMap, with its
// z-index and extra-info Bundle.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;

public abstract class Overlay implements Cloneable {
    BaiduMap map;
    int zIndex;
    Bundle extraInfo;

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
        invalidate();
    }

    public void remove() {
        if (map != null) {
            map.remove(this);
        }
    }

    void invalidate() {
        if (map != null) {
            map.getView().invalidate();
        }
    }

    /** A new overlay like this one (what an OverlayOptions makes each time it is added). */
    @SuppressWarnings("unchecked")
    <T extends Overlay> T copy() {
        try {
            return (T) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Called once the overlay is on a map. */
    void attached() {
    }

    abstract void draw(Canvas canvas, Projection projection, Paint paint);
}
