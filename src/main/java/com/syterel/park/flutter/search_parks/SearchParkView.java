/*
 * Hosts a Flutter platform view that shows a map around a search center. It fetches nearby parking
 * lots and charging sites over the plugin's method channel, adds a nearby keyword POI search,
 * filters the results with four checkboxes, and draws pins, label markers and a list. Tapping a
 * pin opens a detail panel with a driving route, doorways and an outline. Navigation either goes
 * straight to the navigation manager or first runs a Bluetooth beacon check for indoor guidance.
 * The center, destination, data lists and overlay lists are shared fields. Each async reply
 * carries its request's timestamp and is dropped once a newer request replaces it.
 */
package com.syterel.park.flutter.search_parks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.google.android.material.tabs.TabLayout;
import com.syterel.park.R;
import com.syterel.park.baidu_nav.CustomDialog;
import com.syterel.park.baidu_nav.NaviDataEvent;
import com.syterel.park.baidu_nav.NaviManager;
import com.syterel.park.flutter.home.DrivingRouteOverlay;
import com.syterel.park.location.LocationManager;
import com.syterel.park.plugin.SearchParkPlugin;
import com.syterel.park.util.BluetoothHelper;
import com.syterel.park.util.TXCallback;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

@SuppressLint("ViewConstructor")
public class SearchParkView extends RelativeLayout implements PlatformView
{
    /**
     * Minimum gap in milliseconds between two navigation starts accepted by canClick.
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Time of the last accepted navigation start. It is static, so the one-second gap applies
     * across every instance of this view, not per view.
     */
    private static long lastClickTime;
    /**
     * Taken from whichever concrete map view the inflated layout holds; every map call in this
     * class goes through it.
     */
    private final BaiduMap baiduMap;
    /**
     * The hosting Activity, used to inflate label views, start the dial and Bluetooth-settings
     * intents, and initialise navigation.
     */
    private final Activity mContext;
    /**
     * Either a TextureMapView or a MapView, depending on the layout. Every call that needs the
     * concrete type checks instanceof first.
     */
    private final View mapView;
    /**
     * Creation arguments from Flutter. Its "latitude" and "longitude" place the first user pin. An
     * optional "_dest_" entry supplies the initial destination.
     */
    private final HashMap createParams;
    private View parkingService;
    private ParkListView parkListView;
    private ParkDetailView parkDetailView;
    private CheckBox cbCondition1;
    private CheckBox cbCondition2;
    private CheckBox cbCondition3;
    private CheckBox cbCondition4;
    private View typeParam;
    private CheckBox cbRecommend;
    private CheckBox cbPrice;
    private CheckBox cbRemain;
    private View cbLine1;
    private View cbLine2;
    private View parkingCollect;
    private View parkingEntrance;
    private View parkingFavor;
    private View parkingSearch;
    private View parkingLocate;
    private View chargingService;
    private View chargingCollect;
    private View chargingFavor;
    private View chargingSearch;
    private View chargingLocate;
    private BDLocation mLocation;
    /**
     * Current destination map, or null when the search center came from a map drag or the user's
     * own location. A "code" key enables the favourite button, and a "collection" key marks it as
     * collected.
     */
    private HashMap destination;
    /**
     * Search center longitude. It is changed by a new destination, a gesture drag of at least 500
     * m, or pinLocation, and it is the fallback origin when no location fix exists.
     */
    private double longitude;
    /**
     * Search center latitude; it moves together with longitude.
     */
    private double latitude;
    /**
     * Selected entry time. "time" is the displayed text and "normalTime" is sent as appointTime.
     * It is null when no time is chosen, and then appointTime is sent as an empty string.
     */
    private HashMap inParkTime;
    private CheckBox parkingEntrancePrefix;
    private CheckBox parkingEntranceSuffix;
    private CheckBox parkingEntrancePostfix;
    private CheckBox parkingEntranceBorder;
    private CheckBox parkingEntranceImpl;
    private CheckBox parkingFavorite;
    private CheckBox chargingFavorite;
    private CheckBox parkingFavorImpl;
    private CheckBox chargingFavorImpl;
    private TextView parkingEntranceTime;
    /**
     * The two user-location markers. placePinOfUser removes and replaces them together.
     */
    private List<Overlay> userOverlays = new LinkedList<>();
    /**
     * Every pin drawn for currentData, including POI pins. placePinOfPark removes and rebuilds
     * this list each time it runs.
     */
    private List<Overlay> parkOverlays = new LinkedList<>();
    /**
     * The subset of parkOverlays placed with recommend on and a non-empty lotTag.
     * mCheckedClickListener swaps only these icons when the sort box changes.
     */
    private List<Overlay> referOverlays = new LinkedList<>();
    /**
     * Doorway markers of the selected lot, added by the getlocation_list reply and removed by
     * hideSelectParkView.
     */
    private List<Overlay> doorOverlays = new LinkedList<>();
    /**
     * Outline polygons of the selected lot, with the same lifetime as doorOverlays.
     */
    private List<Overlay> sideOverlays = new LinkedList<>();
    /**
     * Price or free-space label markers drawn above pins by checkDisplayType. They are cleared
     * before each redraw.
     */
    private List<Overlay> tagOverlays = new LinkedList<>();
    /**
     * Parking results for the current search center, after the POI entries have been merged in by
     * sortParks.
     */
    private List<HashMap> dataParkSource = new ArrayList<>();
    /**
     * Charging results for the current search center, filled by the search_charge_pages reply.
     */
    private List<HashMap> dataChargeSource = new ArrayList<>();
    /**
     * Filtered list for the current tab. It is the list handed to parkListView.initialize. The
     * code clears and refills it in place and never reassigns it.
     */
    private List<HashMap> currentData = new ArrayList<>();
    /**
     * 0 on the parking tab and 1 on the charging tab. Filters, icons, labels and detail requests
     * all branch on it.
     */
    private int currentTab = 0;
    /**
     * Marker of the selected pin, or null. Stale doorway replies are detected by comparing against
     * it, and hideSelectParkView restores its normal icon.
     */
    private Marker currentParkMarker;
    private BluetoothHelper mBluetoothHelper;
    /**
     * True from the start of searchParks until the search_parks reply arrives. While true, the
     * paged reply may fill dataParkSource, and tab-0 labels and icon swaps are skipped.
     */
    private boolean dataSourceReusePaging;
    /**
     * Click handler for recommend, price and remain. By the time it runs, CompoundButton has
     * toggled the box and the checked-change listeners have already unchecked the other two. It
     * redraws the labels, then on tab 0 re-icons the reference markers.
     */
    View.OnClickListener mCheckedClickListener = (view -> {
        checkDisplayType();
        if (currentTab == 0)
        {
            if (dataSourceReusePaging)
            {
                return;
            }
            // Only markers that had a tag icon when placed are revisited; all other pins keep
            // their availability icon.
            for (Overlay overlay : referOverlays)
            {
                HashMap data = (HashMap) overlay.getExtraInfo().getSerializable("data");
                BitmapDescriptor icon = null;
                if (cbRecommend.isChecked())
                {
                    if (data.containsKey("lotTag"))
                    {
                        List<String> tagList = (List<String>) data.get("lotTag");
                        // Two or more tags give the synthetic icon, and exactly one tag picks an
                        // icon by its text. An unrecognised single tag or an empty list leaves
                        // icon null, so the marker keeps its current icon.
                        if (tagList.size() > 1)
                        {
                            icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_park_synthetic);
                        } else if (tagList.size() == 1)
                        {
                            if ("距离最近".equals(tagList.get(0)))
                            {
                                icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_park_near);
                            } else if ("价格最低".equals(tagList.get(0)))
                            {
                                icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_park_cheap);
                            } else if ("余位充足".equals(tagList.get(0)))
                            {
                                icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_park_enough);
                            }
                        }
                    }
                } else
                {
                    // A missing "freeSpaceNum" counts as 0, so such a lot gets pin 2. The value
                    // must be an Integer for the cast.
                    int freeSpaceNum = 0;
                    if (data.containsKey("freeSpaceNum"))
                    {
                        freeSpaceNum = (int) data.get("freeSpaceNum");
                    }
                    if (freeSpaceNum > 0)
                    {
                        icon = getBitmapDescriptor(R.drawable.icon_pin_park_1);
                    } else
                    {
                        icon = getBitmapDescriptor(R.drawable.icon_pin_park_2);
                    }
                }
                // Tag icons sit at z-index 4, above plain pins at 3. With recommend off the marker
                // drops back to 3.
                if (icon != null)
                {
                    ((Marker) overlay).setIcon(icon);
                    if (cbRecommend.isChecked())
                    {
                        overlay.setZIndex(4);
                    } else
                    {
                        overlay.setZIndex(3);
                    }
                }
            }
        }
    });
    /**
     * Timestamp of the latest searchParks. Every list reply compares its captured value against
     * this and is ignored when they differ.
     */
    private long requestListTimestamp;
    /**
     * Timestamp of the latest calculateRoute. hideSelectParkView zeroes it so a pending route is
     * discarded.
     */
    private long calculateRouteTimestamp;
    /**
     * Route drawn for the selected lot, or null. It is removed on deselect and before each new
     * calculation.
     */
    private DrivingRouteOverlay drivingRouteOverlay;
    /**
     * Cached pin descriptors, created lazily by getBitmapDescriptor and shared by every marker
     * that uses the same drawable.
     */
    private BitmapDescriptor parkPinBitmap1;
    private BitmapDescriptor parkPinBitmap2;
    private BitmapDescriptor parkPinBitmap3;
    private BitmapDescriptor chargePinBitmap1;
    private BitmapDescriptor chargePinBitmap2;
    /**
     * Timestamp shared by the select_item_detail and select_item_distance_tag replies of the
     * latest selection.
     */
    private long requestDetailTimestamp;
    /**
     * Two-decimal fee format used for charging labels; for example 1.5 becomes "1.50".
     */
    private DecimalFormat format;
    /**
     * Label views inflated once and reused for every marker. View 1 is used when the site has free
     * spaces and view 2 when it has none. Each marker's bitmap is rendered right after setText, so
     * one view can serve all markers.
     */
    private TextView priceView1;
    private TextView priceView2;
    private TextView remainView1;
    private TextView remainView2;
    /**
     * Checked-change handler of the four filter boxes. currentParkMarker is nulled before
     * hideSelectParkView so the old marker is not re-iconed, since placePinOfPark then removes
     * every pin anyway. The list is refiltered and the pins are redrawn.
     */
    CompoundButton.OnCheckedChangeListener mCheckedChangeListener = (compoundButton, isChecked) -> {
        currentParkMarker = null;
        hideSelectParkView();
        checkScreeningCondition();
        placePinOfPark(currentData);
    };
    /**
     * Created on the first calculateRoute and reused afterwards; dispose destroys it.
     */
    private RoutePlanSearch routePlanSearch;

    public SearchParkView(Activity activity, Object createParams)
    {
        super(activity);
        // API 33 and later use a separate layout. Both layouts must provide every id looked up
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            inflate(activity, R.layout.search_for_parking_view_v33, this);
        } else
        {
            inflate(activity, R.layout.search_for_parking_view, this);
        }
        mContext = activity;
        // The creation argument must be a HashMap; anything else fails this cast.
        this.createParams = (HashMap) createParams;
        // With a "_dest_" entry the first search centers on the destination; otherwise on the
        // creation coordinates. String.valueOf lets a Double or a String such as "31.2" parse. A
        // missing key yields "null", which throws NumberFormatException.
        if (this.createParams.containsKey("_dest_"))
        {
            destination = (HashMap) this.createParams.get("_dest_");
            latitude = Double.parseDouble(String.valueOf(destination.get("latitude")));
            longitude = Double.parseDouble(String.valueOf(destination.get("longitude")));
        } else
        {
            latitude = Double.parseDouble(String.valueOf(this.createParams.get("latitude")));
            longitude = Double.parseDouble(String.valueOf(this.createParams.get("longitude")));
        }
        mapView = findViewById(R.id.bmapView);
        if (mapView instanceof TextureMapView)
        {
            baiduMap = ((TextureMapView) mapView).getMap();
            Log.i("SearchParkView", "init TextureMapView");
        } else
        {
            baiduMap = ((MapView) mapView).getMap();
            Log.i("SearchParkView", "init MapView");
        }
        // initializeBaiduMap registers the map-loaded callback that runs the first search. That
        // callback uses parkListView, which initializeViews assigns next.
        initializeBaiduMap();
        initializeViews();
        Log.i("SearchParkMap", "onCreate()");
    }

    @Override
    public void onFlutterViewAttached(@NonNull View flutterView)
    {
        Log.i("SearchParkMap", "onFlutterViewAttached()");
    }

    @Override
    public void onFlutterViewDetached()
    {
        Log.i("SearchParkMap", "onFlutterViewDetached()");
    }

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public void dispose()
    {
        Log.i("SearchParkMap", "dispose()");
        // Clears all overlays, destroys the route search, and then destroys the map view itself.
        baiduMap.clear();
        if (routePlanSearch != null)
        {
            routePlanSearch.destroy();
        }
        if (mapView instanceof TextureMapView)
        {
            ((TextureMapView) mapView).onDestroy();
        } else
        {
            ((MapView) mapView).onDestroy();
        }
    }

    /**
     * Public entry point for a destination picked on the Flutter side. It recenters the map,
     * reloads entry time and favourite state, and starts a new search. destination is assigned
     * before the coordinates are parsed, so a parse failure leaves the new map with the old
     * coordinates and skips the search.
     */
    public void changeDestination(HashMap dest)
    {
        try
        {
            destination = dest;
            latitude = Double.parseDouble(String.valueOf(destination.get("latitude")));
            longitude = Double.parseDouble(String.valueOf(destination.get("longitude")));
            LatLng latLng = new LatLng(latitude, longitude);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
            loadDestination();
            searchParks(latLng);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Applies an entry-time map and, when search is true, reruns the search at the current center.
     * A search only happens when the value actually changes. Clearing an already empty time, or
     * setting the same "time" and "normalTime" pair again, returns early.
     */
    public void changeInParkTime(HashMap intime, boolean search)
    {
        try
        {
            // An empty "time" or "normalTime" means no entry time. Both values must be Strings or
            // null for these casts.
            if (TextUtils.isEmpty((String) intime.get("time")) ||
                    TextUtils.isEmpty((String) intime.get("normalTime")))
            {
                if (inParkTime == null)
                {
                    return;
                }
                inParkTime = null;

                // These checkboxes serve as style states for the entry-time row: all unchecked
                // show the prompt, and all checked show the chosen time followed by "入场".
                parkingEntranceTime.setText("");
                parkingEntranceSuffix.setText("请选择入场时间");
                parkingEntrancePrefix.setChecked(false);
                parkingEntranceTime.setVisibility(GONE);
                parkingEntranceSuffix.setChecked(false);
                parkingEntrancePostfix.setChecked(false);
                parkingEntranceBorder.setChecked(false);
            } else
            {
                if (inParkTime != null && intime.get("time").equals(inParkTime.get("time")) &&
                        intime.get("normalTime").equals(inParkTime.get("normalTime")))
                {
                    return;
                }
                inParkTime = intime;

                parkingEntranceTime.setText((String) intime.get("time"));
                parkingEntranceSuffix.setText("入场");
                parkingEntrancePrefix.setChecked(true);
                parkingEntranceTime.setVisibility(VISIBLE);
                parkingEntranceSuffix.setChecked(true);
                parkingEntrancePostfix.setChecked(true);
                parkingEntranceBorder.setChecked(true);
            }
            // loadDestination passes false because its callers run searchParks themselves right
            // after.
            if (!search)
            {
                return;
            }

            LatLng latLng = new LatLng(latitude, longitude);
            searchParks(latLng);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hides the zoom controls, zooms to level 16 at the search center, and registers every map
     * callback. The map-loaded callback triggers the first user pin and the first search.
     */
    private void initializeBaiduMap()
    {
        if (mapView instanceof TextureMapView)
        {
            ((TextureMapView) mapView).showZoomControls(false);
        } else
        {
            ((MapView) mapView).showZoomControls(false);
        }
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));

        LatLng center = new LatLng(latitude, longitude);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(center);
        baiduMap.setMapStatus(mapStatusUpdate);

        // Once the map has loaded, the map center is moved into the band between the top 132 dp
        // and the bottom 284 dp. For example, a 2000 px container at density 3 gives (2000 - 852 -
        // 396) / 2 + 396 = 772 px.
        baiduMap.setOnMapLoadedCallback(() ->
        {
            Log.i("SearchParkMap", "onMapLoaded()");
            int containerHeight = getHeight();
            if (containerHeight > 0)
            {
                int centerY = (containerHeight - dp2px(284) - dp2px(132)) / 2 + dp2px(132);
                Point targetPoint = new Point(getWidth() / 2, centerY);
                MapStatus mapStatus = new MapStatus.Builder().targetScreen(targetPoint).build();
                baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
            }
            // The first user pin always uses the creation coordinates, even when a destination is
            // the search center.
            placePinOfUser(new LatLng(Double.parseDouble(String.valueOf(createParams.get("latitude"))),
                    Double.parseDouble(String.valueOf(createParams.get("longitude")))));

            // The first animation and search use the search center, which is the destination when
            // one was given.
            LatLng nLatLng = new LatLng(latitude, longitude);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(nLatLng));
            loadDestination();
            searchParks(nLatLng);
        });

        baiduMap.setOnMapRenderCallbadk(() ->
        {
            Log.i("SearchParkMap", "onMapRenderFinished()");
        });

        baiduMap.setOnMapTouchListener((event) ->
        {
        });

        // Returning true from onMarkerClicked consumes the tap; false lets the map handle it.
        baiduMap.setOnMarkerClickListener((marker) -> onMarkerClicked(marker));

        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener()
        {
            @Override
            public void onMapClick(LatLng latLng)
            {
                hideSelectParkView();
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi)
            {
                hideSelectParkView();
            }
        });

        baiduMap.setOnMapDoubleClickListener((latLng) ->
        {
            hideSelectParkView();
        });

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener()
        {
            // Target at the start of a gesture-driven change. It stays null for programmatic moves
            // such as animateMapStatus, so those never trigger a search.
            private LatLng mapTarget;

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason)
            {
                // change started by a user gesture
                if (reason == BaiduMap.OnMapStatusChangeListener.REASON_GESTURE)
                {
                    mapTarget = mapStatus.target;
                }
            }

            @Override
            public void onMapStatusChangeStart(MapStatus status)
            {
            }

            @Override
            public void onMapStatusChange(MapStatus status)
            {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status)
            {
                if (mapTarget != null)
                {
                    // A drag of under 500 m is ignored: for example, 300 m keeps the old results,
                    // while 800 m makes the new target the search center.
                    double distance = DistanceUtil.getDistance(status.target, mapTarget);
                    if (distance < 500)
                    {
                        mapTarget = null;
                        return;
                    }
                    latitude = status.target.latitude;
                    longitude = status.target.longitude;
                    // A drag replaces the destination, so its favourite state and list destination
                    // are dropped before searching.
                    destination = null;
                    parkListView.setDestination(null);
                    searchParks(new LatLng(latitude, longitude));
                    mapTarget = null;
                }
            }
        });
        // Snapshot of the location fix at startup; it may be null. pinLocation and startNavi retry
        // when it is.
        mLocation = LocationManager.getInstance().getLocation();
    }

    private void initializeViews()
    {
        // Back closes the detail panel first; only when no detail is showing does it ask Flutter
        // to pop.
        findViewById(R.id.btnBack).setOnClickListener(v ->
        {
            if (parkDetailView.getVisibility() == VISIBLE)
            {
                hideSelectParkView();
            } else
            {
                SearchParkPlugin.getChannel().invokeMethod("pop", null);
            }
        });

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        TextView tabItem1 = findViewById(R.id.tabItem1);
        TextView tabItem2 = findViewById(R.id.tabItem2);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // currentTab must be set before checkParkingService or checkChargingService,
                // because both read it for filtering and drawing.
                currentTab = tab.getPosition();
                if (currentTab == 0)
                {
                    tabItem1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    tabItem2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                    tabItem1.setTextColor(Color.parseColor("#101318"));
                    tabItem2.setTextColor(Color.parseColor("#8A8C8D"));

                    checkParkingService();
                } else if (currentTab == 1)
                {
                    tabItem1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    tabItem2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

                    tabItem1.setTextColor(Color.parseColor("#8A8C8D"));
                    tabItem2.setTextColor(Color.parseColor("#101318"));

                    checkChargingService();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });

        cbCondition1 = findViewById(R.id.cbCondition1);
        cbCondition2 = findViewById(R.id.cbCondition2);
        cbCondition3 = findViewById(R.id.cbCondition3);
        cbCondition4 = findViewById(R.id.cbCondition4);
        // All four filter boxes share one listener, so any change refilters and redraws
        // everything.
        cbCondition1.setOnCheckedChangeListener(mCheckedChangeListener);
        cbCondition2.setOnCheckedChangeListener(mCheckedChangeListener);
        cbCondition3.setOnCheckedChangeListener(mCheckedChangeListener);
        cbCondition4.setOnCheckedChangeListener(mCheckedChangeListener);
        typeParam = findViewById(R.id.typeParam);
        cbRecommend = findViewById(R.id.cbRecommend);
        cbPrice = findViewById(R.id.cbPrice);
        cbRemain = findViewById(R.id.cbRemain);
        // Recommend, price and remain act as a radio group. Checking one unchecks the other two,
        // which fires their listeners first. The checked box's own separator settings below
        // therefore run last and take effect.
        cbRecommend.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (isChecked)
            {
                cbPrice.setChecked(false);
                cbRemain.setChecked(false);
                if (currentTab == 0)
                {
                    // On the parking tab an INVISIBLE cbLine1 keeps its space; on the charging tab
                    // it is GONE.
                    cbLine1.setVisibility(INVISIBLE);
                } else if (currentTab == 1)
                {
                    cbLine1.setVisibility(GONE);
                }
                cbLine2.setVisibility(VISIBLE);
            } else
            {
                if (currentTab == 0)
                {
                    cbLine1.setVisibility(VISIBLE);
                } else
                {
                    cbLine1.setVisibility(GONE);
                }
            }
        });
        // For example, checking price unchecks recommend, whose listener makes cbLine1 visible on
        // tab 0. This branch then sets both separators INVISIBLE.
        cbPrice.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (isChecked)
            {
                cbRecommend.setChecked(false);
                cbRemain.setChecked(false);
                if (currentTab == 0)
                {
                    cbLine1.setVisibility(INVISIBLE);
                } else if (currentTab == 1)
                {
                    cbLine1.setVisibility(GONE);
                }
                cbLine2.setVisibility(INVISIBLE);
            } else
            {
                if (currentTab == 0)
                {
                    cbLine1.setVisibility(VISIBLE);
                } else
                {
                    cbLine1.setVisibility(GONE);
                }
                cbLine2.setVisibility(VISIBLE);
            }
        });
        cbRemain.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (isChecked)
            {
                cbRecommend.setChecked(false);
                cbPrice.setChecked(false);
                if (currentTab == 0)
                {
                    cbLine1.setVisibility(VISIBLE);
                } else if (currentTab == 1)
                {
                    cbLine1.setVisibility(GONE);
                }
                cbLine2.setVisibility(INVISIBLE);
            } else
            {
                cbLine2.setVisibility(VISIBLE);
            }
        });
        // Added after the checked-change listeners, so mCheckedClickListener sees the final
        // checked state of all three boxes.
        cbRecommend.setOnClickListener(mCheckedClickListener);
        cbPrice.setOnClickListener(mCheckedClickListener);
        cbRemain.setOnClickListener(mCheckedClickListener);
        // The separators are assigned here, after the listeners above that use them. Those
        // listeners only run on later checkbox changes.
        cbLine1 = findViewById(R.id.vCbLine1);
        cbLine2 = findViewById(R.id.vCbLine2);
        parkingService = findViewById(R.id.parkingService);
        chargingService = findViewById(R.id.chargingService);
        parkingCollect = findViewById(R.id.parkingCollect);
        parkingEntrance = findViewById(R.id.parkingEntrance);
        parkingFavor = findViewById(R.id.parkingFavor);
        parkingSearch = findViewById(R.id.parkingSearch);
        parkingLocate = findViewById(R.id.parkingLocate);
        parkingEntrancePrefix = findViewById(R.id.parkingEntrancePrefix);
        parkingEntranceTime = findViewById(R.id.parkingEntranceTime);
        parkingEntranceSuffix = findViewById(R.id.parkingEntranceSuffix);
        parkingEntrancePostfix = findViewById(R.id.parkingEntrancePostfix);
        parkingEntranceBorder = findViewById(R.id.parkingEntranceBorder);
        parkingEntranceImpl = findViewById(R.id.parkingEntranceImpl);
        parkingFavorite = findViewById(R.id.parkingFavorite);
        parkingFavorImpl = findViewById(R.id.parkingFavorImpl);
        chargingCollect = findViewById(R.id.chargingCollect);
        chargingFavor = findViewById(R.id.chargingFavor);
        chargingSearch = findViewById(R.id.chargingSearch);
        chargingLocate = findViewById(R.id.chargingLocate);
        chargingFavorite = findViewById(R.id.chargingFavorite);
        chargingFavorImpl = findViewById(R.id.chargingFavorImpl);

        // The parking and charging panels have parallel buttons that send the same channel calls
        // and run the same local actions.
        parkingCollect.setOnClickListener(view ->
        {
            SearchParkPlugin.getChannel().invokeMethod("push_collection", null);
        });
        parkingEntranceImpl.setOnClickListener(v ->
        {
            SearchParkPlugin.getChannel().invokeMethod("show_in_time", null);
        });
        // The favourite toggle works only when the destination has a "code"; favorSite returns
        // otherwise.
        parkingFavorImpl.setOnClickListener(view ->
        {
            favorSite();
        });
        parkingSearch.setOnClickListener(view ->
        {
            SearchParkPlugin.getChannel().invokeMethod("push_search", null);
        });
        parkingLocate.setOnClickListener(view ->
        {
            pinLocation();
        });

        chargingCollect.setOnClickListener(view ->
        {
            SearchParkPlugin.getChannel().invokeMethod("push_collection", null);
        });
        chargingFavorImpl.setOnClickListener(view ->
        {
            favorSite();
        });
        chargingSearch.setOnClickListener(view ->
        {
            SearchParkPlugin.getChannel().invokeMethod("push_search", null);
        });
        chargingLocate.setOnClickListener(view ->
        {
            pinLocation();
        });

        parkListView = findViewById(R.id.parkListView);
        parkDetailView = findViewById(R.id.parkDetailView);
        parkListView.setListener(new ParkListView.ListViewListener()
        {
            @Override
            public void onDownStart()
            {
            }

            @Override
            public void onSearch()
            {
                SearchParkPlugin.getChannel().invokeMethod("push_search", null);
            }

            @Override
            public void onUnSearch()
            {
                pinLocation();
            }

            @Override
            public void onItemClick(HashMap park)
            {
                // POI entries tagged "baidu" have no server record, so tapping them in the list
                // opens nothing.
                if (park.containsKey("baidu"))
                {
                    return;
                }
                SearchParkPlugin.getChannel().invokeMethod("push_detail", park);
            }

            @Override
            public void onNavi(LatLng end, HashMap endPoi)
            {
                // A true "indoorNavigation" flag routes through the Bluetooth beacon check in
                // checkLonLa; false or missing goes straight to startNavi. The value must be a
                // Boolean for the cast.
                if (endPoi.containsKey("indoorNavigation"))
                {
                    if ((Boolean) endPoi.get("indoorNavigation"))
                    {
                        checkLonLa(end, endPoi);
                    } else
                    {
                        startNavi(end, endPoi);
                    }
                } else
                {
                    startNavi(end, endPoi);
                }
            }

            @Override
            public void onDownEnd()
            {
                // When the list settles in its lowered position, the filter row and the current
                // tab's service panel reappear. onUpStart hides them as the list starts to rise.
                typeParam.setVisibility(VISIBLE);
                if (currentTab == 0)
                {
                    parkingService.setVisibility(VISIBLE);
                } else if (currentTab == 1)
                {
                    chargingService.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onUpStart()
            {
                typeParam.setVisibility(GONE);
                if (currentTab == 0)
                {
                    parkingService.setVisibility(GONE);
                } else if (currentTab == 1)
                {
                    chargingService.setVisibility(GONE);
                }
            }

            @Override
            public void onUpEnd()
            {
            }
        });
        parkDetailView.setListener(new ParkDetailView.DetailViewListener()
        {
            @Override
            public void onTelephony(String phone)
            {
                // Opens the dialer with the lot's number prefilled; it does not place the call.
                mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }

            @Override
            public void onClick(HashMap park)
            {
                SearchParkPlugin.getChannel().invokeMethod("push_detail", park);
            }

            @Override
            public void onNavi(LatLng end, HashMap endPoi)
            {
                if (endPoi.containsKey("indoorNavigation"))
                {
                    if ((Boolean) endPoi.get("indoorNavigation"))
                    {
                        checkLonLa(end, endPoi);
                    } else
                    {
                        startNavi(end, endPoi);
                    }
                } else
                {
                    startNavi(end, endPoi);
                }
            }
        });
        // Posted so it runs after layout, when the container height is known. For example, a 2000
        // px container at density 3 gives an initial list height of 2000 - 852 = 1148 px, and 1068
        // px is used when no height is measured yet.
        post(() ->
        {
            mapView.setVisibility(VISIBLE);
            int containerHeight = getHeight();
            if (containerHeight <= 0)
            {
                containerHeight = getMeasuredHeight();
            }
            int initialHeight = containerHeight > 0 ? containerHeight - dp2px(284) : 1068;
            int scrollHeight = dp2px(154);
            parkListView.initialize(initialHeight, scrollHeight, currentData);
        });
        // Used only by checkDisplayType for charging fees, which runs after this point.
        format = new DecimalFormat("#0.00");
    }

    /**
     * Resets the controls for the parking tab. The filter listeners are detached while the four
     * boxes are unchecked, so the refilter and redraw run once at the end instead of up to four
     * times.
     */
    private void checkParkingService()
    {
        cbCondition1.setText("对外开放");
        cbCondition2.setText("租赁车位");
        cbCondition3.setText("预约服务");
        cbCondition4.setText("停车优惠");

        cbCondition1.setOnCheckedChangeListener(null);
        cbCondition2.setOnCheckedChangeListener(null);
        cbCondition3.setOnCheckedChangeListener(null);
        cbCondition4.setOnCheckedChangeListener(null);
        cbCondition1.setChecked(false);
        cbCondition2.setChecked(false);
        cbCondition3.setChecked(false);
        cbCondition4.setChecked(false);
        cbCondition1.setOnCheckedChangeListener(mCheckedChangeListener);
        cbCondition2.setOnCheckedChangeListener(mCheckedChangeListener);
        cbCondition3.setOnCheckedChangeListener(mCheckedChangeListener);
        cbCondition4.setOnCheckedChangeListener(mCheckedChangeListener);

        cbRecommend.setVisibility(VISIBLE);
        // setChecked does not call the click listener, but recommend's checked-change listener
        // still unchecks price and remain. The separator lines are then set explicitly.
        cbRecommend.setChecked(true);
        cbPrice.setChecked(false);
        cbRemain.setChecked(false);
        cbLine1.setVisibility(INVISIBLE);
        cbLine2.setVisibility(VISIBLE);

        parkingService.setVisibility(VISIBLE);
        chargingService.setVisibility(GONE);
        // Tells the list which tab's fields to render before the refilter refreshes it.
        parkListView.setDataType(currentTab);

        // The previous selection belongs to the old pin set, so it is dropped without restoring
        // its icon.
        currentParkMarker = null;
        hideSelectParkView();
        checkScreeningCondition();
        placePinOfPark(currentData);
    }

    /**
     * Resets the controls for the charging tab. Recommend is hidden but left checked, so price and
     * remain are off and checkDisplayType draws no labels until one of them is clicked.
     */
    private void checkChargingService()
    {
        cbCondition1.setText("开放电桩");
        cbCondition2.setText("快充服务");
        cbCondition3.setText("慢充服务");
        cbCondition4.setText("停车减免");

        cbCondition1.setOnCheckedChangeListener(null);
        cbCondition2.setOnCheckedChangeListener(null);
        cbCondition3.setOnCheckedChangeListener(null);
        cbCondition4.setOnCheckedChangeListener(null);
        cbCondition1.setChecked(false);
        cbCondition2.setChecked(false);
        cbCondition3.setChecked(false);
        cbCondition4.setChecked(false);
        cbCondition1.setOnCheckedChangeListener(mCheckedChangeListener);
        cbCondition2.setOnCheckedChangeListener(mCheckedChangeListener);
        cbCondition3.setOnCheckedChangeListener(mCheckedChangeListener);
        cbCondition4.setOnCheckedChangeListener(mCheckedChangeListener);

        cbRecommend.setVisibility(GONE);
        cbRecommend.setChecked(true);
        cbPrice.setChecked(false);
        cbRemain.setChecked(false);
        cbLine1.setVisibility(GONE);
        cbLine2.setVisibility(VISIBLE);

        parkingService.setVisibility(GONE);
        chargingService.setVisibility(VISIBLE);
        parkListView.setDataType(currentTab);

        currentParkMarker = null;
        hideSelectParkView();
        checkScreeningCondition();
        placePinOfPark(currentData);
    }

    /**
     * Rebuilds currentData from the current tab's source list. Every checked filter must pass
     * (AND), and each filter skips an entry that fails it. Integer casts throw when a field has
     * another type, and the exception reaches the caller.
     */
    private void checkScreeningCondition()
    {
        if (currentTab == 0)
        {
            // An empty source still refreshes the list as loaded, so the list shows no entries
            // instead of a loading state.
            if (dataParkSource.isEmpty())
            {
                currentData.clear();
                parkListView.vSync(ParkListView.STATE.LOADED);
                return;
            }
            currentData.clear();
            for (HashMap map : dataParkSource)
            {
                if (cbCondition1.isChecked())
                {
                    // Open filter: an entry is dropped only when "parkingLotAttribute" exists and
                    // is neither 0 nor 2. For example, 1 is dropped, while a missing key or 2 is
                    // kept.
                    if (map.containsKey("parkingLotAttribute") &&
                            ((Integer) map.get("parkingLotAttribute") != 0 && (Integer) map.get("parkingLotAttribute") != 2))
                    {
                        continue;
                    }
                }
                if (cbCondition2.isChecked())
                {
                    // Rental filter keeps only entries with "isLongRent" equal to 1.
                    if (!map.containsKey("isLongRent") || (Integer) map.get("isLongRent") != 1)
                    {
                        continue;
                    }
                }
                if (cbCondition3.isChecked())
                {
                    // Reservation filter keeps only entries with "isAppointment" equal to 2.
                    if (!map.containsKey("isAppointment") || (Integer) map.get("isAppointment") != 2)
                    {
                        continue;
                    }
                }
                if (cbCondition4.isChecked())
                {
                    // Discount filter keeps only entries whose "isGetCoupon" is the String "1"; an
                    // Integer 1 would not match.
                    if (!map.containsKey("isGetCoupon") || !"1".equals(map.get("isGetCoupon")))
                    {
                        continue;
                    }
                }
                currentData.add(map);
            }
        } else if (currentTab == 1)
        {
            if (dataChargeSource.isEmpty())
            {
                currentData.clear();
                parkListView.vSync(ParkListView.STATE.LOADED);
                return;
            }
            currentData.clear();
            for (HashMap map : dataChargeSource)
            {
                if (cbCondition1.isChecked())
                {
                    if (map.containsKey("parkingLotAttribute") &&
                            ((Integer) map.get("parkingLotAttribute") != 0 && (Integer) map.get("parkingLotAttribute") != 2))
                    {
                        continue;
                    }
                }
                if (cbCondition2.isChecked())
                {
                    // Fast-charge filter keeps entries whose "fastTotal" is present, non-null and
                    // non-zero.
                    if (!map.containsKey("fastTotal") || map.get("fastTotal") == null || (Integer) map.get("fastTotal") == 0)
                    {
                        continue;
                    }
                }
                if (cbCondition3.isChecked())
                {
                    // Slow-charge filter tests "freeCountNum" the same way.
                    if (!map.containsKey("freeCountNum") || map.get("freeCountNum") == null || (Integer) map.get("freeCountNum") == 0)
                    {
                        continue;
                    }
                }
                if (cbCondition4.isChecked())
                {
                    // Parking-reduction filter keeps entries whose "chargeReduction" is the String
                    // "1".
                    if (!map.containsKey("chargeReduction") || !"1".equals(map.get("chargeReduction")))
                    {
                        continue;
                    }
                }
                currentData.add(map);
            }
        }
        // Signals the list that currentData has been refilled and loading is over.
        parkListView.vSync(ParkListView.STATE.LOADED);
    }

    /**
     * Redraws the label markers above the pins for currentData: price text when price is checked,
     * free-space count when remain is checked, and none otherwise. On tab 0 it does nothing while
     * the paged result is showing, and it leaves the existing labels in place then.
     */
    @SuppressLint("SetTextI18n")
    private void checkDisplayType()
    {
        if (currentTab == 0)
        {
            if (dataSourceReusePaging)
            {
                return;
            }
        }
        if (!tagOverlays.isEmpty())
        {
            baiduMap.removeOverLays(tagOverlays);
            tagOverlays.clear();
        }
        if (currentTab == 0)
        {
            try
            {
                List<OverlayOptions> options = new ArrayList<>();
                List<BitmapDescriptor> bitmapDescriptors = new ArrayList<>();
                for (HashMap park : currentData)
                {
                    // POI entries have no price or free-space data, so they get no label.
                    if (park.containsKey("baidu"))
                    {
                        continue;
                    }
                    TextView textView = null;
                    if (cbPrice.isChecked())
                    {
                        // The price layout is inflated only once and its two TextViews are reused
                        // for every marker.
                        if (priceView1 == null || priceView2 == null)
                        {
                            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.search_park_price_view, null);
                            priceView1 = viewGroup.findViewById(R.id.tvPrice1);
                            priceView2 = viewGroup.findViewById(R.id.tvPrice2);
                        }
                        int freeSpaceNum = 0;
                        if (park.containsKey("freeSpaceNum"))
                        {
                            freeSpaceNum = (int) park.get("freeSpaceNum");
                        }
                        if (freeSpaceNum > 0)
                        {
                            textView = priceView1;
                        } else
                        {
                            textView = priceView2;
                        }
                        // "price" must be a String. Empty shows "暂无计费信息" and "当前免费" is shown as
                        // is. A number above 0 gets the unit appended, for example "5" with
                        // unitPrice "小时" becomes "5元/小时", and 0 shows "当前免费". Non-numeric text
                        // throws, and the catch below then skips adding every label of this pass.
                        String textString = (String) park.get("price");
                        if (TextUtils.isEmpty(textString))
                        {
                            textView.setText("暂无计费信息");
                        } else if ("当前免费".equals(textString))
                        {
                            textView.setText("当前免费");
                        } else
                        {
                            double price = Double.parseDouble(textString);
                            if (price > 0)
                            {
                                textView.setText(textString + "元/" + park.get("unitPrice"));
                            } else
                            {
                                textView.setText("当前免费");
                            }
                        }
                    } else if (cbRemain.isChecked())
                    {
                        if (remainView1 == null || remainView2 == null)
                        {
                            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.search_park_remain_view, null);
                            remainView1 = viewGroup.findViewById(R.id.tvRemain1);
                            remainView2 = viewGroup.findViewById(R.id.tvRemain2);
                        }
                        int freeSpaceNum = 0;
                        if (park.containsKey("freeSpaceNum"))
                        {
                            freeSpaceNum = (int) park.get("freeSpaceNum");
                        }
                        if (freeSpaceNum > 0)
                        {
                            textView = remainView1;
                        } else
                        {
                            textView = remainView2;
                        }
                        // Counts above 99 are capped; for example 150 shows "99+" and 7 shows "7".
                        if (freeSpaceNum > 99)
                        {
                            textView.setText("99+");
                        } else
                        {
                            textView.setText(freeSpaceNum + "");
                        }
                    }
                    if (textView != null)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", park);
                        LatLng latLng = new LatLng(Double.parseDouble(String.valueOf(park.get("latitude"))),
                                Double.parseDouble(String.valueOf(park.get("longitude"))));
                        // The TextView is rendered into a bitmap here, which lets the same view
                        // carry the next park's text.
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(textView);
                        // The label is anchored at its bottom center and shifted 30 dp up so it
                        // sits above the pin. It is not clickable, so taps reach the pin beneath
                        // it. z-index 4 matches the tagged pins.
                        MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                                .yOffset(-dp2px(30)).anchor(0.5f, 1.0f).icon(bitmapDescriptor)
                                .scaleX(0.866f).scaleY(0.866f)
                                .extraInfo(bundle).zIndex(4).clickable(false);
                        options.add(markerOptions);
                        bitmapDescriptors.add(bitmapDescriptor);
                    }
                }
                // All labels are added in one batch. Their descriptors are recycled only after
                // addOverlays has taken them.
                tagOverlays.addAll(baiduMap.addOverlays(options));
                for (BitmapDescriptor bitmapDescriptor : bitmapDescriptors)
                {
                    bitmapDescriptor.recycle();
                }
                options.clear();
                bitmapDescriptors.clear();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (currentTab == 1)
        {
            try
            {
                List<OverlayOptions> options = new ArrayList<>();
                List<BitmapDescriptor> bitmapDescriptors = new ArrayList<>();
                for (HashMap park : currentData)
                {
                    TextView textView = null;
                    if (cbPrice.isChecked())
                    {
                        if (priceView1 == null || priceView2 == null)
                        {
                            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.search_park_price_view, null);
                            priceView1 = viewGroup.findViewById(R.id.tvPrice1);
                            priceView2 = viewGroup.findViewById(R.id.tvPrice2);
                        }
                        // A charging site's free count is fast idle plus free charge spaces; for
                        // example 2 + 3 = 5 picks view 1.
                        int freeSpaceNum = 0;
                        if (park.containsKey("fastIdle"))
                        {
                            freeSpaceNum += (int) park.get("fastIdle");
                        }
                        if (park.containsKey("freeChargeSpaceNum"))
                        {
                            freeSpaceNum += (int) park.get("freeChargeSpaceNum");
                        }
                        if (freeSpaceNum > 0)
                        {
                            textView = priceView1;
                        } else
                        {
                            textView = priceView2;
                        }
                        // The slow fee is preferred and the fast fee is the fallback. "当前免费" shows
                        // "0.00元/度", and a numeric fee is formatted to two decimals, for example
                        // "1.2" becomes "1.20元/度".
                        String textString = (String) park.get("slowCurrentFee");
                        if (TextUtils.isEmpty(textString))
                        {
                            textString = (String) park.get("fastCurrentFee");
                        }
                        if (TextUtils.isEmpty(textString))
                        {
                            textView.setText("暂无计费信息");
                        } else if ("当前免费".equals(textString))
                        {
                            textView.setText("0.00元/度");
                        } else
                        {
                            double price = Double.parseDouble(textString);
                            textView.setText(format.format(price) + "元/度");
                        }
                    } else if (cbRemain.isChecked())
                    {
                        if (remainView1 == null || remainView2 == null)
                        {
                            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.search_park_remain_view, null);
                            remainView1 = viewGroup.findViewById(R.id.tvRemain1);
                            remainView2 = viewGroup.findViewById(R.id.tvRemain2);
                        }
                        int freeSpaceNum = 0;
                        if (park.containsKey("fastIdle"))
                        {
                            freeSpaceNum += (int) park.get("fastIdle");
                        }
                        if (park.containsKey("freeChargeSpaceNum"))
                        {
                            freeSpaceNum += (int) park.get("freeChargeSpaceNum");
                        }
                        if (freeSpaceNum > 0)
                        {
                            textView = remainView1;
                        } else
                        {
                            textView = remainView2;
                        }
                        if (freeSpaceNum > 99)
                        {
                            textView.setText("99+");
                        } else
                        {
                            textView.setText(freeSpaceNum + "");
                        }
                    }
                    if (textView != null)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", park);
                        LatLng latLng = new LatLng(Double.parseDouble(String.valueOf(park.get("latitude"))),
                                Double.parseDouble(String.valueOf(park.get("longitude"))));
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(textView);
                        MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                                .yOffset(-dp2px(30)).anchor(0.5f, 1.0f).icon(bitmapDescriptor)
                                .scaleX(0.866f).scaleY(0.866f)
                                .extraInfo(bundle).zIndex(4).clickable(false);
                        options.add(markerOptions);
                        bitmapDescriptors.add(bitmapDescriptor);
                    }
                }
                tagOverlays.addAll(baiduMap.addOverlays(options));
                for (BitmapDescriptor bitmapDescriptor : bitmapDescriptors)
                {
                    bitmapDescriptor.recycle();
                }
                options.clear();
                bitmapDescriptors.clear();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks Flutter to toggle the destination's favourite state. Only a Boolean true reply flips
     * the local "collection" key and both favourite checkboxes. A false, null or error reply
     * changes nothing here.
     */
    private void favorSite()
    {
        if (destination == null)
        {
            return;
        }
        if (!destination.containsKey("code"))
        {
            return;
        }
        SearchParkPlugin.getChannel().invokeMethod("collect_destination", destination, new MethodChannel.Result()
        {
            @Override
            public void success(@Nullable Object result)
            {
                if (result == null)
                {
                    return;
                }
                // The reply must be a Boolean for this cast.
                if ((Boolean) result)
                {
                    if (destination.containsKey("collection"))
                    {
                        destination.remove("collection");
                        parkingFavorite.setChecked(false);
                        chargingFavorite.setChecked(false);
                    } else
                    {
                        destination.put("collection", true);
                        parkingFavorite.setChecked(true);
                        chargingFavorite.setChecked(true);
                    }
                }
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails)
            {
            }

            @Override
            public void notImplemented()
            {
            }
        });
    }

    /**
     * Moves the search back to the user's location. A null fix shows a tip and stops. When a
     * coordinate matches the search center, the map is only recentered without a new search.
     * Otherwise the destination is dropped, the user pin moves, and a new search starts. In both
     * cases Flutter is notified afterwards.
     */
    private void pinLocation()
    {
        if (mLocation == null)
        {
            mLocation = LocationManager.getInstance().getLocation();
        }
        if (mLocation == null)
        {
            SearchParkPlugin.getChannel().invokeMethod("show_tip", "无法获取当前位置");
            return;
        }
        // The comparison is exact on doubles, and a match in either coordinate is enough to take
        // the recenter-only path.
        if (latitude == mLocation.getLatitude() || longitude == mLocation.getLongitude())
        {
            LatLng latLng = new LatLng(latitude, longitude);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
        } else
        {
            latitude = mLocation.getLatitude();
            longitude = mLocation.getLongitude();
            destination = null;
            parkListView.setDestination(null);
            LatLng latLng = new LatLng(latitude, longitude);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
            placePinOfUser(latLng);
            searchParks(latLng);
        }
        SearchParkPlugin.getChannel().invokeMethod("change_to_user_location", null);
    }

    /**
     * Applies the destination's own "time" and "normalTime" as the entry time without searching,
     * and passes the destination to the list. It then asks Flutter whether the destination is
     * collected. The last step needs a "code"; without one it is skipped.
     */
    private void loadDestination()
    {
        if (destination == null)
        {
            return;
        }
        changeInParkTime(destination, false);
        parkListView.setDestination(destination);
        if (!destination.containsKey("code"))
        {
            return;
        }
        SearchParkPlugin.getChannel().invokeMethod("is_collected", destination, new MethodChannel.Result()
        {
            @Override
            public void success(@Nullable Object result)
            {
                if (result == null)
                {
                    return;
                }
                // A true reply adds "collection", and false removes it. Both checkboxes follow
                // either way.
                if ((Boolean) result)
                {
                    destination.put("collection", true);
                    parkingFavorite.setChecked(true);
                    chargingFavorite.setChecked(true);
                } else
                {
                    destination.remove("collection");
                    parkingFavorite.setChecked(false);
                    chargingFavorite.setChecked(false);
                }
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails)
            {
            }

            @Override
            public void notImplemented()
            {
            }
        });
    }

    /**
     * Replaces the user-location markers at latLng. The first is an animated marker cycling
     * through 65 frames at z-index 1. The second is a static user icon scaled 1.3 at z-index 2,
     * drawn on top. Neither marker is clickable.
     */
    private void placePinOfUser(LatLng latLng)
    {
        try
        {
            if (!userOverlays.isEmpty())
            {
                baiduMap.removeOverLays(userOverlays);
                userOverlays.clear();
            }
            BitmapDescriptor bitmap1 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_1);
            BitmapDescriptor bitmap2 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_2);
            BitmapDescriptor bitmap3 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_3);
            BitmapDescriptor bitmap4 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_4);
            BitmapDescriptor bitmap5 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_5);
            BitmapDescriptor bitmap6 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_6);
            BitmapDescriptor bitmap7 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_7);
            BitmapDescriptor bitmap8 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_8);
            BitmapDescriptor bitmap9 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_9);
            BitmapDescriptor bitmap10 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_10);
            BitmapDescriptor bitmap11 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_11);
            BitmapDescriptor bitmap12 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_12);
            BitmapDescriptor bitmap13 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_13);
            BitmapDescriptor bitmap14 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_14);
            BitmapDescriptor bitmap15 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_15);
            BitmapDescriptor bitmap16 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_16);
            BitmapDescriptor bitmap17 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_17);
            BitmapDescriptor bitmap18 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_18);
            BitmapDescriptor bitmap19 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_19);
            BitmapDescriptor bitmap20 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_20);
            BitmapDescriptor bitmap21 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_21);
            BitmapDescriptor bitmap22 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_22);
            BitmapDescriptor bitmap23 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_23);
            BitmapDescriptor bitmap24 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_24);
            BitmapDescriptor bitmap25 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_25);
            BitmapDescriptor bitmap26 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_26);
            BitmapDescriptor bitmap27 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_27);
            BitmapDescriptor bitmap28 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_28);
            BitmapDescriptor bitmap29 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_29);
            BitmapDescriptor bitmap30 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_30);
            BitmapDescriptor bitmap31 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_31);
            BitmapDescriptor bitmap32 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_32);
            BitmapDescriptor bitmap33 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_33);
            BitmapDescriptor bitmap34 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_34);
            BitmapDescriptor bitmap35 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_35);
            BitmapDescriptor bitmap36 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_36);
            BitmapDescriptor bitmap37 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_37);
            BitmapDescriptor bitmap38 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_38);
            BitmapDescriptor bitmap39 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_39);
            BitmapDescriptor bitmap40 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_40);
            BitmapDescriptor bitmap41 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_41);
            BitmapDescriptor bitmap42 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_42);
            BitmapDescriptor bitmap43 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_43);
            BitmapDescriptor bitmap44 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_44);
            BitmapDescriptor bitmap45 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_45);
            BitmapDescriptor bitmap46 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_46);
            BitmapDescriptor bitmap47 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_47);
            BitmapDescriptor bitmap48 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_48);
            BitmapDescriptor bitmap49 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_49);
            BitmapDescriptor bitmap50 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_50);
            BitmapDescriptor bitmap51 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_51);
            BitmapDescriptor bitmap52 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_52);
            BitmapDescriptor bitmap53 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_53);
            BitmapDescriptor bitmap54 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_54);
            BitmapDescriptor bitmap55 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_55);
            BitmapDescriptor bitmap56 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_56);
            BitmapDescriptor bitmap57 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_57);
            BitmapDescriptor bitmap58 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_58);
            BitmapDescriptor bitmap59 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_59);
            BitmapDescriptor bitmap60 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_60);
            BitmapDescriptor bitmap61 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_61);
            BitmapDescriptor bitmap62 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_62);
            BitmapDescriptor bitmap63 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_63);
            BitmapDescriptor bitmap64 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_64);
            BitmapDescriptor bitmap65 = BitmapDescriptorFactory.fromResource(R.drawable.user_marker_65);
            // Frames play in the order added, user_marker_1 through user_marker_65.
            List<BitmapDescriptor> bitmapDescriptors = new ArrayList<>();
            bitmapDescriptors.add(bitmap1);
            bitmapDescriptors.add(bitmap2);
            bitmapDescriptors.add(bitmap3);
            bitmapDescriptors.add(bitmap4);
            bitmapDescriptors.add(bitmap5);
            bitmapDescriptors.add(bitmap6);
            bitmapDescriptors.add(bitmap7);
            bitmapDescriptors.add(bitmap8);
            bitmapDescriptors.add(bitmap9);
            bitmapDescriptors.add(bitmap10);
            bitmapDescriptors.add(bitmap11);
            bitmapDescriptors.add(bitmap12);
            bitmapDescriptors.add(bitmap13);
            bitmapDescriptors.add(bitmap14);
            bitmapDescriptors.add(bitmap15);
            bitmapDescriptors.add(bitmap16);
            bitmapDescriptors.add(bitmap17);
            bitmapDescriptors.add(bitmap18);
            bitmapDescriptors.add(bitmap19);
            bitmapDescriptors.add(bitmap20);
            bitmapDescriptors.add(bitmap21);
            bitmapDescriptors.add(bitmap22);
            bitmapDescriptors.add(bitmap23);
            bitmapDescriptors.add(bitmap24);
            bitmapDescriptors.add(bitmap25);
            bitmapDescriptors.add(bitmap26);
            bitmapDescriptors.add(bitmap27);
            bitmapDescriptors.add(bitmap28);
            bitmapDescriptors.add(bitmap29);
            bitmapDescriptors.add(bitmap30);
            bitmapDescriptors.add(bitmap31);
            bitmapDescriptors.add(bitmap32);
            bitmapDescriptors.add(bitmap33);
            bitmapDescriptors.add(bitmap34);
            bitmapDescriptors.add(bitmap35);
            bitmapDescriptors.add(bitmap36);
            bitmapDescriptors.add(bitmap37);
            bitmapDescriptors.add(bitmap38);
            bitmapDescriptors.add(bitmap39);
            bitmapDescriptors.add(bitmap40);
            bitmapDescriptors.add(bitmap41);
            bitmapDescriptors.add(bitmap42);
            bitmapDescriptors.add(bitmap43);
            bitmapDescriptors.add(bitmap44);
            bitmapDescriptors.add(bitmap45);
            bitmapDescriptors.add(bitmap46);
            bitmapDescriptors.add(bitmap47);
            bitmapDescriptors.add(bitmap48);
            bitmapDescriptors.add(bitmap49);
            bitmapDescriptors.add(bitmap50);
            bitmapDescriptors.add(bitmap51);
            bitmapDescriptors.add(bitmap52);
            bitmapDescriptors.add(bitmap53);
            bitmapDescriptors.add(bitmap54);
            bitmapDescriptors.add(bitmap55);
            bitmapDescriptors.add(bitmap56);
            bitmapDescriptors.add(bitmap57);
            bitmapDescriptors.add(bitmap58);
            bitmapDescriptors.add(bitmap59);
            bitmapDescriptors.add(bitmap60);
            bitmapDescriptors.add(bitmap61);
            bitmapDescriptors.add(bitmap62);
            bitmapDescriptors.add(bitmap63);
            bitmapDescriptors.add(bitmap64);
            bitmapDescriptors.add(bitmap65);
            // The frame period passed to the SDK is 16 on a TextureMapView and 4 on a MapView.
            OverlayOptions option1 = new MarkerOptions().position(latLng).icons(bitmapDescriptors)
                    .anchor(0.5f, 0.5f).period(mapView instanceof TextureMapView ? 16 : 4).zIndex(1).clickable(false);
            userOverlays.add(baiduMap.addOverlay(option1));
            OverlayOptions option2 = new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_user)).anchor(0.5f, 0.5f)
                    .scaleX(1.3f).scaleY(1.3f).zIndex(2).clickable(false);
            userOverlays.add(baiduMap.addOverlay(option2));
            // The frame descriptors are recycled once addOverlay has consumed them.
            bitmap1.recycle();
            bitmap2.recycle();
            bitmap3.recycle();
            bitmap4.recycle();
            bitmap5.recycle();
            bitmap6.recycle();
            bitmap7.recycle();
            bitmap8.recycle();
            bitmap9.recycle();
            bitmap10.recycle();
            bitmap11.recycle();
            bitmap12.recycle();
            bitmap13.recycle();
            bitmap14.recycle();
            bitmap15.recycle();
            bitmap16.recycle();
            bitmap17.recycle();
            bitmap18.recycle();
            bitmap19.recycle();
            bitmap20.recycle();
            bitmap21.recycle();
            bitmap22.recycle();
            bitmap23.recycle();
            bitmap24.recycle();
            bitmap25.recycle();
            bitmap26.recycle();
            bitmap27.recycle();
            bitmap28.recycle();
            bitmap29.recycle();
            bitmap30.recycle();
            bitmap31.recycle();
            bitmap32.recycle();
            bitmap33.recycle();
            bitmap34.recycle();
            bitmap35.recycle();
            bitmap36.recycle();
            bitmap37.recycle();
            bitmap38.recycle();
            bitmap39.recycle();
            bitmap40.recycle();
            bitmap41.recycle();
            bitmap42.recycle();
            bitmap43.recycle();
            bitmap44.recycle();
            bitmap45.recycle();
            bitmap46.recycle();
            bitmap47.recycle();
            bitmap48.recycle();
            bitmap49.recycle();
            bitmap50.recycle();
            bitmap51.recycle();
            bitmap52.recycle();
            bitmap53.recycle();
            bitmap54.recycle();
            bitmap55.recycle();
            bitmap56.recycle();
            bitmap57.recycle();
            bitmap58.recycle();
            bitmap59.recycle();
            bitmap60.recycle();
            bitmap61.recycle();
            bitmap62.recycle();
            bitmap63.recycle();
            bitmap64.recycle();
            bitmap65.recycle();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes all labels and pins and clears the reference list, then draws one pin per entry and
     * finally redraws labels. An empty list returns before drawing, so the map shows no pins or
     * labels.
     */
    private void placePinOfPark(List<HashMap> data)
    {
        try
        {
            if (!tagOverlays.isEmpty())
            {
                baiduMap.removeOverLays(tagOverlays);
                tagOverlays.clear();
            }
            if (!parkOverlays.isEmpty())
            {
                baiduMap.removeOverLays(parkOverlays);
                parkOverlays.clear();
            }
            referOverlays.clear();
            if (data.isEmpty())
            {
                return;
            }
            if (currentTab == 0)
            {
                for (HashMap map : data)
                {
                    Bundle bundle = new Bundle();
                    // The entry map travels in the marker's extra info. Marker clicks, icon
                    // restores and label code read it back from there.
                    bundle.putSerializable("data", map);
                    LatLng latLng = new LatLng(Double.parseDouble(String.valueOf(map.get("latitude"))),
                            Double.parseDouble(String.valueOf(map.get("longitude"))));
                    int freeSpaceNum = 0;
                    if (map.containsKey("freeSpaceNum"))
                    {
                        freeSpaceNum = (int) map.get("freeSpaceNum");
                    }
                    BitmapDescriptor icon = null;
                    boolean refer = true;
                    // Tab-0 icon rules: POI entries get pin 3. With recommend on, two or more tags
                    // give the synthetic icon and one known tag gives its own icon; one unknown
                    // tag, an empty tag list or no lotTag falls back to the availability pin.
                    // Recommend off always uses the availability pin.
                    if (map.containsKey("baidu"))
                    {
                        icon = getBitmapDescriptor(R.drawable.icon_pin_park_3);
                        refer = false;
                    } else if (cbRecommend.isChecked())
                    {
                        if (map.containsKey("lotTag"))
                        {
                            List<String> tagList = (List<String>) map.get("lotTag");
                            if (tagList.size() > 1)
                            {
                                icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_park_synthetic);
                            } else if (tagList.size() == 1)
                            {
                                if ("距离最近".equals(tagList.get(0)))
                                {
                                    icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_park_near);
                                } else if ("价格最低".equals(tagList.get(0)))
                                {
                                    icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_park_cheap);
                                } else if ("余位充足".equals(tagList.get(0)))
                                {
                                    icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_park_enough);
                                } else
                                {
                                    if (freeSpaceNum > 0)
                                    {
                                        icon = getBitmapDescriptor(R.drawable.icon_pin_park_1);
                                    } else
                                    {
                                        icon = getBitmapDescriptor(R.drawable.icon_pin_park_2);
                                    }
                                }
                            } else
                            {
                                if (freeSpaceNum > 0)
                                {
                                    icon = getBitmapDescriptor(R.drawable.icon_pin_park_1);
                                } else
                                {
                                    icon = getBitmapDescriptor(R.drawable.icon_pin_park_2);
                                }
                                refer = false;
                            }
                        } else
                        {
                            if (freeSpaceNum > 0)
                            {
                                icon = getBitmapDescriptor(R.drawable.icon_pin_park_1);
                            } else
                            {
                                icon = getBitmapDescriptor(R.drawable.icon_pin_park_2);
                            }
                            refer = false;
                        }
                    } else
                    {
                        if (freeSpaceNum > 0)
                        {
                            icon = getBitmapDescriptor(R.drawable.icon_pin_park_1);
                        } else
                        {
                            icon = getBitmapDescriptor(R.drawable.icon_pin_park_2);
                        }
                        refer = false;
                    }
                    // Reference markers are drawn at z-index 4, above plain pins at 3.
                    OverlayOptions option = new MarkerOptions().position(latLng).icon(icon)
                            .scaleX(1.2f).scaleY(1.2f).extraInfo(bundle)
                            .zIndex(refer ? 4 : 3);
                    Overlay overlay = baiduMap.addOverlay(option);
                    parkOverlays.add(overlay);
                    if (refer)
                    {
                        referOverlays.add(overlay);
                    }
                }
            } else if (currentTab == 1)
            {
                for (HashMap map : data)
                {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", map);
                    LatLng latLng = new LatLng(Double.parseDouble(String.valueOf(map.get("latitude"))),
                            Double.parseDouble(String.valueOf(map.get("longitude"))));
                    // Charging pins use the same free-count sum as the labels: pin 1 when the sum
                    // is above 0, pin 2 otherwise.
                    int freeSpaceNum = 0;
                    if (map.containsKey("fastIdle"))
                    {
                        freeSpaceNum += (int) map.get("fastIdle");
                    }
                    if (map.containsKey("freeChargeSpaceNum"))
                    {
                        freeSpaceNum += (int) map.get("freeChargeSpaceNum");
                    }
                    BitmapDescriptor icon;
                    if (freeSpaceNum > 0)
                    {
                        icon = getBitmapDescriptor(R.drawable.icon_pin_charge_1);
                    } else
                    {
                        icon = getBitmapDescriptor(R.drawable.icon_pin_charge_2);
                    }
                    OverlayOptions option = new MarkerOptions().position(latLng).icon(icon)
                            .scaleX(1.2f).scaleY(1.2f).extraInfo(bundle)
                            .zIndex(3);
                    parkOverlays.add(baiduMap.addOverlay(option));
                }
            }
            // Labels are rebuilt after the pins, because the pin pass above removed the old ones.
            checkDisplayType();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Markers without extra info or without a "data" entry are not handled here, and the map's
     * default click handling continues.
     */
    private boolean onMarkerClicked(Marker marker)
    {
        Bundle bundle = marker.getExtraInfo();
        if (bundle == null)
        {
            return false;
        }
        HashMap park = (HashMap) bundle.getSerializable("data");
        if (park == null)
        {
            return false;
        }
        showSelectParkView(marker, park);
        return true;
    }

    /**
     * Selects a pin. It clears the old selection, highlights the marker, requests doorways and
     * outline, starts a route, swaps the list for the detail panel, and requests detail and
     * distance text. The replies are matched to this selection by marker identity or timestamp.
     */
    private void showSelectParkView(Marker marker, HashMap park)
    {
        hideSelectParkView();
        // POI pins cannot be selected: the previous selection is still cleared, but nothing else
        // happens.
        if (park.containsKey("baidu"))
        {
            return;
        }
        BitmapDescriptor icon = null;
        if (currentTab == 0)
        {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_park);
        } else if (currentTab == 1)
        {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_charge);
        }
        if (icon != null)
        {
            marker.setIcon(icon);
            // z-index 5 puts the selected pin above every tagged pin, plain pin and label.
            marker.setZIndex(5);
            // The descriptor is recycled once the marker holds its icon.
            icon.recycle();
        }
        currentParkMarker = marker;

        HashMap params = new HashMap();
        params.put("parkingLotId", park.get("id"));
        SearchParkPlugin.getChannel().invokeMethod("getlocation_list", params, new MethodChannel.Result()
        {
            @Override
            public void success(Object result)
            {
                if (result == null)
                {
                    return;
                }
                if (!(result instanceof HashMap))
                {
                    return;
                }
                // Doors and outline of a park that is no longer selected are not drawn.
                if (marker != currentParkMarker)
                {
                    return;
                }
                try
                {
                    HashMap map = (HashMap) result;
                    List<OverlayOptions> options = new LinkedList<>();
                    if (map.containsKey("doorwayList"))
                    {
                        List<HashMap> doorwayList = (List<HashMap>) map.get("doorwayList");
                        if (doorwayList != null && !doorwayList.isEmpty())
                        {
                            for (int i = 0; i < doorwayList.size(); i++)
                            {
                                // Doorway coordinates must be Strings for these casts; other types
                                // throw, and the catch below stops adding further doorways.
                                LatLng latLng = new LatLng(Double.parseDouble(((String) doorwayList.get(i).get("latitude"))),
                                        Double.parseDouble(((String) doorwayList.get(i).get("longitude"))));
                                BitmapDescriptor icon;
                                int direction = (int) doorwayList.get(i).get("direction");
                                // Direction 1 uses the exit icon, 2 the entrance icon, and 3 the
                                // passageway icon. Any other value also uses the entrance icon.
                                switch (direction)
                                {
                                    case 1:
                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_door_exit);
                                        break;
                                    case 2:
                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_door_entrance);
                                        break;
                                    case 3:
                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_door_passageway);
                                        break;
                                    default:
                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_door_entrance);
                                        break;
                                }
                                OverlayOptions option = new MarkerOptions().position(latLng).icon(icon)
                                        .scaleX(0.866f).scaleY(0.866f)
                                        .zIndex(3).clickable(false);
                                options.add(option);
                                doorOverlays.add(baiduMap.addOverlay(option));
                                icon.recycle();
                            }
                        }
                    }

                    if (map.containsKey("mapRegion"))
                    {
                        String mapRegion = (String) map.get("mapRegion");
                        if (!TextUtils.isEmpty(mapRegion))
                        {
                            // "mapRegion" is a JSON array of rings, and each point is a
                            // [longitude, latitude] pair. For example
                            // [[[121.5,31.2],[121.6,31.2],[121.6,31.3]]] gives one polygon whose
                            // first point is LatLng(31.2, 121.5).
                            JSONArray jsonArray = new JSONArray(mapRegion);
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONArray jArray = (JSONArray) jsonArray.get(i);
                                List<LatLng> list = new ArrayList<>();
                                for (int j = 0; j < jArray.length(); j++)
                                {
                                    JSONArray jray = (JSONArray) jArray.get(j);
                                    list.add(new LatLng(Double.parseDouble(String.valueOf(jray.get(1))),
                                            Double.parseDouble(String.valueOf(jray.get(0)))));
                                }
                                // The fill uses the stroke's color at a low alpha, with a 2 px
                                // stroke. z-index 0 keeps the outline under every marker.
                                OverlayOptions polygonOptions = new PolygonOptions().points(list)
                                        .fillColor(0x1F117FFF).stroke(new Stroke(2, 0xFF117FFF)).zIndex(0);
                                sideOverlays.add(baiduMap.addOverlay(polygonOptions));
                            }
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails)
            {
            }

            @Override
            public void notImplemented()
            {
            }
        });

        // The route request starts alongside the channel calls, and its own timestamp check
        // discards it if the user deselects first.
        calculateRoute(park);

        // With a selection showing, favourite and locate are hidden and search is shown. The list
        // gives way to the detail panel.
        parkingFavor.setVisibility(GONE);
        chargingFavor.setVisibility(GONE);
        parkingSearch.setVisibility(VISIBLE);
        chargingSearch.setVisibility(VISIBLE);
        parkingLocate.setVisibility(GONE);
        chargingLocate.setVisibility(GONE);
        parkListView.setVisibility(GONE);
        parkDetailView.setVisibility(VISIBLE);
        // One timestamp is shared by the detail and distance replies. Selecting another pin
        // updates requestDetailTimestamp, so replies from the earlier pin are ignored.
        long timeStamp = System.currentTimeMillis();
        requestDetailTimestamp = timeStamp;
        // The list entry is shown right away with false; the full detail reply later replaces it
        // with true.
        parkDetailView.setData(park, false, currentTab);
        params = new HashMap();
        params.put("parkingLotId", park.get("id"));
        // Distances are measured from the location fix when one exists; otherwise from the search
        // center.
        if (mLocation == null)
        {
            params.put("latitude", latitude);
            params.put("longitude", longitude);
        } else
        {
            params.put("latitude", mLocation.getLatitude());
            params.put("longitude", mLocation.getLongitude());
        }
        params.put("appointTime", inParkTime == null ? "" : inParkTime.get("normalTime"));
        if (currentTab == 1)
        {
            // Charging details also send the entry's "chargingOperationType" as "type".
            params.put("type", park.get("chargingOperationType"));
        }
        SearchParkPlugin.getChannel().invokeMethod("select_item_detail", params, new MethodChannel.Result()
        {
            @Override
            public void success(Object result)
            {
                if (result == null)
                {
                    return;
                }

                if (timeStamp != requestDetailTimestamp)
                {
                    Log.e("SearchParkView", "select_item_detail timestamp error, ignore this time");
                    return;
                }
                if (result instanceof HashMap)
                {
                    Log.i("SearchParkView", "select_item_detail success");
                } else
                {
                    Log.e("SearchParkView", "select_item_detail failed");
                }
                try
                {
                    if (result instanceof HashMap)
                    {
                        HashMap map = (HashMap) result;
                        parkDetailView.setData(map, true, currentTab);
                        // Posted so the detail panel has been laid out with its new content before
                        // measuring. The service panels are then shifted by 284 dp minus that
                        // height. For example, 852 px minus a 1000 px panel gives -148 px, moving
                        // them 148 px up.
                        post(() ->
                        {
                            if (parkDetailView.getVisibility() != VISIBLE)
                            {
                                return;
                            }
                            int detailViewHeight = parkDetailView.getHeight();
                            if (detailViewHeight > 0)
                            {
                                int offset = dp2px(284) - detailViewHeight;
                                parkingService.setTranslationY(offset);
                                chargingService.setTranslationY(offset);
                            }
                        });
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails)
            {
            }

            @Override
            public void notImplemented()
            {
            }
        });
        params = new HashMap();
        params.put("parkingLotId", park.get("id"));
        if (mLocation == null)
        {
            params.put("latitude", latitude);
            params.put("longitude", longitude);
        } else
        {
            params.put("latitude", mLocation.getLatitude());
            params.put("longitude", mLocation.getLongitude());
        }
        SearchParkPlugin.getChannel().invokeMethod("select_item_distance_tag", params, new MethodChannel.Result()
        {
            @Override
            public void success(Object result)
            {
                if (result == null)
                {
                    return;
                }

                if (timeStamp != requestDetailTimestamp)
                {
                    Log.e("SearchParkView", "select_item_distance_tag timestamp error, ignore this time");
                    return;
                }
                if (result instanceof String)
                {
                    Log.i("SearchParkView", "select_item_distance_tag success");
                } else
                {
                    Log.e("SearchParkView", "select_item_distance_tag failed");
                }
                try
                {
                    if (result instanceof String)
                    {
                        // The distance tag text goes into the detail panel; a non-String reply is
                        // logged and ignored.
                        String tips = (String) result;
                        parkDetailView.setTips(tips);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails)
            {
            }

            @Override
            public void notImplemented()
            {
            }
        });

        // The same shift is applied once for the summary content; the detail reply repeats it
        // after that content has changed the height.
        post(() ->
        {
            if (parkDetailView.getVisibility() != VISIBLE)
            {
                return;
            }
            int detailViewHeight = parkDetailView.getHeight();
            if (detailViewHeight > 0)
            {
                int offset = dp2px(284) - detailViewHeight;
                parkingService.setTranslationY(offset);
                chargingService.setTranslationY(offset);
            }
        });
    }

    /**
     * Clears the current selection. It removes the route, doorways and outline, restores the
     * selected marker's normal icon and z-index, resets the service panel offsets, and brings back
     * the list and the favourite and locate buttons. It is safe to call with nothing selected.
     */
    private void hideSelectParkView()
    {
        if (drivingRouteOverlay != null)
        {
            drivingRouteOverlay.removeFromMap();
        }
        // A route still on its way for the cleared selection is dropped by the timestamp check.
        calculateRouteTimestamp = 0;
        if (!doorOverlays.isEmpty())
        {
            baiduMap.removeOverLays(doorOverlays);
            doorOverlays.clear();
        }
        if (!sideOverlays.isEmpty())
        {
            baiduMap.removeOverLays(sideOverlays);
            sideOverlays.clear();
        }
        if (currentParkMarker != null)
        {
            // The icon rules below mirror placePinOfPark, so a deselected pin looks as it did
            // before. The POI case is absent because POI pins are never selected.
            HashMap park = (HashMap) currentParkMarker.getExtraInfo().getSerializable("data");
            BitmapDescriptor icon = null;
            boolean refer = true;
            if (currentTab == 0)
            {
                int freeSpaceNum = 0;
                if (park.containsKey("freeSpaceNum"))
                {
                    freeSpaceNum = (int) park.get("freeSpaceNum");
                }
                if (cbRecommend.isChecked())
                {
                    if (park.containsKey("lotTag"))
                    {
                        List<String> tagList = (List<String>) park.get("lotTag");
                        if (tagList.size() > 1)
                        {
                            icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_park_synthetic);
                        } else if (tagList.size() == 1)
                        {
                            if ("距离最近".equals(tagList.get(0)))
                            {
                                icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_park_near);
                            } else if ("价格最低".equals(tagList.get(0)))
                            {
                                icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_park_cheap);
                            } else if ("余位充足".equals(tagList.get(0)))
                            {
                                icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_park_enough);
                            } else
                            {
                                if (freeSpaceNum > 0)
                                {
                                    icon = getBitmapDescriptor(R.drawable.icon_pin_park_1);
                                } else
                                {
                                    icon = getBitmapDescriptor(R.drawable.icon_pin_park_2);
                                }
                            }
                        } else
                        {
                            if (freeSpaceNum > 0)
                            {
                                icon = getBitmapDescriptor(R.drawable.icon_pin_park_1);
                            } else
                            {
                                icon = getBitmapDescriptor(R.drawable.icon_pin_park_2);
                            }
                            refer = false;
                        }
                    } else
                    {
                        if (freeSpaceNum > 0)
                        {
                            icon = getBitmapDescriptor(R.drawable.icon_pin_park_1);
                        } else
                        {
                            icon = getBitmapDescriptor(R.drawable.icon_pin_park_2);
                        }
                        refer = false;
                    }
                } else
                {
                    if (freeSpaceNum > 0)
                    {
                        icon = getBitmapDescriptor(R.drawable.icon_pin_park_1);
                    } else
                    {
                        icon = getBitmapDescriptor(R.drawable.icon_pin_park_2);
                    }
                    refer = false;
                }
            } else
            {
                if (currentTab == 1)
                {
                    int freeSpaceNum = 0;
                    if (park.containsKey("fastIdle"))
                    {
                        freeSpaceNum += (int) park.get("fastIdle");
                    }
                    if (park.containsKey("freeChargeSpaceNum"))
                    {
                        freeSpaceNum += (int) park.get("freeChargeSpaceNum");
                    }
                    if (freeSpaceNum > 0)
                    {
                        icon = getBitmapDescriptor(R.drawable.icon_pin_charge_1);
                    } else
                    {
                        icon = getBitmapDescriptor(R.drawable.icon_pin_charge_2);
                    }
                }
                refer = false;
            }
            currentParkMarker.setIcon(icon);
            currentParkMarker.setZIndex(refer ? 4 : 3);
            currentParkMarker = null;
        }
        parkingService.setTranslationY(0);
        chargingService.setTranslationY(0);
        // The favourite button returns only when the destination has a "code" that can be
        // collected.
        if (destination != null && destination.containsKey("code"))
        {
            parkingFavor.setVisibility(VISIBLE);
            chargingFavor.setVisibility(VISIBLE);
        } else
        {
            parkingFavor.setVisibility(GONE);
            chargingFavor.setVisibility(GONE);
        }
        parkingSearch.setVisibility(GONE);
        chargingSearch.setVisibility(GONE);
        parkingLocate.setVisibility(VISIBLE);
        chargingLocate.setVisibility(VISIBLE);
        parkListView.setVisibility(VISIBLE);
        parkDetailView.setVisibility(GONE);
    }

    /**
     * Returns a cached descriptor for the five pin drawables, creating each on first use. Any
     * other resource id falls back to pin 1. Callers must not recycle these, since many markers
     * share them.
     */
    private BitmapDescriptor getBitmapDescriptor(int iconResId)
    {
        if (iconResId == R.drawable.icon_pin_park_1)
        {
            if (parkPinBitmap1 == null)
            {
                parkPinBitmap1 = BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_park_1);
            }
            return parkPinBitmap1;
        } else if (iconResId == R.drawable.icon_pin_park_2)
        {
            if (parkPinBitmap2 == null)
            {
                parkPinBitmap2 = BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_park_2);
            }
            return parkPinBitmap2;
        } else if (iconResId == R.drawable.icon_pin_park_3)
        {
            if (parkPinBitmap3 == null)
            {
                parkPinBitmap3 = BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_park_3);
            }
            return parkPinBitmap3;
        } else if (iconResId == R.drawable.icon_pin_charge_1)
        {
            if (chargePinBitmap1 == null)
            {
                chargePinBitmap1 = BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_charge_1);
            }
            return chargePinBitmap1;
        } else if (iconResId == R.drawable.icon_pin_charge_2)
        {
            if (chargePinBitmap2 == null)
            {
                chargePinBitmap2 = BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_charge_2);
            }
            return chargePinBitmap2;
        } else
        {
            if (parkPinBitmap1 == null)
            {
                parkPinBitmap1 = BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_park_1);
            }
            return parkPinBitmap1;
        }
    }

    /**
     * Starts a new search at latLng. It clears all data and pins, shows loading, and drops the
     * selection. It then issues up to three channel requests and one nearby POI search, which
     * share one timestamp. Replies from an older search fail the timestamp check and are ignored.
     */
    private void searchParks(LatLng latLng)
    {
        dataParkSource.clear();
        dataChargeSource.clear();
        currentData.clear();
        parkListView.vSync(ParkListView.STATE.LOADING);
        placePinOfPark(currentData);
        currentParkMarker = null;
        hideSelectParkView();

        long timeStamp = System.currentTimeMillis();
        requestListTimestamp = timeStamp;
        // Set before any request, so only the paged reply of this search can fill the list before
        // the full reply arrives.
        dataSourceReusePaging = true;
        // This list is filled by the POI callback below. Whatever it holds when the search_parks
        // reply arrives is merged into dataParkSource. POI results that arrive after that reply
        // are not added. Each search captures its own list, so POI results from an older search
        // cannot mix into a newer one.
        List<HashMap> baidu = new ArrayList<>();
        // The paged parking request is sent only without a destination: the first 10 results fill
        // the list early. "distance" 2 is passed to Flutter unchanged.
        if (destination == null)
        {
            HashMap<String, Object> params = new HashMap<>();
            params.put("latitude", latLng.latitude);
            params.put("longitude", latLng.longitude);
            params.put("parkingLotType", 0);
            params.put("distance", 2);
            params.put("pageNo", 1);
            params.put("pageSize", 10);
            params.put("appointTime", inParkTime == null ? "" : inParkTime.get("normalTime"));
            SearchParkPlugin.getChannel().invokeMethod("search_parks_pages", params, new MethodChannel.Result()
            {
                @Override
                public void success(Object result)
                {
                    if (result == null)
                    {
                        return;
                    }

                    if (timeStamp != requestListTimestamp)
                    {
                        Log.e("SearchParkView", "search_parks_pages timestamp error, ignore this time");
                        return;
                    }
                    if (result instanceof HashMap)
                    {
                        Log.i("SearchParkView", "search_parks_pages success");
                    } else
                    {
                        Log.e("SearchParkView", "search_parks_pages failed");
                    }
                    // If the full search_parks reply arrived first, the paged reply is discarded
                    // so it cannot add duplicates.
                    if (!dataSourceReusePaging)
                    {
                        Log.e("SearchParkView", "search_parks_pages dataSourceReusePaging false");
                        return;
                    }
                    try
                    {
                        if (result instanceof HashMap)
                        {
                            HashMap map = (HashMap) result;
                            // The paged reply refreshes only the list, not the pins; pins are
                            // drawn once the full reply arrives.
                            dataParkSource.addAll((Collection<? extends HashMap>) map.get("list"));
                            if (currentTab == 0)
                            {
                                checkScreeningCondition();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails)
                {
                }

                @Override
                public void notImplemented()
                {
                }
            });
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("latitude", latLng.latitude);
        params.put("longitude", latLng.longitude);
        params.put("parkingLotType", 0);
        params.put("distance", 2);
        params.put("appointTime", inParkTime == null ? "" : inParkTime.get("normalTime"));
        SearchParkPlugin.getChannel().invokeMethod("search_parks", params, new MethodChannel.Result()
        {
            @Override
            public void success(Object result)
            {
                if (result == null)
                {
                    return;
                }

                if (timeStamp != requestListTimestamp)
                {
                    Log.e("SearchParkView", "search_parks timestamp error, ignore this time");
                    return;
                }
                if (result instanceof HashMap)
                {
                    Log.i("SearchParkView", "search_parks success");
                } else
                {
                    Log.e("SearchParkView", "search_parks failed");
                }
                // Cleared for any reply that passed the timestamp check, including a non-HashMap
                // one, so a later paged reply is discarded.
                dataSourceReusePaging = false;
                try
                {
                    if (result instanceof HashMap)
                    {
                        HashMap map = (HashMap) result;
                        // A HashMap reply replaces everything, including any paged entries. Any
                        // other reply keeps the paged entries, which are then merged with the POI
                        // results.
                        dataParkSource.clear();
                        dataParkSource.addAll((Collection<? extends HashMap>) map.get("list"));
                    }
                    // The POI entries carry "baidu" = true. They are drawn with pin 3, are never
                    // reference markers, and cannot be selected or opened as details. sortParks
                    // merges them in: the server's first three stay on top, the rest by distance.
                    List<HashMap> sorted = sortParks(dataParkSource, baidu, latLng);
                    dataParkSource.clear();
                    dataParkSource.addAll(sorted);
                    if (currentTab == 0)
                    {
                        checkScreeningCondition();
                        placePinOfPark(currentData);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails)
            {
            }

            @Override
            public void notImplemented()
            {
            }
        });
        params = new HashMap<>();
        params.put("latitude", latLng.latitude);
        params.put("longitude", latLng.longitude);
        // parkingLotType 1 with pageSize 100 requests the charging sites in a single page.
        params.put("parkingLotType", 1);
        params.put("distance", 2);
        params.put("pageNo", 1);
        params.put("pageSize", 100);
        SearchParkPlugin.getChannel().invokeMethod("search_charge_pages", params, new MethodChannel.Result()
        {
            @Override
            public void success(@Nullable Object result)
            {
                if (result == null)
                {
                    return;
                }

                if (timeStamp != requestListTimestamp)
                {
                    Log.e("SearchParkView", "search_charges timestamp error, ignore this time");
                    return;
                }
                if (result instanceof HashMap)
                {
                    Log.i("SearchParkView", "search_charges success");
                } else
                {
                    Log.e("SearchParkView", "search_charges failed");
                }
                try
                {
                    if (result instanceof HashMap)
                    {
                        HashMap map = (HashMap) result;
                        dataChargeSource.addAll((Collection<? extends HashMap>) map.get("list"));
                    }
                    // The charging reply refreshes both list and pins only while the charging tab
                    // is shown. Otherwise the data waits for a tab switch.
                    if (currentTab == 1)
                    {
                        checkScreeningCondition();
                        placePinOfPark(currentData);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails)
            {
            }

            @Override
            public void notImplemented()
            {
            }
        });
        // A new PoiSearch is created for each search, and its listener writes into this search's
        // own baidu list.
        PoiSearch poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener()
        {
            @Override
            public void onGetPoiResult(PoiResult result)
            {
                // On a null or failed result nothing is added, and the merge later proceeds with
                // server results alone.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
                {
                    return;
                }
                List<PoiInfo> infos = result.getAllPoi();
                for (int i = 0; i < infos.size(); i++)
                {
                    PoiInfo poiInfo = infos.get(i);
                    HashMap<String, Object> park = new HashMap<>();
                    park.put("baidu", true);
                    park.put("name", poiInfo.name);
                    park.put("address", poiInfo.address);
                    park.put("latitude", poiInfo.location.latitude);
                    park.put("longitude", poiInfo.location.longitude);
                    // A POI entry's distance is the straight-line distance from this search's
                    // center, so it can be sorted together with server entries.
                    park.put("distance", DistanceUtil.getDistance(latLng, poiInfo.location));
                    baidu.add(park);
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult)
            {
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult)
            {
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult)
            {
            }
        });
        // Requests the first page of up to 10 matches for "停车场" within 2000 m of the search
        // center.
        poiSearch.searchNearby(new PoiNearbySearchOption().keyword("停车场").location(latLng).radius(2000).pageNum(0).pageCapacity(10));
    }

    /**
     * Merges server parks with POI entries. The server's first three keep their order at the top,
     * and the rest of both lists follow in ascending distance. Missing distances are filled in,
     * which changes the entry maps themselves. On any exception only the server list is returned,
     * without POI entries.
     */
    private List<HashMap> sortParks(List<HashMap> first, List<HashMap> second, LatLng latLng)
    {
        List<HashMap> sorted = new ArrayList<>();
        try
        {
            for (HashMap park : first)
            {
                if (!park.containsKey("distance"))
                {
                    park.put("distance", DistanceUtil.getDistance(latLng, new LatLng(Double.parseDouble(String.valueOf(park.get("latitude"))),
                            Double.parseDouble(String.valueOf(park.get("longitude"))))));
                }
            }
            for (HashMap park : second)
            {
                if (!park.containsKey("distance"))
                {
                    park.put("distance", DistanceUtil.getDistance(latLng, new LatLng(Double.parseDouble(String.valueOf(park.get("latitude"))),
                            Double.parseDouble(String.valueOf(park.get("longitude"))))));
                }
            }
            // Example: server [A 900, B 300, C 500, D 200, E 800] and POI [P 400] give A, B, C, D,
            // P, E. With three or fewer server entries, all of them stay on top in their original
            // order.
            if (first.size() > 3)
            {
                sorted.addAll(first.subList(3, first.size()));
                sorted.addAll(second);
                // Distances may be Doubles or numeric Strings, because both pass through
                // String.valueOf. Collections.sort is stable, so equal distances keep their prior
                // order.
                Collections.sort(sorted, (HashMap map1, HashMap map2) ->
                        Double.compare(Double.parseDouble(String.valueOf(map1.get("distance"))),
                                Double.parseDouble(String.valueOf(map2.get("distance")))));
                sorted.addAll(0, first.subList(0, 3));
            } else
            {
                sorted.addAll(second);
                Collections.sort(sorted, (HashMap map1, HashMap map2) ->
                        Double.compare(Double.parseDouble(String.valueOf(map1.get("distance"))),
                                Double.parseDouble(String.valueOf(map2.get("distance")))));
                sorted.addAll(0, first);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            sorted.addAll(first);
        }
        return sorted;
    }

    /**
     * Requests a driving route to the lot from the location fix, or from the search center when
     * there is none. Each call gets a new listener carrying its own timestamp. Only the result
     * matching calculateRouteTimestamp is drawn.
     */
    private void calculateRoute(HashMap park)
    {
        if (drivingRouteOverlay != null)
        {
            drivingRouteOverlay.removeFromMap();
        }
        drivingRouteOverlay = null;
        if (routePlanSearch == null)
        {
            routePlanSearch = RoutePlanSearch.newInstance();
        }
        long timeStamp = System.currentTimeMillis();
        calculateRouteTimestamp = timeStamp;
        // Replacing the listener means any earlier request's result is delivered to this listener
        // too. The timestamp check inside then rejects it.
        routePlanSearch.setOnGetRoutePlanResultListener(new GetRoutePlanResultListener(timeStamp));
        double parkLatitude = Double.parseDouble(String.valueOf(park.get("latitude")));
        double parkLongitude = Double.parseDouble(String.valueOf(park.get("longitude")));
        if (mLocation == null)
        {
            routePlanSearch.drivingSearch((new DrivingRoutePlanOption())
                    .from(PlanNode.withLocation(new LatLng(latitude, longitude)))
                    .to(PlanNode.withLocation(new LatLng(parkLatitude, parkLongitude))));
        } else
        {
            routePlanSearch.drivingSearch((new DrivingRoutePlanOption())
                    .from(PlanNode.withLocation(new LatLng(mLocation.getLatitude(), mLocation.getLongitude())))
                    .to(PlanNode.withLocation(new LatLng(parkLatitude, parkLongitude))));
        }
    }

    /**
     * Decides between indoor and plain navigation for a lot with indoor support. Bluetooth off
     * shows a dialog that either opens Bluetooth settings or starts plain navigation. Bluetooth on
     * races a beacon download and a scan against a 2-second timeout.
     */
    private void checkLonLa(LatLng end, HashMap endPoi)
    {
        if (mBluetoothHelper == null)
        {
            mBluetoothHelper = new BluetoothHelper();
        }
        // When isBluetoothUnsupported reports true, only the toast is shown, and neither indoor nor
        // plain navigation starts.
        if (mBluetoothHelper.isBluetoothUnsupported())
        {
            Toast.makeText(getContext(), "该设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mBluetoothHelper.checkBluetoothStateEnable())
        {
            //未打开
            CustomDialog dialog = new CustomDialog(getContext(), "温馨提示",
                    "您当前导航车场支持场内智能匹配泊位，开启蓝牙后将自动导航至空闲车位，是否开启手机蓝牙？",
                    (v) ->
                    {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                        mContext.startActivity(intent);
                    },
                    (v) ->
                    {
                        startNavi(end, endPoi);
                    },
                    "开启蓝牙", "开始导航");
            dialog.show();
        } else
        {
            //已打开
            try
            {
                // One-element arrays let the callbacks below share and change these flags.
                // hasCallbackHandle makes sure only one of goIndoor or startNavi runs.
                boolean[] hasBeacon = {false};
                boolean[] hasScanResult = {false};
                boolean[] hasCallbackHandle = {false};

                HashMap params = new HashMap<>();
                params.put("id", endPoi.get("id"));
                SearchParkPlugin.getChannel().invokeMethod("download_beacon", params, new MethodChannel.Result()
                {
                    @Override
                    public void success(@Nullable Object result)
                    {
                        if (result == null)
                        {
                            return;
                        }
                        // Only the reply "1" counts as a downloaded beacon. goIndoor runs here if
                        // a scan result has already come in.
                        if ("1".equals(result))
                        {
                            hasBeacon[0] = true;
                            if (hasScanResult[0] && !hasCallbackHandle[0])
                            {
                                hasCallbackHandle[0] = true;
                                goIndoor(endPoi);
                            }
                        }
                    }

                    @Override
                    public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails)
                    {
                    }

                    @Override
                    public void notImplemented()
                    {
                    }
                });
                mBluetoothHelper.scanLeDevice(new TXCallback()
                {
                    @Override
                    public void onScanResult(String address)
                    {
                        // Any scan result counts. goIndoor runs here if the beacon download has
                        // already succeeded. For example, download at 0.5 s and a scan at 1.2 s
                        // start indoor navigation at 1.2 s.
                        hasScanResult[0] = true;
                        if (hasBeacon[0] && !hasCallbackHandle[0])
                        {
                            hasCallbackHandle[0] = true;
                            goIndoor(endPoi);
                        }
                    }
                });
                // If neither path finished within 2000 ms, plain navigation starts instead. Any
                // later beacon or scan callback then finds the flag set and does nothing.
                Runnable startNaviOnTimeout = () ->
                {
                    if (!hasCallbackHandle[0])
                    {
                        hasCallbackHandle[0] = true;
                        startNavi(end, endPoi);
                    }
                };
                // The no-argument Handler binds to the calling thread's Looper, so this must run
                // on a thread that has one, such as the UI thread.
                new Handler().postDelayed(startNaviOnTimeout, 2000);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts turn-by-turn navigation. Repeated calls within one second are ignored. A missing fix
     * shows a tip. Otherwise location updates are started and the route is planned 300 ms later.
     */
    private void startNavi(LatLng end, Map endPoi)
    {
        if (!canClick())
        {
            return;
        }
        if (mLocation == null)
        {
            mLocation = LocationManager.getInstance().getLocation();
        }
        if (mLocation == null)
        {
            SearchParkPlugin.getChannel().invokeMethod("show_tip", "请先开启定位服务");
        } else
        {
            LocationManager.getInstance().startLocate(mContext);

            Runnable runnable = () ->
            {
                startNaviImpl(end, endPoi);
            };
            new Handler().postDelayed(runnable, 300L);
        }
    }

    /**
     * Plans the route from the stored fix to end. Within 30 m of the target, Flutter shows a near
     * tip instead; for example 25 m stops here, while 31 m continues.
     */
    private void startNaviImpl(LatLng end, Map endPoi)
    {
        double distance = DistanceUtil.getDistance(end, new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));
        if (distance <= 30)
        {
            SearchParkPlugin.getChannel().invokeMethod("show_near_tip", null);
            return;
        }

        BNRoutePlanNode start = new BNRoutePlanNode.Builder()
                .longitude(mLocation.getLongitude()).latitude(mLocation.getLatitude()).build();
        BNRoutePlanNode node = new BNRoutePlanNode.Builder()
                .longitude(end.longitude).latitude(end.latitude).build();
        NaviManager.getInstance().initNav(mContext, (manager) ->
        {
            // The lot id must be a String when present; an empty id is passed when missing.
            String current_parkId = "";
            if (endPoi.containsKey("id"))
            {
                current_parkId = (String) endPoi.get("id");
            }
            if (endPoi.containsKey("indoorNavigation"))
            {
                // The lot's "indoorNavigation" flag goes to the route plan; it is false when
                // absent.
                manager.startRoutePlan(start, node, current_parkId, (Boolean) endPoi.get("indoorNavigation"), endPoi);
            } else
            {
                manager.startRoutePlan(start, node, current_parkId, false, endPoi);
            }
            Log.i("SearchParkView", "开始导航");
        });
    }

    /**
     * Builds the indoor navigation parameters from the lot map and posts them as a NaviDataEvent
     * on the default EventBus, where subscribers pick them up. Every copied value must be a String
     * or null for these casts. The vehicle and berth fields are sent empty.
     */
    private void goIndoor(HashMap endPoi)
    {
        HashMap params = new HashMap();
        params.put("key", (String) endPoi.get("webKey"));
        params.put("mapID", (String) endPoi.get("mapId"));
        params.put("appName", (String) endPoi.get("appName"));
        params.put("parkingLotId", (String) endPoi.get("id"));
        params.put("locationId", (String) endPoi.get("locationId"));
        params.put("serviceUrl", (String) endPoi.get("serviceUrl"));
        params.put("floorName", (String) endPoi.get("name"));
        params.put("berthNo", "");
        params.put("isCar", "1");
        params.put("vehicleId", "");
        params.put("indoorNavigation", "1");

        EventBus.getDefault().post(new NaviDataEvent(params));
    }

    /**
     * Converts dp to pixels and rounds to nearest by adding 0.5 before truncating; for example 132
     * dp at density 2.625 gives 346.5 + 0.5 = 347 px.
     */
    private int dp2px(float dp)
    {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Debounce: a call is accepted when at least 1000 ms have passed since the last accepted one,
     * and only accepted calls move the reference time. For example, calls at 0, 600 and 1000 ms
     * give true, false, true.
     */
    private static boolean canClick()
    {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) >= MIN_CLICK_DELAY_TIME)
        {
            lastClickTime = currentTime;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Route listener bound to the timestamp of the request that created it. Only driving results
     * are handled; the other route types are ignored.
     */
    class GetRoutePlanResultListener implements OnGetRoutePlanResultListener
    {
        private final long timeStamp;

        public GetRoutePlanResultListener(long timeStamp)
        {
            this.timeStamp = timeStamp;
        }

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult)
        {
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult)
        {
        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult)
        {
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult)
        {
            // A stale result, or one arriving after hideSelectParkView zeroed the timestamp, is
            // dropped.
            if (timeStamp != calculateRouteTimestamp)
            {
                Log.e("SearchParkView", "calculate_route timestamp error, ignore this time");
                return;
            }
            if (drivingRouteResult.getRouteLines() == null || drivingRouteResult.getRouteLines().size() <= 0)
            {
                Log.i("SearchParkView", "calculate_route failed");
                return;
            }
            Log.i("SearchParkView", "calculate_route success");
            // The route is drawn without start or end markers, using the asset texture for the
            // line. Only the first route line is shown.
            drivingRouteOverlay = new DrivingRouteOverlay(baiduMap)
            {
                @Override
                public BitmapDescriptor getStartMarker()
                {
                    return null;
                }

                @Override
                public BitmapDescriptor getCustomTexture()
                {
                    return BitmapDescriptorFactory.fromAsset("Icon_map_line.png");
                }

                @Override
                public BitmapDescriptor getTerminalMarker()
                {
                    return null;
                }
            };
            drivingRouteOverlay.setData(drivingRouteResult.getRouteLines().get(0));
            drivingRouteOverlay.addToMap();
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult)
        {
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult)
        {
        }
    }
}
