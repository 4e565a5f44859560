// Stand-in for Baidu map SDK's MapStatus (the SDK is not served): what the map shows, the target point at
// the targetScreen pixel (the view's centre unless set), the zoom level, and winRound, the view's bounds.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final Point targetScreen;
    public final WinRound winRound;

    MapStatus(LatLng target, float zoom, Point targetScreen, WinRound winRound) {
        this.target = target;
        this.zoom = zoom;
        this.targetScreen = targetScreen;
        this.winRound = winRound;
    }

    /** Builds a status; what is not set keeps the map's current value when the status is applied. */
    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;
        private Point targetScreen;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder targetScreen(Point targetScreen) {
            this.targetScreen = targetScreen;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, targetScreen, null);
        }
    }
}
