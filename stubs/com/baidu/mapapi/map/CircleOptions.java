// Stand-in for Baidu map SDK's CircleOptions (the SDK is not served): what a Circle is made from.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
    private final Circle circle = new Circle();

    public CircleOptions center(LatLng center) {
        circle.center = center;
        return this;
    }

    public CircleOptions radius(int meters) {
        circle.radius = meters;
        return this;
    }

    public CircleOptions fillColor(int color) {
        circle.fillColor = color;
        return this;
    }

    public CircleOptions zIndex(int zIndex) {
        circle.zIndex = zIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (circle.center == null) {
            throw new IllegalArgumentException("circle center can not be null");
        }
        return circle.copy();
    }
}
