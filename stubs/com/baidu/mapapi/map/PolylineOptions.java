// Stand-in for Baidu map SDK's PolylineOptions (the SDK is not served): what a Polyline is made from.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private final Polyline polyline = new Polyline();

    public PolylineOptions points(List<LatLng> points) {
        polyline.points = new ArrayList<>(points);
        return this;
    }

    public PolylineOptions width(int width) {
        polyline.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        polyline.color = color;
        return this;
    }

    public PolylineOptions dottedLine(boolean dotted) {
        polyline.dottedLine = dotted;
        return this;
    }

    public PolylineOptions customTextureList(List<BitmapDescriptor> textures) {
        polyline.customTextures = textures;
        return this;
    }

    /**
     * The stub stores this list, but its drawing never uses it.
     */
    public PolylineOptions textureIndex(List<Integer> index) {
        polyline.textureIndex = index;
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        polyline.zIndex = zIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (polyline.points == null || polyline.points.size() < 2) {
            throw new IllegalArgumentException("points count can not less than 2");
        }
        return polyline.copy();
    }
}
