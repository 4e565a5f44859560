/*
 * Embeds a Baidu map as a Flutter platform view, centred on the latitude and longitude passed at
 * creation. Once the map has loaded, it recentres the view and asks Flutter over the plugin
 * channel for parks with "search_apply_parks". An accepted reply replaces the park list and
 * redraws the user pin, the user circle and the park markers, then fits the camera around all the
 * markers. Tapping a park marker sends that park's data back as "select_park_index", and
 * changeParkIndex redraws the markers so a different one is highlighted. The two overlay lists let
 * each redraw remove exactly what the previous one added.
 */
package com.syterel.park.flutter.long_rent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.syterel.park.R;
import com.syterel.park.plugin.LrParkPlugin;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class LrParkView extends LinearLayout implements PlatformView {
    private double longitude;
    private double latitude;
    private final TextureMapView mapView;
    /**
     * Holds the user marker and its circle, so that placePinOfUser can remove them before drawing
     * new ones.
     */
    private final List<Overlay> userOverlays = new LinkedList<>();
    /**
     * Holds the park markers from the last redraw; placePinOfPark removes them all before adding
     * new ones.
     */
    private final List<Overlay> parkOverlays = new LinkedList<>();
    /**
     * Raw park maps from the last accepted search reply; each reply replaces the whole list.
     */
    private final List<HashMap> parks = new LinkedList<>();
    /**
     * Position in parks that gets the selected icon. It starts at 0, so the first park is
     * highlighted until changeParkIndex runs; an out-of-range value highlights none.
     */
    private int _changeIndex = 0;
    /**
     * Start time of the latest search request; replies carrying an older stamp are dropped.
     */
    private long requestParksTimestamp;

    LrParkView(Context context, Object params) {
        super(context);
        inflate(context, R.layout.long_rent_park_map_view, this);
        // Params must be a HashMap. The String.valueOf and parseDouble pair accepts both numbers
        // and numeric strings, but a missing key parses "null" and throws, so the constructor
        // fails.
        HashMap map = ((HashMap)params);
        latitude = Double.parseDouble(String.valueOf(map.get("latitude")));
        longitude = Double.parseDouble(String.valueOf(map.get("longitude")));
        mapView = findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        mapView.getMap().setMyLocationEnabled(true);
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
        mapView.getMap().setOnMapLoadedCallback(() -> {
            Log.i("HomeMap", "onMapLoaded()");
            // Before layout the width is 0, so this guard skips recentring. Otherwise the target
            // is pinned to the view's centre pixel; for example, a 1080x1920 view gives (540,
            // 960).
            if (getWidth() > 0) {
                int centerX = getWidth() / 2;
                int centerY = getHeight() / 2;
                Point point = new Point(centerX, centerY);
                MapStatus mapStatus = new MapStatus.Builder()
                        .targetScreen(point)
                        .build();
                mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
            }
            // Parks are first requested here, after the map reports it has loaded.
            searchParks();
        });

        mapView.getMap().setOnMapRenderCallbadk(() -> Log.i("HomeMap", "onMapRenderFinished()"));
        mapView.getMap().setOnMarkerClickListener(this::onMarkerClicked);
        // Only the reason-bearing start callback acts, storing the target when a gesture began the
        // change; the other callbacks do nothing.
        mapView.getMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            private LatLng mapTarget;

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
                if (reason == BaiduMap.OnMapStatusChangeListener.REASON_GESTURE) {
                    mapTarget = mapStatus.target;
                }
            }
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
            }
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }
        });

        Log.i("HomeMap", "onCreate()");

        // Posting defers showing the map until the queued UI work, including the first layout
        // pass, has run.
        post(() -> mapView.setVisibility(View.VISIBLE));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onFlutterViewAttached(@NonNull View flutterView) {
        Log.i("HomeMap", "onFlutterViewAttached()");
    }

    @Override
    public void onFlutterViewDetached() {
        Log.i("HomeMap", "onFlutterViewDetached()");
    }

    @Override
    public void dispose() {
        Log.i("HomeMap", "dispose()");
        // Overlays are cleared before the map view is destroyed; the view cannot be used after
        // dispose.
        mapView.getMap().clear();
        mapView.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    private boolean onMarkerClicked(Marker marker) {
        Bundle extraInfo = marker.getExtraInfo();
        HashMap data = null;
        if (extraInfo != null) {
            data = (HashMap) extraInfo.getSerializable("data");
        }
        LrParkPlugin.getChannel().invokeMethod("select_park_index", data);
        return true;
    }

    /**
     * Builds bounds only from Marker overlays, so the user circle is ignored, then fits them
     * inside the map window minus 400 px on each axis. For example, a 1080x1920 window fits the
     * markers into 680x1520. Nothing happens when no overlays exist.
     */
    public void zoomToSpan() {
        List<Overlay> totalOverlays = new LinkedList<>();
        totalOverlays.addAll(userOverlays);
        totalOverlays.addAll(parkOverlays);
        if (totalOverlays.size() > 0){
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Overlay overlay : totalOverlays) {
                if (overlay instanceof Marker) {
                    Marker marker = (Marker) overlay;
                    builder.include(marker.getPosition());
                }
            }
            MapStatus mapStatus = mapView.getMap().getMapStatus();
            if (mapStatus != null) {
                int width = mapStatus.winRound.right - mapView.getMap().getMapStatus().winRound.left;
                int height = mapStatus.winRound.bottom - mapView.getMap().getMapStatus().winRound.top;
                mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                        builder.build(), width - 400, height - 400));
            }
        }
    }

    private void searchParks() {
        // The stamp is captured locally for the callback to compare. If request A starts at 1000
        // and B at 1200, A's reply sees 1200 in the field and is ignored.
        long timeStamp = System.currentTimeMillis();
        requestParksTimestamp = timeStamp;
        LrParkPlugin.getChannel().invokeMethod("search_apply_parks", null, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object data) {
                // A null reply leaves the current parks and markers untouched.
                if (data == null) return;
                // Ignore responses of superseded requests
                if (timeStamp != requestParksTimestamp) {
                    Log.e("HomeMap", "search_parks timestamp error, ignore this time");
                    return;
                }
                // The list is cleared before the type check, so a reply that is not a map empties
                // parks and the redraw removes every park marker.
                parks.clear();
                if (data instanceof HashMap) {
                    parks.addAll((List) ((HashMap)data).get("list"));
                    Log.i("HomeMap", String.valueOf(parks));
                } else {
                    Log.e("HomeMap", "search_parks failed" + String.valueOf(parks));
                }
                placePinOfUser();
                placePinOfPark();
            }

            // Errors and missing handlers do nothing, so the previous markers stay on the map.
            @Override
            public void error(@Nullable String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

            }

            @Override
            public void notImplemented() {

            }
        });

    }

    /**
     * Replaces the user overlays with a non-clickable icon centred on the coordinates at zIndex 3,
     * above the park markers at 1, plus a circle at zIndex 0 beneath everything. The coordinates
     * are only ever set in the constructor, so the pin stays at the creation position.
     */
    private void placePinOfUser() {
        if (!userOverlays.isEmpty()) {
            mapView.getMap().removeOverLays(userOverlays);
            userOverlays.clear();
        }

        BitmapDescriptor bitmapDescriptor;
        MarkerOptions options;
        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_user);
        options = new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .icon(bitmapDescriptor)
                .anchor(0.5f, 0.5f) // 中心点
                .zIndex(3)
                .clickable(false);
        Overlay overlay = mapView.getMap().addOverlay(options);
        userOverlays.add(overlay);
        // The descriptor is recycled once the marker has been added, since it is not reused.
        bitmapDescriptor.recycle();

        CircleOptions circleOptions = new CircleOptions()
                .center(new LatLng(latitude, longitude))
                .radius(48)
                .fillColor(0x1A207EFF).zIndex(0);
        overlay = mapView.getMap().addOverlay(circleOptions);
        userOverlays.add(overlay);
    }

    @SuppressLint("SetTextI18n")
    private void placePinOfPark() {
        BitmapDescriptor bitmapDescriptor;
        MarkerOptions options;
        if (!parkOverlays.isEmpty()) {
            mapView.getMap().removeOverLays(parkOverlays);
            parkOverlays.clear();
        }

        // Parks without both coordinates are skipped but still use up an index, so _changeIndex
        // counts positions in the full list. With [A without coordinates, B, C], index 1
        // highlights B. Each marker carries its park map under "data" for onMarkerClicked.
        if (!parks.isEmpty()) {
            for (int i = 0; i < parks.size(); i++) {
                HashMap park = parks.get(i);
                if (park.containsKey("latitude") && park.containsKey("longitude")) {
                    double lat = Double.parseDouble(String.valueOf(park.get("latitude")));
                    double lng = Double.parseDouble(String.valueOf(park.get("longitude")));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", park);
                    if (_changeIndex == i) {
                        Log.v("我的", "当前选中的");
                        bitmapDescriptor = getBitmapDescriptor(R.drawable.icon_pin_park);
                    } else {
                        Log.v("我的", "其他");
                        bitmapDescriptor = getBitmapDescriptor(R.drawable.icon_pin_park_1);
                    }
                    options = new MarkerOptions().position(new LatLng(lat, lng))
                            .icon(bitmapDescriptor)
                            .extraInfo(bundle)
                            .zIndex(1);
                    Overlay overlay = mapView.getMap().addOverlay(options);
                    parkOverlays.add(overlay);
                }
            }
        } else {
            for (HashMap park : parks) {
                if (park.containsKey("latitude") && park.containsKey("longitude")) {
                    double lat = Double.parseDouble(String.valueOf(park.get("latitude")));
                    double lng = Double.parseDouble(String.valueOf(park.get("longitude")));
                    bitmapDescriptor = getBitmapDescriptor(R.drawable.icon_pin_park_1);
                    options = new MarkerOptions().position(new LatLng(lat, lng))
                            .icon(bitmapDescriptor)
                            .extraInfo(null)
                            .zIndex(1);
                    Overlay overlay = mapView.getMap().addOverlay(options);
                    parkOverlays.add(overlay);
                }
            }
        }
        // Refits the camera after every redraw, including one caused by a change of selection.
        zoomToSpan();
    }


    private BitmapDescriptor getBitmapDescriptor(int resourceID) {
        return BitmapDescriptorFactory.fromResource(resourceID);
    }

    /**
     * Called with a map holding "index". Any failure, such as a missing key parsing "null" or null
     * params, is printed, and both the index and the markers stay unchanged.
     */
    public void changeParkIndex(HashMap params) {
        try {
            _changeIndex = Integer.parseInt(String.valueOf(params.get("index")));
            placePinOfPark();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
