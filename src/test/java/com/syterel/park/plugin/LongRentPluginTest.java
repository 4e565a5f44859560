/*
 * Tests the two long-rent map platform views, long_rent_map and lr_park_map, on an xxhdpi screen.
 * Before each test one Dart handler on both channels records every call and answers any "search_"
 * method with parks P0 (type "0") and P1 (type "1"). create() builds a view centred on USER and
 * runs the main looper, so the first search and its markers are in place before MapViews reads
 * icons or sends taps and drags. The checks cover the search on creation, icons by lot type or by
 * selected index, taps sent back to Dart, a new search after a drag of more than 300 m, and
 * lr_park_map working after the engine attaches again.
 */
package com.syterel.park.plugin;

import static com.syterel.park.plugin.MapViews.list;
import static com.syterel.park.plugin.MapViews.map;
import static com.syterel.park.plugin.MapViews.markerAt;
import static com.syterel.park.plugin.MapViews.markers;
import static com.syterel.park.plugin.MapViews.place;
import static com.syterel.park.plugin.MapViews.tap;
import static com.syterel.park.plugin.MapViews.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.syterel.park.MainActivity;
import com.syterel.park.R;

import io.flutter.plugin.common.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The long-rent maps: LongRentPlugin's long_rent_map and LrParkPlugin's lr_park_map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class LongRentPluginTest {
    private static final LatLng USER = new LatLng(30.2741, 120.1552);
    /**
     * P0 and P1 lie on either side of USER, each within about 100 m of it.
     */
    private static final LatLng P0 = new LatLng(30.2745, 120.1558);
    private static final LatLng P1 = new LatLng(30.2737, 120.1547);
    private MainActivity activity;
    private DartMessenger dart;
    /**
     * Every call the views send to Dart, oldest first; last() reads the newest.
     */
    private final List<MethodCall> calls = new ArrayList<>();

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        for (String channel : new String[] {"long_rent_plugin", "long_rent_park_plugin"}) {
            dart.setDartHandler(channel, (call, result) -> {
                calls.add(call);
                // Any method that is not a search gets a null result.
                result.success(call.method.startsWith("search_") ? list(park(P0, "0"), park(P1, "1")) : null);
            });
        }
    }

    private static HashMap<String, Object> park(LatLng at, String type) {
        HashMap<String, Object> park = place(at.latitude, at.longitude);
        park.put("parkingLotType", type);
        return park;
    }

    private PlatformView create(String viewType) {
        PlatformView view = activity.getFlutterEngine().createPlatformView(viewType, place(USER.latitude, USER.longitude));
        // Running the main looper completes the creation's search and draws its markers before the
        // test looks at them.
        ShadowLooper.idleMainLooper();
        return view;
    }

    private MethodCall last() {
        return calls.get(calls.size() - 1);
    }

    private static int icon(PlatformView view, LatLng at) {
        return markerAt(view, at).getIcon().resourceId;
    }

    @Test
    public void longRentMapsShowParksAndSendTaps() {
        PlatformView view = create("long_rent_map");
        // Creating the view sends search_parks for USER's place.
        assertEquals(new MethodCall("search_parks", place(USER.latitude, USER.longitude)).toString(), last().toString());
        assertEquals(R.drawable.icon_map_user, icon(view, USER));
        // On long_rent_map the user gets icon_map_user, type "0" gets icon_pin_park_4, and type
        // "1" gets icon_pin_park_1.
        assertEquals(R.drawable.icon_pin_park_4, icon(view, P0));
        assertEquals(R.drawable.icon_pin_park_1, icon(view, P1));
        tap(view, P1);
        assertEquals(new MethodCall("push_park_detail_page", park(P1, "1")).toString(), last().toString());
        // string coordinates are taken as numbers: the map searches around 30.28, 120.16 and moves
        // its centre there.
        assertTrue(dart.call("long_rent_plugin", "change_map_test", new HashMap<>(Map.of("latitude", "30.28", "longitude", "120.16"))).replied);
        assertEquals(new MethodCall("search_parks", place(30.28, 120.16)).toString(), last().toString());
        assertEquals(30.28, map(view).getMapStatus().target.latitude, 0);
        activity.getFlutterEngine().disposePlatformView(view);

        view = create("lr_park_map");
        assertEquals("search_apply_parks", last().method);
        // On lr_park_map the park at the selected index, 0 at first, gets icon_pin_park, and the
        // others get icon_pin_park_1.
        assertEquals(R.drawable.icon_pin_park, icon(view, P0));
        assertEquals(R.drawable.icon_pin_park_1, icon(view, P1));
        assertTrue(dart.call("long_rent_park_plugin", "change_park_index", new HashMap<>(Map.of("index", "1"))).replied);
        // After change_park_index "1" the icons swap between P0 and P1.
        assertEquals(R.drawable.icon_pin_park_1, icon(view, P0));
        assertEquals(R.drawable.icon_pin_park, icon(view, P1));
        // Every marker must lie inside the view's pixels, and the zoom must be above 17, so the
        // map fits all parks closely.
        for (Marker marker : markers(view)) {
            Point at = map(view).getProjection().toScreenLocation(marker.getPosition());
            assertTrue(at.x > 0 && at.x < view.getView().getWidth() && at.y > 0 && at.y < view.getView().getHeight());
        }
        assertTrue(map(view).getMapStatus().zoom > 17);
        tap(view, P0);
        // On lr_park_map a tap sends select_park_index with the tapped park's map.
        assertEquals(new MethodCall("select_park_index", park(P0, "0")).toString(), last().toString());
    }

    @Test
    public void lrParkMapServesTheActivityThatAttachesAgain() {
        // lr_park_map must serve the activity that attaches after a detach.
        activity.getFlutterEngine().detachFromActivity();
        activity.getFlutterEngine().attachToActivity(activity);
        PlatformView view = create("lr_park_map");
        dart.call("long_rent_park_plugin", "change_park_index", new HashMap<>(Map.of("index", "1")));
        assertEquals(R.drawable.icon_pin_park, icon(view, P1));
    }

    /** Drags the map by about so many metres (the finger moving down). */
    private static void drag(PlatformView view, double meters) {
        // Pixels near the top are converted to metres: if 100 px span 50 m, a 250 m drag becomes a
        // 500 px move.
        Point top = new Point(view.getView().getWidth() / 2, 10);
        LatLng at = map(view).getProjection().fromScreenLocation(top);
        LatLng below = map(view).getProjection().fromScreenLocation(new Point(top.x, top.y + 100));
        touch(view, top, (int) (meters / DistanceUtil.getDistance(at, below) * 100));
    }

    @Test
    public void longRentMapSearchesAgainOnlyAfterADragOf300Metres() {
        PlatformView view = create("long_rent_map");
        drag(view, 250);
        // 250 m stays under the threshold, so only the creation's search is recorded.
        assertEquals(1, calls.size());

        drag(view, 350);
        // 350 m exceeds it and searches around the new centre; the two drags, about 600 m in all,
        // put the centre more than 550 m from USER.
        assertEquals(2, calls.size());
        LatLng centre = map(view).getMapStatus().target;
        assertEquals(new MethodCall("search_parks", place(centre.latitude, centre.longitude)).toString(), last().toString());
        assertTrue(DistanceUtil.getDistance(USER, centre) > 550);
    }
}
