// Stand-in for Baidu map SDK's BaiduMap (the SDK is not served; the map renderer is not rebuilt): the map of a
// MapView or TextureMapView. It keeps the map status and the overlays, draws them on a plain background, and
// calls its listeners as the SDK does: loaded once the view is first laid out; status change start (reason
// REASON_GESTURE for a drag), change and finish; a tap reaches the marker under it, else the map click.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the map's status (target, zoom, target pixel) and its overlays for the view that owns it,
 * paints them onto a plain background, and turns that view's touches into drags and taps. A status
 * change from code or from a drag reports start, change and finish to the status listener, if one
 * is set. A tap goes to the topmost clickable marker under it, else to the double-click or the
 * click listener.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final View view;
    private final List<Overlay> overlays = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private float minZoom = 4;
    private float maxZoom = 21;
    private Point targetScreen;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private boolean loaded;
    private boolean rendered;
    private float downX, downY, lastX, lastY;
    private boolean dragging;
    private long lastTapTime;
    private OnMapLoadedCallback loadedCallback;
    private OnMapRenderCallback renderCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapDoubleClickListener doubleClickListener;
    private OnMapTouchListener touchListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(View view) {
        this.view = view;
    }

    View getView() {
        return view;
    }

    public MapStatus getMapStatus() {
        WinRound winRound = new WinRound();
        winRound.right = view.getWidth();
        winRound.bottom = view.getHeight();
        Point screen = targetScreen != null ? targetScreen : new Point(view.getWidth() / 2, view.getHeight() / 2);
        return new MapStatus(target, zoom, screen, winRound);
    }

    public Projection getProjection() {
        return new Projection(getMapStatus(), view.getResources().getDisplayMetrics().density);
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
    }

    /**
     * This stub applies the change at once, just like setMapStatus, and the listener gets start,
     * change and finish in a single call; the SDK instead moves the map over an animation.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
    }

    private void changeStatus(MapStatusUpdate update, int reason) {
        OnMapStatusChangeListener listener = statusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeStart(getMapStatus());
            listener.onMapStatusChangeStart(getMapStatus(), reason);
        }
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            double width = Math.abs(Projection.worldX(update.bounds.northeast.longitude) - Projection.worldX(update.bounds.southwest.longitude));
            double height = Math.abs(Projection.worldY(update.bounds.northeast.latitude) - Projection.worldY(update.bounds.southwest.latitude));
            if (update.fitWidth > 0 && update.fitHeight > 0) {
                double unit = 256 * view.getResources().getDisplayMetrics().density;
                zoom = clampZoom(Math.min(log2(update.fitWidth / (unit * width)), log2(update.fitHeight / (unit * height))));
            }
        }
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = clampZoom(update.zoom);
        }
        if (update.targetScreen != null) {
            targetScreen = update.targetScreen;
        }
        view.invalidate();
        if (listener != null) {
            listener.onMapStatusChange(getMapStatus());
            listener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private float clampZoom(double value) {
        return (float) Math.max(minZoom, Math.min(maxZoom, value));
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        zoom = clampZoom(zoom);
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlay.attached();
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        for (OverlayOptions option : options) {
            added.add(addOverlay(option));
        }
        return added;
    }

    public void removeOverLays(List<Overlay> list) {
        for (Overlay overlay : new ArrayList<>(list)) {
            overlay.remove();
        }
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
        view.invalidate();
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        view.invalidate();
    }

    /** The overlays on the map, in the order they were added (what the renderer shows, for a start or a test). */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapRenderCallbadk(OnMapRenderCallback callback) {
        renderCallback = callback;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /** The view has been laid out: the map is loaded once it has a size. */
    void laidOut() {
        if (!loaded && view.getWidth() > 0 && view.getHeight() > 0) {
            loaded = true;
            view.post(() -> {
                if (loadedCallback != null) {
                    loadedCallback.onMapLoaded();
                }
            });
        }
    }

    /**
     * The SDK's map draws map tiles; this stub paints only a background colour, a street grid tied
     * to latitude and longitude zero, the overlays in z-index order and the location dot.
     */
    void draw(Canvas canvas) {
        canvas.drawColor(mapType == MAP_TYPE_NORMAL ? 0xFFF1EEE8 : 0xFF2B3A2B);
        Projection projection = getProjection();
        // Streets: a grid fixed to the ground, so that a drag moves it.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.WHITE);
        int step = 160;
        PointF origin = projection.toScreen(new LatLng(0, 0));
        for (float x = origin.x % step; x < view.getWidth(); x += step) {
            canvas.drawLine(x < 0 ? x + step : x, 0, x < 0 ? x + step : x, view.getHeight(), paint);
        }
        for (float y = origin.y % step; y < view.getHeight(); y += step) {
            canvas.drawLine(0, y < 0 ? y + step : y, view.getWidth(), y < 0 ? y + step : y, paint);
        }
        List<Overlay> sorted = new ArrayList<>(overlays);
        sorted.sort(Comparator.comparingInt(overlay -> overlay.zIndex));
        for (Overlay overlay : sorted) {
            overlay.draw(canvas, projection, new Paint(Paint.ANTI_ALIAS_FLAG)); // each with its own colour and opacity
        }
        if (myLocationEnabled && myLocationData != null) {
            PointF point = projection.toScreen(new LatLng(myLocationData.latitude, myLocationData.longitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x302080FF);
            canvas.drawCircle(point.x, point.y, projection.metersToPixels(myLocationData.accuracy, myLocationData.latitude), paint);
            paint.setColor(0xFF2080FF);
            canvas.drawCircle(point.x, point.y, 12, paint);
        }
        if (!rendered && loaded) {
            rendered = true;
            if (renderCallback != null) {
                view.post(renderCallback::onMapRenderFinished);
            }
        }
    }

    /**
     * This stub follows only one finger. Unlike the SDK's map, pinch and two-finger gestures
     * neither zoom nor rotate here, so zoom changes only through setMapStatus, animateMapStatus or
     * setMaxAndMinZoomLevel.
     */
    boolean onTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    if (statusChangeListener != null) {
                        statusChangeListener.onMapStatusChangeStart(getMapStatus());
                        statusChangeListener.onMapStatusChangeStart(getMapStatus(), OnMapStatusChangeListener.REASON_GESTURE);
                    }
                }
                if (dragging) {
                    // The ground under the finger follows it: the target moves the other way.
                    Point screen = getMapStatus().targetScreen;
                    target = getProjection().fromScreenLocation(new Point(Math.round(screen.x - (x - lastX)), Math.round(screen.y - (y - lastY))));
                    lastX = x;
                    lastY = y;
                    view.invalidate();
                    if (statusChangeListener != null) {
                        statusChangeListener.onMapStatusChange(getMapStatus());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (statusChangeListener != null) {
                        statusChangeListener.onMapStatusChangeFinish(getMapStatus());
                    }
                } else {
                    tap(x, y, event.getEventTime());
                }
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void tap(float x, float y, long time) {
        Projection projection = getProjection();
        // Drawn in z-index order (the later added on top of an equal one): the topmost marker under the tap wins.
        List<Overlay> sorted = new ArrayList<>(overlays);
        sorted.sort(Comparator.comparingInt(overlay -> overlay.zIndex));
        Collections.reverse(sorted);
        Marker hit = null;
        for (Overlay overlay : sorted) {
            if (overlay instanceof Marker && ((Marker) overlay).hit(projection, x, y)) {
                hit = (Marker) overlay;
                break;
            }
        }
        LatLng point = projection.fromScreenLocation(new Point(Math.round(x), Math.round(y)));
        boolean doubleTap = time - lastTapTime < ViewConfiguration.getDoubleTapTimeout();
        lastTapTime = time;
        if (hit != null && markerClickListener != null) {
            markerClickListener.onMarkerClick(hit);
        } else if (doubleTap && doubleClickListener != null) {
            doubleClickListener.onMapDoubleClick(point);
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapRenderCallback {
        void onMapRenderFinished();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng point);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
