// Stand-in for Baidu map SDK's Projection (the SDK is not served): converts between map points and view
// pixels with a Web-Mercator projection of the map status (256 px world at zoom 0, times the screen density).
package com.baidu.mapapi.map;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Projection {
    private final LatLng target;
    private final Point targetScreen;
    private final double scale;

    Projection(MapStatus status, float density) {
        target = status.target;
        targetScreen = status.targetScreen;
        scale = 256 * density * Math.pow(2, status.zoom);
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    PointF toScreen(LatLng point) {
        return new PointF((float) (targetScreen.x + (worldX(point.longitude) - worldX(target.longitude)) * scale),
                (float) (targetScreen.y + (worldY(point.latitude) - worldY(target.latitude)) * scale));
    }

    /** The line through the points, on the screen. */
    Path toScreen(List<LatLng> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF point = toScreen(points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        return path;
    }

    public Point toScreenLocation(LatLng point) {
        PointF screen = toScreen(point);
        return new Point(Math.round(screen.x), Math.round(screen.y));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = worldX(target.longitude) + (point.x - targetScreen.x) / scale;
        double y = worldY(target.latitude) + (point.y - targetScreen.y) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    /** Pixels that a distance on the ground takes at a latitude. */
    float metersToPixels(double meters, double latitude) {
        return (float) (meters * scale / (2 * Math.PI * 6378137 * Math.cos(Math.toRadians(latitude))));
    }
}
