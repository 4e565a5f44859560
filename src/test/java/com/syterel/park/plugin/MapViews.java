package com.syterel.park.plugin;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.syterel.park.R;

import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;

/** The tests' hands and eyes on a platform view's map: taps, drags, and what it shows. */
final class MapViews {
    private MapViews() {
    }

    static HashMap<String, Object> place(double latitude, double longitude) {
        HashMap<String, Object> place = new HashMap<>();
        place.put("latitude", latitude);
        place.put("longitude", longitude);
        return place;
    }

    static HashMap<String, Object> list(HashMap<?, ?>... parks) {
        HashMap<String, Object> answer = new HashMap<>();
        answer.put("list", new ArrayList<>(List.of(parks)));
        return answer;
    }

    static View mapView(PlatformView view) {
        return view.getView().findViewById(R.id.bmapView);
    }

    /** The map of a map view (a TextureMapView, or the search-park page's MapView from SDK 33). */
    static BaiduMap map(PlatformView view) {
        View map = mapView(view);
        return ((MapView) map).getMap();
    }

    static List<Marker> markers(PlatformView view) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : map(view).getOverlays()) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    static Marker markerAt(PlatformView view, LatLng point) {
        for (Marker marker : markers(view)) {
            if (marker.getPosition().latitude == point.latitude && marker.getPosition().longitude == point.longitude) {
                return marker;
            }
        }
        return null;
    }

    /** A route as "point -> point ...". */
    static String line(List<LatLng> points) {
        StringBuilder line = new StringBuilder();
        for (LatLng point : points) {
            line.append(line.length() == 0 ? "" : " -> ").append(point.latitude).append(',').append(point.longitude);
        }
        return line.toString();
    }

    static List<String> routes(PlatformView view) {
        List<String> routes = new ArrayList<>();
        for (Overlay overlay : map(view).getOverlays()) {
            if (overlay instanceof Polyline) {
                routes.add(line(((Polyline) overlay).getPoints()));
            }
        }
        return routes;
    }

    /** A finger down at a pixel of the map view, moved by dy pixels, then up. */
    static void touch(PlatformView view, Point at, int dy) {
        press(view, at, dy);
        ShadowLooper.idleMainLooper();
    }

    /** The same touch, before the main looper runs what it sets off. */
    static void press(PlatformView view, Point at, int dy) {
        long now = SystemClock.uptimeMillis();
        View map = mapView(view);
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        if (dy != 0) {
            map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, at.x, at.y + dy, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, at.x, at.y + dy, 0));
    }

    /** A tap just above a map point, on the pin hung there. */
    static void tap(PlatformView view, LatLng point) {
        Point at = map(view).getProjection().toScreenLocation(point);
        touch(view, new Point(at.x, at.y - 6), 0);
    }
}
