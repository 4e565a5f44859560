// Stand-in for Baidu map SDK's PolygonOptions (the SDK is not served): what a Polygon is made from.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions extends OverlayOptions {
    private final Polygon polygon = new Polygon();

    public PolygonOptions points(List<LatLng> points) {
        polygon.points = new ArrayList<>(points);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        polygon.fillColor = color;
        return this;
    }

    public PolygonOptions stroke(Stroke stroke) {
        polygon.stroke = stroke;
        return this;
    }

    public PolygonOptions zIndex(int zIndex) {
        polygon.zIndex = zIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (polygon.points == null || polygon.points.size() < 3) {
            throw new IllegalArgumentException("polygon's points count can not less than three");
        }
        return polygon.copy();
    }
}
