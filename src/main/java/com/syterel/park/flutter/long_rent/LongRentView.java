/*
 * Native map view embedded in Flutter that shows parking lots around a center point and reports
 * taps back over LongRentPlugin's channel. The constructor reads the starting center from the
 * creation arguments, and once the map loads it asks Dart for parks there via search_parks. A
 * gesture pan of 300 m or more moves the center and searches again, and changeMapTest does the
 * same. Each reply is checked against the newest request timestamp, stored in parks, and redrawn
 * as a user pin with a circle plus one marker per park, each set tracked so the next redraw
 * removes it.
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
import com.baidu.mapapi.utils.DistanceUtil;
import com.syterel.park.R;
import com.syterel.park.plugin.LongRentPlugin;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class LongRentView extends LinearLayout implements PlatformView {
    private final TextureMapView mapView;
    /**
     * Current search center, which is also where the user pin and circle are drawn; after a
     * qualifying pan, the pin moves to the new map center.
     */
    private double latitude = 0, longitude = 0;

    /**
     * Marker and circle added by placePinOfUser, kept so the next call can remove them first.
     */
    private final List<Overlay> userOverlays = new LinkedList<>();

    private long requestParksTimestamp;

    private final List<Overlay> parkOverlays = new LinkedList<>();

    /**
     * Raw park maps from the last accepted reply, each read for latitude, longitude and optionally
     * parkingLotType.
     */
    private final List<HashMap> parks = new LinkedList<>();

    LongRentView(Context context, Object args) {
        super(context);

        inflate(context, R.layout.long_rent_map_view, this);

        // args must be a map whose latitude and longitude print as numbers. A missing key becomes
        // the string null, parseDouble throws, and view creation fails.
        final HashMap paramsMap = (HashMap) args;
        this.latitude = Double.parseDouble(String.valueOf(paramsMap.get("latitude")));
        this.longitude = Double.parseDouble(String.valueOf(paramsMap.get("longitude")));

        mapView = findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        mapView.getMap().setMyLocationEnabled(true);
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(this.latitude, this.longitude)));
        mapView.getMap().setOnMapLoadedCallback(() -> {
            Log.i("HomeMap", "onMapLoaded()");
            // Sets the map's target screen point to the middle of this view; for example, a
            // 1080x1920 view gives (540, 960). This is skipped while the view has no width. The
            // first park search runs after load either way.
            if (LongRentView.this.getWidth() > 0) {
                int x = LongRentView.this.getWidth() / 2, y = LongRentView.this.getHeight() / 2;
                Point center = new Point(x, y);
                MapStatus ms = new MapStatus.Builder().targetScreen(center).build();
                mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
            }
            searchParks(new LatLng(LongRentView.this.latitude, LongRentView.this.longitude));
        });
        mapView.getMap().setOnMapRenderCallbadk(() -> Log.i("HomeMap", "onMapRenderFinished()"));
        mapView.getMap().setOnMarkerClickListener(marker -> LongRentView.this.onMarkerClicked(marker));
        mapView.getMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            // Map center at the start of a user gesture; null means the current change was not
            // started by a gesture.
            private LatLng mapTarget = null;

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
                // Only gestures record a starting target, so changes with any other reason leave
                // mapTarget null and their finish triggers no search.
                if (reason == BaiduMap.OnMapStatusChangeListener.REASON_GESTURE) {
                    mapTarget = mapStatus.target;
                }
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                if (mapTarget != null) {
                    // Compares the gesture's start and end centers: a 250 m drag keeps the old
                    // center and parks, while a drag of 300 m or more recenters and searches.
                    double distance = DistanceUtil.getDistance(mapStatus.target, mapTarget);
                    if (distance >= 300) {
                        latitude = mapStatus.target.latitude;
                        longitude = mapStatus.target.longitude;

                        LongRentView.this.searchParks(new LatLng(latitude, longitude));
                    }
                }
                // Cleared after every finish so a later non-gesture change cannot reuse an old
                // start point.
                mapTarget = null;
            }
        });
        Log.i("HomeMap", "onCreate()");
        // Posted to the view's message queue, so the map becomes visible after construction has
        // returned rather than during it.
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
        mapView.getMap().clear();
        mapView.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    private boolean onMarkerClicked(Marker marker) {
        //获得marker中的数据
        final Bundle bundle = marker.getExtraInfo();
        // A marker without extra info sends null to Dart instead of park data.
        final HashMap map;
        if (bundle != null) {
            map = (HashMap) bundle.getSerializable("data");
        } else {
            map = null;
        }

        LongRentPlugin.getChannel().invokeMethod("push_park_detail_page", map);

        return true;
    }


    private void searchParks(LatLng latLng) {
        // Each call overwrites the shared timestamp, so if the user pans twice quickly, only the
        // reply to the second request is drawn, whatever order the replies arrive in.
        final long timeStamp = System.currentTimeMillis();
        LongRentView.this.requestParksTimestamp = timeStamp;
        final HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("latitude", latLng.latitude);
        arguments.put("longitude", latLng.longitude);
        LongRentPlugin.getChannel().invokeMethod("search_parks", arguments, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                //获取停车场数据
                if (result == null) {
                    // A null reply leaves the previous parks and pins untouched.
                    return;
                }
                if (timeStamp != LongRentView.this.requestParksTimestamp) {
                    Log.e("HomeMap", "search_parks timestamp error, ignore this time");
                    return;
                }
                LongRentView.this.parks.clear();
                // A reply that is not a map still clears parks, so the redraw below removes every
                // park marker and only the user pin remains.
                if (result instanceof HashMap) {
                    LongRentView.this.parks.addAll((List) ((HashMap) result).get("list"));
                    Log.i("HomeMap", "search_parks success");
                } else {
                    Log.e("HomeMap", "search_parks failed");
                }

                LongRentView.this.placePinOfUser();
                LongRentView.this.placePinOfPark();
            }

            // Errors and unimplemented replies are ignored, leaving the last drawn pins in place.
            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        });

    }

    private void placePinOfUser() {
        //移除地图原来的定位标记
        if (!userOverlays.isEmpty()) {
            mapView.getMap().removeOverLays(userOverlays);
            userOverlays.clear();
        }
        // The user marker sits at zIndex 3, above park markers at 1 and the circle at 0. It is
        // centered on the point and marked not clickable.
        BitmapDescriptor userBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_user);
        MarkerOptions option = new MarkerOptions()
                .position(new LatLng(LongRentView.this.latitude, LongRentView.this.longitude))
                .icon(userBitmap)
                .anchor(0.5f, 0.5f)
                .zIndex(3)
                .clickable(false);
        userOverlays.add(mapView.getMap().addOverlay(option));
        userBitmap.recycle();

        CircleOptions circleOption = new CircleOptions()
                .center(new LatLng(this.latitude, this.longitude))
                .radius(48)
                .fillColor(0x1A207EFF)
                .zIndex(0);
        userOverlays.add(
                mapView.getMap().addOverlay(circleOption)
        );
    }

    @SuppressLint("SetTextI18n")
    private void placePinOfPark() {
        if (!this.parkOverlays.isEmpty()) {
            mapView.getMap().removeOverLays(this.parkOverlays);
            this.parkOverlays.clear();
        }

        if (!this.parks.isEmpty()) {
            for (int i = 0; i < this.parks.size(); i++) {
                HashMap parkData = this.parks.get(i);
                BitmapDescriptor bitmapDescriptor;
                // Parks lacking either coordinate are skipped, and the rest are drawn in list
                // order.
                if (parkData.containsKey("latitude") && parkData.containsKey("longitude")) {
                    final double lat = Double.parseDouble(String.valueOf(parkData.get("latitude")));
                    final double lng = Double.parseDouble(String.valueOf(parkData.get("longitude")));

                    // The whole park map travels on the marker as data, so onMarkerClicked can
                    // send it back to Dart.
                    final Bundle mBundle = new Bundle(); //存数据
                    mBundle.putSerializable("data", parkData);

                    // A missing type, or one that prints as 0, uses icon_pin_park_4; any other
                    // value, such as 1 or "2", uses icon_pin_park_1. The comparison uses the
                    // string form, so the number 0 and the string "0" both match.
                    if (parkData.get("parkingLotType") == null || String.valueOf(parkData.get("parkingLotType")).equals("0")) {
                        Log.v("我的","路外");
                        bitmapDescriptor = this.getBitmapDescriptor(R.drawable.icon_pin_park_4);
                    } else {
                        Log.v("我的", "路内");
                        bitmapDescriptor = this.getBitmapDescriptor(R.drawable.icon_pin_park_1);
                    }



                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(new LatLng(lat, lng))
                            .icon(bitmapDescriptor)
                            .extraInfo(mBundle)
                            .zIndex(1);
                    Overlay marker = mapView.getMap().addOverlay(markerOptions);

                    this.parkOverlays.add(marker);
                }
            }

        } else {
            for (HashMap parkData : this.parks) {
                if (parkData.containsKey("latitude") && parkData.containsKey("longitude")) {
                    final double lat = Double.parseDouble(String.valueOf(parkData.get("latitude")));
                    final double lng = Double.parseDouble(String.valueOf(parkData.get("longitude")));

                    final BitmapDescriptor bitmapDescriptor = this.getBitmapDescriptor(R.drawable.icon_pin_park_1);

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(new LatLng(lat, lng))
                            .icon(bitmapDescriptor)
                            .extraInfo(null)
                            .zIndex(1);
                    Overlay marker = mapView.getMap().addOverlay(markerOptions);

                    this.parkOverlays.add(marker);
                }
            }
        }
    }

    private BitmapDescriptor getBitmapDescriptor(int resource) {
        return BitmapDescriptorFactory.fromResource(resource);
    }

    private int dp2px(float dpValues) {
        final float scale = this.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValues * scale + 0.5f);
    }

    /**
     * Recenters on new coordinates from Dart and searches there. Parse errors are printed and
     * swallowed. If only longitude fails to parse, latitude has already changed while the map and
     * the search stay as they were.
     */
    public void changeMapTest(HashMap paramsMap) {
        try {
            this.latitude = Double.parseDouble(String.valueOf(paramsMap.get("latitude")));
            this.longitude = Double.parseDouble(String.valueOf(paramsMap.get("longitude")));
            mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(this.latitude, this.longitude)));
            searchParks(new LatLng(LongRentView.this.latitude, LongRentView.this.longitude));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
