/*
 * Hosts a Baidu TextureMapView as a Flutter platform view and draws either parking results or a
 * walk-to-car view on it, talking to Dart through NativeViewPlugin's method channel. Once the map
 * reports loaded, searchParks asks Dart for the park list. Then placePinOfUser, placePinOfPark and
 * calculateRoute each redraw their own overlay group from shared fields: the centre coordinate,
 * the car coordinate, parks, parkIndex and naviType. naviType 1 shows all parks, with the selected
 * one as a priced bubble, plus a driving route to it. naviType 2 shows car and user pins with a
 * walking route from the user to the car. Each asynchronous request stamps a time, and its reply
 * is dropped unless that stamp is still the latest.
 */
package com.syterel.park.flutter.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.syterel.park.R;
import com.syterel.park.plugin.NativeViewPlugin;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class HomePageMapView extends LinearLayout implements PlatformView {

    private final TextureMapView mapView;
    private RoutePlanSearch routePlanSearch;
    /**
     * Centre used as the user position and route start; it comes from the constructor arguments
     * and is replaced by changeCity.
     */
    private double latitude;
    private double longitude;
    /**
     * Car position for naviType 2, set only by changeNaviType when both latitude and longitude are
     * present.
     */
    private double carLatitude;
    private double carLongitude;
    private DrivingRouteOverlay drivingRouteOverlay;
    private WalkingRouteOverlay walkingRouteOverlay;
    /**
     * Overlays added by each draw method, kept so the next redraw removes exactly its own group
     * and leaves the others alone.
     */
    private final List<Overlay> userOverlays = new LinkedList<>();
    private final List<Overlay> parkOverlays = new LinkedList<>();
    private final List<HashMap> parks = new LinkedList<>();
    /**
     * Set by the map-loaded callback. Before that, refresh and the change methods only update
     * fields, and the callback later draws with whatever values they left.
     */
    private boolean mapLoaded = false;
    /**
     * These three fields hold the times of the latest search-page push, park request and route
     * request.
     */
    private long pushSearchParksTimestamp;
    private long requestParksTimestamp;
    private long calculateRouteTimestamp;
    private BitmapDescriptor parkPinBitmap;
    /**
     * Position in parks of the selected park. A negative value selects none. An index past the end
     * shows only plain pins and skips the driving route.
     */
    private int parkIndex = 0;
    /**
     * 1 is park view with a driving route and 2 is car view with a walking route. Any other value
     * leaves the user group, the park group and the route empty.
     */
    private int naviType = 1;

    HomePageMapView(final Context context, final Object args) {
        super(context);

        inflate(context, R.layout.home_page_map_view, this);
        final HashMap params = (HashMap) args;
        // String.valueOf lets the channel send the coordinate as a number or a string. A missing
        // key becomes "null", and parseDouble then throws out of the constructor.
        latitude = Double.parseDouble(String.valueOf(params.get("latitude")));
        longitude = Double.parseDouble(String.valueOf(params.get("longitude")));
        mapView = (TextureMapView) findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        mapView.getMap().setMyLocationEnabled(true);
        // Zoom 17.8 is set first, then the map is centred on the start coordinate.
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(17.8f));
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
        mapView.getMap().setOnMapLoadedCallback(() -> {
            Log.i("HomeMap", "onMapLoaded()");
            mapLoaded = true;
            // Width is zero until the view is laid out. Once it is known, the map's target point
            // moves to the view centre; for example, a 1080 by 1920 view gives point (540, 960).
            if (getWidth() > 0) {
                final int x = getWidth() / 2;
                final int y = getHeight() / 2;
                final Point point = new Point(x, y);
                final MapStatus mapStatus  = new MapStatus.Builder().targetScreen(point).build();
                mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
            }
            // The first park search and, in car view, the first walking route both start here, so
            // nothing is drawn before the map has loaded.
            searchParks();
            if (naviType == 2) {
                calculateRoute();
            }
        });
        mapView.getMap().setOnMapRenderCallbadk(() -> Log.i("HomeMap", "onMapRenderFinished()"));
        // onMarkerClicked's return value is passed back to the map as the listener's result.
        mapView.getMap().setOnMarkerClickListener(marker -> onMarkerClicked(marker));
        mapView.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Any tap on the map or on a map POI opens the Dart search page, throttled by
                // pushSearchParks.
                pushSearchParks();
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                pushSearchParks();
            }
        });
        Log.i("HomeMap", "onCreate()");

        // Runs from the view's message queue after the constructor has returned.
        post(() -> mapView.setVisibility(VISIBLE));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onFlutterViewAttached(@NonNull View view) {
        Log.i("HomeMap", "onFlutterViewAttached()");
    }

    @Override
    public void onFlutterViewDetached() {
        Log.i("HomeMap", "onFlutterViewDetached()");
    }

    @Override
    public void dispose() {
        Log.i("HomeMap", "dispose()");
        // Overlays are cleared before the map is destroyed. The route search exists only once
        // calculateRoute has run.
        mapView.getMap().clear();
        mapView.onDestroy();
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
    }

    /**
     * Re-requests parks; the reply also redraws the pins and, in park view, the route.
     */
    public void refresh() {
        if (mapLoaded) {
            searchParks();
        }
    }

    public void changeCity(HashMap params) {
        try {
            final HashMap city = (HashMap) params.get("city");
            // A missing city map throws here, and the catch below swallows it, leaving all state
            // unchanged.
            final double latitude = Double.parseDouble(String.valueOf(city.get("latitude")));
            final double longitude = Double.parseDouble(String.valueOf(city.get("longitude")));
            // The camera always animates to the city, even when the coordinate is unchanged; data
            // is reloaded only when it changed.
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
            if (this.latitude != latitude || this.longitude != longitude) {
                this.latitude = latitude;
                this.longitude = longitude;
                if (mapLoaded) {
                    searchParks();
                    if (naviType == 2) {
                        calculateRoute();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changePark(HashMap params) {
        try {
            // The index must arrive as a String. An Integer fails the cast, and the catch drops
            // the change.
            final int newParkIndex = Integer.parseInt((String) params.get("index"));
            if (parkIndex != newParkIndex) {
                parkIndex = newParkIndex;
                // Choosing a park always switches back to park view and redraws from the current
                // park list without a new search.
                naviType = 1;
                if (mapLoaded) {
                    calculateRoute();
                    placePinOfUser();
                    placePinOfPark();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeNaviType(HashMap params) {
        try {
            final int newNaviType = Integer.parseInt((String) params.get("type"));
            // Cases: if the type is unchanged and is 1, nothing happens. If it is unchanged and is
            // 2, the view redraws only when the car coordinate moved. Switching to 2 needs both
            // coordinates, or naviType stays as it was. Switching to any other type always
            // applies.
            if (naviType == newNaviType) {
                if (newNaviType == 2) {
                    if (!params.containsKey("latitude") || !params.containsKey("longitude") || params.get("latitude") == null || params.get("longitude") == null) {
                        return;
                    }
                    final double latitude = Double.parseDouble(String.valueOf(params.get("latitude")));
                    final double longitude = Double.parseDouble(String.valueOf(params.get("longitude")));
                    if (latitude == carLatitude && longitude == carLongitude) {
                        return;
                    } else {
                        carLatitude = latitude;
                        carLongitude = longitude;
                    }
                } else {
                    return;
                }
            } else {
                if (newNaviType == 2) {
                    if (!params.containsKey("latitude") || !params.containsKey("longitude") || params.get("latitude") == null || params.get("longitude") == null) {
                        return;
                    }
                    final double latitude = Double.parseDouble(String.valueOf(params.get("latitude")));
                    final double longitude = Double.parseDouble(String.valueOf(params.get("longitude")));
                    carLatitude = latitude;
                    carLongitude = longitude;
                }
                naviType = newNaviType;
            }
            // In car view placePinOfPark only clears the park group, so the map shows the car, the
            // user and the walking route.
            if (mapLoaded) {
                calculateRoute();
                placePinOfUser();
                placePinOfPark();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private boolean onMarkerClicked(Marker marker) {
        final Bundle extraInfo = marker.getExtraInfo();
        HashMap park = null;
        // Only the selected park's bubble marker carries a "data" bundle, which placePinOfPark
        // puts there.
        if (extraInfo != null) {
            park = (HashMap) extraInfo.getSerializable("data");
        }
        if (park == null) {
            pushSearchParks();
            // Plain pins have no data, so the tap opens the search page and is reported as not
            // handled.
            return false;
        } else {
            NativeViewPlugin.getChannel().invokeMethod("push_park_detail_page", park);
            return true;
        }
    }

    private void searchParks() {
        // The stamp is kept both in the field and in the closure, so the reply can tell whether a
        // newer search started meanwhile.
        final long timeStamp = requestParksTimestamp = System.currentTimeMillis();
        NativeViewPlugin.getChannel().invokeMethod("search_parks", null, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                // A null reply leaves the current parks and pins untouched.
                if (result == null) {
                    return;
                } else if (timeStamp != requestParksTimestamp) {
                    // 只处理最近一次请求的结果
                    Log.e("HomeMap", "search_parks timestamp error, ignore this time");
                    return;
                }
                // A reply that is not a map empties the park list, and the pins are still redrawn,
                // now with no parks.
                parks.clear();
                if (result instanceof HashMap) {
                    final HashMap map = (HashMap) result;
                    final List list = (List) map.get("list");
                    parks.addAll(list);
                    Log.i("HomeMap", "search_parks success");
                } else {
                    Log.e("HomeMap", "search_parks failed");
                }
                placePinOfUser();
                placePinOfPark();
                // The driving route depends on the park list, so only park view recomputes it
                // here; car view's walking route does not.
                if (naviType == 1) {
                    calculateRoute();
                }
            }

            // Errors and missing handlers are ignored, so the previous parks stay on the map.
            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }

    private void placePinOfUser() {
        // The old user group is removed first, so repeated calls do not stack markers.
        if (!userOverlays.isEmpty()) {
            mapView.getMap().removeOverLays(userOverlays);
            userOverlays.clear();
        }
        if (naviType == 1) {
            // In park view one car icon marks the centre coordinate.
            final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_car);
            final MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .icon(bitmapDescriptor)
                    .anchor(0.5f, 0.5f)
                    .zIndex(3)
                    .clickable(false);
            userOverlays.add(mapView.getMap().addOverlay(options));
            // The descriptor is recycled after its marker is added, and a new one is created on
            // each call.
            bitmapDescriptor.recycle();
        } else if (naviType == 2) {
            // Car view draws a car icon at the car coordinate, a user icon at the centre, and a
            // translucent circle of radius 48 around the user, below the markers (zIndex 0 versus
            // 3).
            final BitmapDescriptor bitmapDescriptor1 = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_car);
            final MarkerOptions options1 = new MarkerOptions()
                    .position(new LatLng(carLatitude, carLongitude))
                    .icon(bitmapDescriptor1)
                    .anchor(0.5f, 0.5f)
                    .zIndex(3)
                    .clickable(false);
            userOverlays.add(mapView.getMap().addOverlay(options1));
            bitmapDescriptor1.recycle();

            final BitmapDescriptor bitmapDescriptor2 = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_user);
            final MarkerOptions options2 = new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .icon(bitmapDescriptor2)
                    .anchor(0.5f, 0.5f)
                    .zIndex(3)
                    .clickable(false);
            userOverlays.add(mapView.getMap().addOverlay(options2));
            bitmapDescriptor2.recycle();

            final CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(latitude, longitude))
                    .radius(48)
                    .fillColor(0x1A207EFF)
                    .zIndex(0);
            userOverlays.add(mapView.getMap().addOverlay(circleOptions));
        }
    }

    @SuppressLint("SetTextI18n")
    private void placePinOfPark() {
        if (!parkOverlays.isEmpty()) {
            mapView.getMap().removeOverLays(parkOverlays);
            parkOverlays.clear();
        }
        // Park pins exist only in park view; other modes end with the park group empty.
        if (naviType != 1) {
            return;
        }
        if (!parks.isEmpty() && parkIndex>=0) {
            for (int i=0; i<parks.size(); i++) {
                final HashMap park = parks.get(i);
                // Parks without both coordinates are skipped but still count in i, so parkIndex
                // stays a position in parks.
                if (park.containsKey("latitude") && park.containsKey("longitude")) {
                    final double latitude = Double.parseDouble(String.valueOf(park.get("latitude")));
                    final double longitude = Double.parseDouble(String.valueOf(park.get("longitude")));
                    final MarkerOptions options;
                    if (parkIndex == i) {
                        final Bundle bundle = new Bundle();
                        bundle.putSerializable("data", park);

                        // The bubble is inflated with no parent and rendered into a bitmap by
                        // fromView, so its text is fixed at this moment.
                        final ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.home_park_item_view, null);
                        final TextView tvPrice = view.findViewById(R.id.tvPrice);
                        final TextView tvRemain = view.findViewById(R.id.tvRemain);
                        String price = (String) park.get("price");
                        // Price rules: empty or null becomes "当前免费", and that exact text is kept
                        // as it is. A number above zero gets "元/" and unitPrice appended; for
                        // example "5" with unitPrice "h" gives "5元/h". Zero or below becomes
                        // "当前免费". Non-numeric text makes parseDouble throw.
                        if (!TextUtils.isEmpty(price)) {
                            if (!"当前免费".equals(price)) {
                                if (Double.parseDouble(price) > 0) {
                                    price += "元/" + park.get("unitPrice");
                                } else {
                                    price = "当前免费";
                                }
                            }
                        } else {
                            price = "当前免费";
                        }
                        tvPrice.setText(price);
                        // freeSpaceNum must be an Integer when present; when it is missing the
                        // label shows "余：0".
                        final int freeSpaceNum = park.containsKey("freeSpaceNum") ? (int) park.get("freeSpaceNum") : 0;
                        tvRemain.setText("余："+freeSpaceNum);

                        final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
                        // zIndex 2 keeps the selected bubble above the plain pins at 1, and its
                        // bundle is what onMarkerClicked reads.
                        options = new MarkerOptions()
                                .position(new LatLng(latitude, longitude))
                                .icon(descriptor)
                                .extraInfo(bundle)
                                .zIndex(2);
                    } else {
                        final BitmapDescriptor bitmapDescriptor = getBitmapDescriptor(R.drawable.icon_pin_park_1);
                        // Null extra info sends taps on these pins to the search page in
                        // onMarkerClicked.
                        options = new MarkerOptions()
                                .position(new LatLng(latitude, longitude))
                                .icon(bitmapDescriptor)
                                .extraInfo(null)
                                .zIndex(1);
                    }
                    parkOverlays.add(mapView.getMap().addOverlay(options));
                }
            }
        } else {
            // With a negative index, every park with coordinates gets the plain pin.
            for (HashMap park : parks) {
                if (park.containsKey("latitude") && park.containsKey("longitude")) {
                    final double latitude = Double.parseDouble(String.valueOf(park.get("latitude")));
                    final double longitude = Double.parseDouble(String.valueOf(park.get("longitude")));
                    final BitmapDescriptor bitmapDescriptor = getBitmapDescriptor(R.drawable.icon_pin_park_1);
                    final MarkerOptions options = new MarkerOptions()
                            .position(new LatLng(latitude, longitude))
                            .icon(bitmapDescriptor)
                            .extraInfo(null)
                            .zIndex(1);
                    parkOverlays.add(mapView.getMap().addOverlay(options));
                }
            }
        }
    }

    /**
     * Lazily creates one park-pin descriptor and returns that same object on every call. It is
     * shared by all plain pins, so it is not recycled after use the way the user icons are.
     */
    private BitmapDescriptor getBitmapDescriptor(final int resId) {
        if (resId == R.drawable.icon_pin_park_1) {
            if (parkPinBitmap == null) {
                parkPinBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_park_1);
            }
            return parkPinBitmap;
        }
        if (parkPinBitmap == null) {
            parkPinBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_park_1);
        }
        return parkPinBitmap;
    }

    private void pushSearchParks() {
        // The stamp starts at 0, so the first push passes. After a push at time t, a tap at t +
        // 3000 is ignored and a tap at t + 4001 opens the page again.
        final long currentTimeMillis = System.currentTimeMillis();
        // 4 秒内只打开一次搜索页
        if (currentTimeMillis - pushSearchParksTimestamp > 4000) {
            pushSearchParksTimestamp = currentTimeMillis;
            NativeViewPlugin.getChannel().invokeMethod("push_search_parks_page", null);
        }
    }

    private void calculateRoute() {
        // Old route overlays are removed and dropped before any new search, so a skipped or failed
        // search leaves no route on the map.
        if (drivingRouteOverlay != null) {
            drivingRouteOverlay.removeFromMap();
        }
        if (walkingRouteOverlay != null) {
            walkingRouteOverlay.removeFromMap();
        }
        drivingRouteOverlay = null;
        walkingRouteOverlay = null;
        if (naviType == 1) {
            // Park view routes by car from the centre to the selected park. An index outside
            // parks, or a park without coordinates, draws no route.
            if (!parks.isEmpty() && parkIndex >= 0 && parkIndex < parks.size()) {
                final HashMap park = parks.get(parkIndex);
                if (park.containsKey("latitude") && park.containsKey("longitude")) {
                    final double toLatitude = Double.parseDouble(String.valueOf(park.get("latitude")));
                    final double toLongitude = Double.parseDouble(String.valueOf(park.get("longitude")));
                    if (routePlanSearch == null) {
                        // One RoutePlanSearch is created on first use and reused; dispose destroys
                        // it.
                        routePlanSearch = RoutePlanSearch.newInstance();
                    }
                    final long timestamp = calculateRouteTimestamp = System.currentTimeMillis();
                    // Each request installs a fresh listener carrying its own stamp, which
                    // replaces the earlier listener.
                    routePlanSearch.setOnGetRoutePlanResultListener(new GetRoutePlanResultListener(timestamp));
                    routePlanSearch.drivingSearch(new DrivingRoutePlanOption()
                            .from(PlanNode.withLocation(new LatLng(latitude, longitude)))
                            .to(PlanNode.withLocation(new LatLng(toLatitude, toLongitude))));
                }
            }
        } else if (naviType == 2) {
            if (routePlanSearch == null) {
                routePlanSearch = RoutePlanSearch.newInstance();
            }
            final long timestamp = calculateRouteTimestamp = System.currentTimeMillis();
            routePlanSearch.setOnGetRoutePlanResultListener(new GetRoutePlanResultListener(timestamp));
            // Car view walks from the centre to the car coordinate and needs no park data.
            routePlanSearch.walkingSearch(new WalkingRoutePlanOption()
                    .from(PlanNode.withLocation(new LatLng(latitude, longitude)))
                    .to(PlanNode.withLocation(new LatLng(carLatitude, carLongitude))));
        }
    }

    /**
     * Receives route results. A route is drawn only if naviType still matches the search kind and
     * its stamp is still the latest, so a reply that arrives after a mode or park change is
     * dropped.
     */
    class GetRoutePlanResultListener implements OnGetRoutePlanResultListener {

        private final long timeStamp;

        public GetRoutePlanResultListener(long timeStamp) {
            this.timeStamp = timeStamp;
        }

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
            if (naviType != 2) {
                Log.e("HomeMap", "calculate_route type error, ignore this time");
                return;
            } else if (timeStamp != calculateRouteTimestamp) {
                Log.e("HomeMap", "calculate_route timestamp error, ignore this time");
                return;
            }
            // Only the first route line is drawn.
            if (result.getRouteLines()!=null && result.getRouteLines().size()>0) {
                Log.i("HomeMap", "calculate_route success");
                // The texture asset and the null start and terminal icons draw a textured line
                // with no end markers. In DrivingRouteOverlay this also selects the transparent
                // colour branch.
                walkingRouteOverlay = new WalkingRouteOverlay(mapView.getMap()) {
                    @Override
                    public BitmapDescriptor getCustomTexture() {
                        return BitmapDescriptorFactory.fromAsset("Icon_map_line.png");
                    }

                    @Override
                    public BitmapDescriptor getStartMarker() {
                        return null;
                    }

                    @Override
                    public BitmapDescriptor getTerminalMarker() {
                        return null;
                    }
                };
                walkingRouteOverlay.setData(result.getRouteLines().get(0));
                walkingRouteOverlay.addToMap();
            } else {
                Log.i("HomeMap", "calculate_route failed");
            }
        }

        /**
         * calculateRoute issues only walking and driving searches, so the other result kinds are
         * left empty.
         */
        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            if (naviType != 1) {
                Log.e("HomeMap", "calculate_route type error, ignore this time");
                return;
            } else if (timeStamp != calculateRouteTimestamp) {
                Log.e("HomeMap", "calculate_route timestamp error, ignore this time");
                return;
            }
            if (result.getRouteLines()!=null && result.getRouteLines().size()>0) {
                Log.i("HomeMap", "calculate_route success");
                drivingRouteOverlay = new DrivingRouteOverlay(mapView.getMap()) {
                    @Override
                    public BitmapDescriptor getCustomTexture() {
                        return BitmapDescriptorFactory.fromAsset("Icon_map_line.png");
                    }

                    @Override
                    public BitmapDescriptor getStartMarker() {
                        return null;
                    }

                    @Override
                    public BitmapDescriptor getTerminalMarker() {
                        return null;
                    }
                };
                drivingRouteOverlay.setData(result.getRouteLines().get(0));
                drivingRouteOverlay.addToMap();
            } else {
                Log.i("HomeMap", "calculate_route failed");
            }
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }
    }

    private int dp2px(final float value) {
        final float scale  = getContext().getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }
}
