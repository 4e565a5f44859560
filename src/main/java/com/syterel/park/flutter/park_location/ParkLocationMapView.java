/*
 * Shows a single park's location as a fixed marker on a Baidu map inside a Flutter platform view.
 * The constructor reads the coordinates from the creation params, zooms to 16 and centres on them.
 * When the map has loaded, placePinOfPark draws the marker there, and dispose clears the map and
 * destroys it. It makes no channel calls.
 */
package com.syterel.park.flutter.park_location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.syterel.park.R;

import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ParkLocationMapView extends RelativeLayout implements PlatformView {
    private double longitude;
    private double latitude;
    private final TextureMapView mapView;
    private final List<Overlay> parkOverlays = new LinkedList<>();

    public ParkLocationMapView(Activity activity, Object params) {
        super(activity);
        inflate(activity, R.layout.park_location_map_view, this);
        // Params must be a HashMap with latitude and longitude. A missing key parses "null" and
        // throws, so the view is never built.
        HashMap map = ((HashMap)params);
        latitude = Double.parseDouble(String.valueOf(map.get("latitude")));
        longitude = Double.parseDouble(String.valueOf(map.get("longitude")));
        mapView = findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        mapView.getMap().setMyLocationEnabled(true);
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
        mapView.getMap().setOnMapLoadedCallback(() -> {
            Log.i("ParkLocationMap", "onMapLoaded()");
            placePinOfPark();
        });
        Log.i("ParkLocationMap", "onCreate()");

        // Posting shows the map only after the queued UI work, including layout, has run.
        post(() -> mapView.setVisibility(View.VISIBLE));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onFlutterViewAttached(@NonNull View flutterView) {
        Log.i("ParkLocationMap", "onFlutterViewAttached()");
    }

    @Override
    public void onFlutterViewDetached() {
        Log.i("ParkLocationMap", "onFlutterViewDetached()");
    }

    @Override
    public void dispose() {
        Log.i("ParkLocationMap", "dispose()");
        mapView.getMap().clear();
        mapView.onDestroy();
    }

    /**
     * Removes any earlier pin, then adds one non-clickable icon scaled 1.2 times at the park
     * coordinates. An exception is printed and leaves the map without a pin.
     */
    private void placePinOfPark() {
        try {
            if (!parkOverlays.isEmpty()) {
                mapView.getMap().removeOverLays(parkOverlays);
                parkOverlays.clear();
            }
            BitmapDescriptor bitmapDescriptor;
            MarkerOptions options;
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_park_1);
            options = new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .icon(bitmapDescriptor)
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .zIndex(1)
                    .clickable(false);
            Overlay overlay = mapView.getMap().addOverlay(options);
            parkOverlays.add(overlay);
            bitmapDescriptor.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multiplies by screen density and adds 0.5 so the int cast rounds to nearest; for example, 7
     * dp at density 1.5 gives 10.5 + 0.5 = 11 px.
     */
    private int dp2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
