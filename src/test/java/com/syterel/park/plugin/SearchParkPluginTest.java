/*
 * Drives the native search-park page, a platform view on a Robolectric-built MainActivity, as
 * Flutter's Dart side would. The bridge channel's handler records every call the page makes and
 * holds its Result unanswered. The test then answers those calls one at a time and in any order,
 * so late or stale replies can be staged. MapViews helpers tap, press and touch the Baidu map and
 * read its markers, overlays and routes, while listed and text read the list and the card. Each
 * answer or click idles the main looper, so the page's reaction is done before the checks run.
 */
package com.syterel.park.plugin;

import static com.syterel.park.plugin.MapViews.line;
import static com.syterel.park.plugin.MapViews.list;
import static com.syterel.park.plugin.MapViews.map;
import static com.syterel.park.plugin.MapViews.markerAt;
import static com.syterel.park.plugin.MapViews.place;
import static com.syterel.park.plugin.MapViews.press;
import static com.syterel.park.plugin.MapViews.routes;
import static com.syterel.park.plugin.MapViews.tap;
import static com.syterel.park.plugin.MapViews.touch;
import static com.syterel.park.start.DeviceHost.grantOnly;
import static com.syterel.park.start.DeviceHost.idle;
import static com.syterel.park.start.DeviceHost.moveTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.android.material.tabs.TabLayout;
import com.syterel.park.MainActivity;
import com.syterel.park.R;
import com.syterel.park.baidu_nav.NaviGuideActivity;

import io.flutter.plugin.common.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchParkPluginTest {
    /**
     * A lies about 90 m north-east of USER and B about 75 m south-west.
     */
    private static final LatLng USER = new LatLng(30.2741, 120.1552);
    private static final LatLng A = new LatLng(30.2747, 120.1558);
    private static final LatLng B = new LatLng(30.2736, 120.1547);
    private ActivityController<MainActivity> app;
    private DartMessenger dart;
    private PlatformView view;
    /**
     * Every bridge call in arrival order, never cleared, so sent(m).get(0) is the first call of m
     * since setup.
     */
    private final List<MethodCall> calls = new ArrayList<>();
    /**
     * The Results of each method in call order. Entries are never removed, so an index names the
     * same call for the whole test.
     */
    private final Map<String, List<MethodChannel.Result>> waiting = new HashMap<>();

    /** The device at USER, then the page opened there as Flutter does; Dart's answers wait for the test. */
    @Before
    public void openPage() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        dart = app.get().getFlutterEngine().getDartExecutor();
        // The device gets location permission and a fix at USER before location_new is sent, so
        // locating has a position to report.
        grantOnly(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        moveTo(USER.latitude, USER.longitude);
        dart.call("location_info", "location_new", null, new DartMessenger.Reply());
        idle(100);
        // Registered before the view exists so the page's first calls are caught; storing the
        // Result instead of replying leaves each call pending until answer.
        dart.setDartHandler("bridge_for_search_park_page", (call, result) -> {
            calls.add(call);
            waiting.computeIfAbsent(call.method, method -> new ArrayList<>()).add(result);
        });
        // The idle lets the page send its opening search_parks and search_parks_pages calls before
        // any test reads them.
        view = app.get().getFlutterEngine().createPlatformView("search_park_page_map_view", place(USER.latitude, USER.longitude));
        ShadowLooper.idleMainLooper();
    }

    @After
    public void closeApp() {
        app.pause().stop().destroy(); // stops locating
    }

    /**
     * name doubles as id, then keysAndValues are read as key/value pairs. A later pair can
     * overwrite name, id or the coordinates, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static HashMap<String, Object> park(String name, LatLng at, Object... keysAndValues) {
        HashMap<String, Object> park = place(at.latitude, at.longitude);
        park.put("name", name);
        park.put("id", name);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            park.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return park;
    }

    /** Dart answers the index-th call of a method (-1: the newest). */
    private void answer(String method, int index, Object answer) {
        // A method never called has no list here, so answering it throws NullPointerException.
        List<MethodChannel.Result> results = waiting.get(method);
        results.get(index < 0 ? results.size() - 1 : index).success(answer);
        ShadowLooper.idleMainLooper();
    }

    private List<Object> sent(String method) {
        return calls.stream().filter(call -> call.method.equals(method)).map(call -> call.arguments).collect(Collectors.toList());
    }

    /** The list's rows by name, a Baidu POI as "POI". */
    private List<Object> listed() {
        // Reads the adapter rather than the drawn rows, so rows scrolled out of sight still count.
        ListView rows = view.getView().findViewById(R.id.lvParks);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Map<?, ?> park = (Map<?, ?>) rows.getAdapter().getItem(i);
            names.add(park.containsKey("baidu") ? "POI" : park.get("name"));
        }
        return names;
    }

    private String text(int id) {
        TextView text = view.getView().findViewById(id);
        // A GONE or INVISIBLE view reads as "-", which is how the assertions mark hidden fields.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "-";
    }

    private void click(int id) {
        view.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Selecting tab 1 sends search_charge_pages without an idle, since callers answer that call
     * right away.
     */
    private void chargingTab() {
        ((TabLayout) view.getView().findViewById(R.id.tabLayout)).getTabAt(1).select();
    }

    /** Taps a park's pin and answers the card's detail call with detail. */
    private void card(LatLng at, HashMap<String, Object> detail) {
        tap(view, at);
        answer("select_item_detail", -1, detail);
    }

    @Test
    public void pageListsParksOpensTheCardWithItsRouteAndSendsItsCalls() {
        assertEquals(USER.latitude, ((Map<?, ?>) sent("search_parks").get(0)).get("latitude"));
        // The paging answer alone shows its park. The later search answer lists its parks first
        // with five Baidu POI rows after them.
        answer("search_parks_pages", 0, list(park("A", A, "freeSpaceNum", 3)));
        assertEquals(List.of("A"), listed());
        answer("search_parks", 0, list(park("A", A, "freeSpaceNum", 3, "lotTag", List.of("距离最近")), park("B", B, "freeSpaceNum", 0)));
        assertEquals(List.of("A", "B", "POI", "POI", "POI", "POI", "POI"), listed());
        // A, tagged 距离最近, gets the near icon, and B, with freeSpaceNum 0, gets a different one.
        assertEquals(R.drawable.icon_park_near, markerAt(view, A).getIcon().resourceId);
        assertEquals(R.drawable.icon_pin_park_2, markerAt(view, B).getIcon().resourceId);
        assertEquals(R.drawable.icon_pin_park_3, markerAt(view, new LatLng(30.2719, 120.1596)).getIcon().resourceId);

        tap(view, A);
        assertEquals(Map.of("parkingLotId", "A"), sent("getlocation_list").get(0));
        // Door coordinates arrive as strings. mapRegion is nested arrays of [longitude, latitude]
        // pairs, and its three points make the one Polygon checked below.
        answer("getlocation_list", 0, new HashMap<>(Map.of("doorwayList", List.of(new HashMap<>(Map.of("latitude", "30.2749",
                "longitude", "120.1557", "direction", 1))), "mapRegion", "[[[120.1555,30.2745],[120.1561,30.2745],[120.1561,30.2749]]]")));
        answer("select_item_detail", 0, park("A停车场", A, "price", "5", "unit", "小时", "distance", 85.0));
        answer("select_item_distance_tag", 0, "离目的地最近");
        assertEquals(R.drawable.icon_pin_park, markerAt(view, A).getIcon().resourceId);
        assertEquals(R.drawable.icon_door_exit, markerAt(view, new LatLng(30.2749, 120.1557)).getIcon().resourceId);
        assertEquals(1, map(view).getOverlays().stream().filter(overlay -> overlay instanceof Polygon).count());
        assertEquals(List.of(line(List.of(USER, A))), routes(view));
        // Distance 85.0 reads as 85m and 1 minute, and unit 小时 is shown as 元/小时.
        assertEquals("A停车场 5 元/小时 离目的地最近 距您85m，预计1分钟到达",
                String.join(" ", text(R.id.tvParkName), text(R.id.tvPriceAmount), text(R.id.tvPriceUnit), text(R.id.tvNaviTips), text(R.id.tvNaviWithTime)));
        assertEquals(View.GONE, view.getView().findViewById(R.id.parkListView).getVisibility());

        touch(view, new Point(5, 200), 0); // a map tap closes the card
        // Closing the card also clears the route and gives A back the icon it had before the tap.
        assertEquals(View.GONE, view.getView().findViewById(R.id.parkDetailView).getVisibility());
        assertEquals(List.of(), routes(view));
        assertEquals(R.drawable.icon_park_near, markerAt(view, A).getIcon().resourceId);
        chargingTab();
        answer("search_charge_pages", 0, list(park("C", B, "fastIdle", 2)));
        assertEquals(List.of("C"), listed());
        assertEquals(R.drawable.icon_pin_charge_1, markerAt(view, B).getIcon().resourceId);
        int[] buttons = {R.id.chargingCollect, R.id.parkingEntranceImpl, R.id.chargingLocate, R.id.tvListDestination, R.id.btnBack};
        for (int id : buttons) {
            click(id);
        }
        // Only the last five calls are compared with the five buttons in order, so each click must
        // send exactly one call.
        assertEquals(List.of("push_collection", "show_in_time", "change_to_user_location", "push_search", "pop"),
                calls.subList(calls.size() - buttons.length, calls.size()).stream().map(call -> call.method).collect(Collectors.toList()));
    }

    @Test
    public void aParkLeftBeforeItsRepliesGetsNoRouteDoorsOrOutline() {
        answer("search_parks", 0, list(park("A", A)));
        // A point 6 px above where A projects still counts as a tap on A's pin, as the
        // getlocation_list call answered below shows.
        Point a = map(view).getProjection().toScreenLocation(A);
        press(view, new Point(a.x, a.y - 6), 0);
        press(view, new Point(5, 200), 0); // a map tap closes the card before the route arrives
        ShadowLooper.idleMainLooper();
        // The doors and outline arrive for a park no longer chosen.
        answer("getlocation_list", 0, new HashMap<>(Map.of("doorwayList", List.of(new HashMap<>(Map.of("latitude", "30.2749",
                "longitude", "120.1557", "direction", 1))), "mapRegion", "[[[120.1555,30.2745],[120.1561,30.2745],[120.1561,30.2749]]]")));
        assertEquals(List.of(), routes(view));
        assertEquals(null, markerAt(view, new LatLng(30.2749, 120.1557)));
        assertEquals(0, map(view).getOverlays().stream().filter(overlay -> overlay instanceof Polygon).count());
    }

    @Test
    public void filtersOfBothTabs() {
        // Each lot carries one trait per box: 内部 has parkingLotAttribute 1, 长租 isLongRent 1, 预约
        // isAppointment 2, and 优惠 isGetCoupon "1" as a string. 全部 passes every box.
        answer("search_parks", 0, list(park("全部", A, "parkingLotAttribute", 2, "isLongRent", 1, "isAppointment", 2, "isGetCoupon", "1"),
                park("内部", A, "parkingLotAttribute", 1), park("长租", A, "parkingLotAttribute", 0, "isLongRent", 1),
                park("预约", B, "isAppointment", 2), park("优惠", B, "isGetCoupon", "1", "isAppointment", 1)));
        int[] conditions = {R.id.cbCondition1, R.id.cbCondition2, R.id.cbCondition3, R.id.cbCondition4};
        List<List<Object>> shown = new ArrayList<>();
        // Each box is switched on, read and switched off, so each entry of shown reflects one box
        // alone.
        for (int condition : conditions) {
            click(condition);
            shown.add(listed());
            click(condition);
        }
        // Box 1 only drops the internal lot and keeps the POIs. Boxes 2 to 4 keep just the lots
        // with their trait and drop the POIs, so 优惠, with isAppointment 1, fails box 3.
        assertEquals(List.of(List.of("全部", "长租", "预约", "优惠", "POI", "POI", "POI", "POI", "POI"), List.of("全部", "长租"),
                List.of("全部", "预约"), List.of("全部", "优惠")), shown);
        // With two boxes on, a lot must pass both.
        click(R.id.cbCondition2);
        click(R.id.cbCondition3);
        assertEquals(List.of("全部"), listed());

        chargingTab(); // the filters reset
        // Here box 2 keeps 快充 (fastTotal 4), box 3 keeps 慢充 (freeCountNum 2), box 4 keeps 减免
        // (chargeReduction "1"), and box 1 drops 快充.
        answer("search_charge_pages", 0, list(park("快充", A, "fastTotal", 4, "parkingLotAttribute", 3), park("慢充", B, "freeCountNum", 2),
                park("减免", B, "chargeReduction", "1", "fastTotal", 0)));
        assertEquals(List.of("快充", "慢充", "减免"), listed());
        shown.clear();
        for (int condition : conditions) {
            click(condition);
            shown.add(listed());
            click(condition);
        }
        assertEquals(List.of(List.of("慢充", "减免"), List.of("快充"), List.of("慢充"), List.of("减免")), shown);
    }

    @Test
    public void searchAnswersAreMergedAndSortedAndStaleOnesDropped() throws InterruptedException {
        // far is about 1.75 km north, yet 1 and 3 keep their places. 远, about 580 m east, sorts
        // after 近 and one POI.
        LatLng far = new LatLng(30.2900, 120.1552);
        answer("search_parks", 0, list(park("1", far), park("2", A), park("3", far), park("远", new LatLng(30.2741, 120.1612)),
                park("近", B)));
        // the server's first three stay on top; the rest and the Baidu POIs follow by distance
        assertEquals(List.of("1", "2", "3", "近", "POI", "远", "POI", "POI", "POI", "POI"), listed());

        Thread.sleep(2);
        dart.call("bridge_for_search_park_page", "change_destination", place(B.latitude, B.longitude));
        ShadowLooper.idleMainLooper();
        LatLng d = new LatLng(30.2736, 120.1562);
        // The newer search is answered first. The older search and the paging call then answer
        // late with A, and neither may add it.
        answer("search_parks", 1, list(park("B", B), park("D", d)));
        answer("search_parks", 0, list(park("A", A)));
        answer("search_parks_pages", 0, list(park("A", A)));
        assertEquals(List.of("B", "D"), listed().subList(0, 2));
        assertTrue(!listed().contains("A"));

        tap(view, B);
        Thread.sleep(2);
        // With two detail calls pending, the card shows the tapped park's list name until that
        // park's own detail arrives.
        tap(view, d);
        answer("select_item_detail", 0, park("旧", B, "distance", 10.0)); // for B, no longer chosen
        assertEquals("D", text(R.id.tvParkName));
        answer("select_item_detail", 1, park("D新", d, "distance", 10.0));
        assertEquals("D新", text(R.id.tvParkName));
    }

    @Test
    public void destinationAndTimeLeadTheSearchUntilADragOf500Metres() {
        HashMap<String, Object> library = park("图书馆", A, "code", "d1", "time", "今天 10:00", "normalTime", "2024-05-01 10:00");
        // dart.call delivers at once, so is_collected is already recorded, carrying the
        // destination map itself.
        dart.call("bridge_for_search_park_page", "change_destination", library);
        assertEquals(library, sent("is_collected").get(0));
        answer("is_collected", 0, true);
        assertTrue(((CheckBox) view.getView().findViewById(R.id.parkingFavorite)).isChecked());
        assertEquals("图书馆 今天 10:00", text(R.id.tvListDestination) + " " + text(R.id.parkingEntranceTime));
        // The second search is made at the destination with its normalTime as appointTime, and no
        // new paging search follows.
        Map<?, ?> search = (Map<?, ?>) sent("search_parks").get(1);
        assertEquals(List.of(A.latitude, "2024-05-01 10:00"), List.of(search.get("latitude"), search.get("appointTime")));
        assertEquals(1, sent("search_parks_pages").size());
        // With the box ticked, a true answer to collect_destination leaves it unticked.
        click(R.id.parkingFavorImpl);
        answer("collect_destination", 0, true);
        assertTrue(!((CheckBox) view.getView().findViewById(R.id.parkingFavorite)).isChecked());

        dart.call("bridge_for_search_park_page", "select_move_in_park_time", new HashMap<>(Map.of("time", "", "normalTime", "")));
        ShadowLooper.idleMainLooper();
        assertEquals("", ((Map<?, ?>) sent("search_parks").get(2)).get("appointTime"));

        drag(450);
        assertEquals(3, sent("search_parks").size());
        drag(550);
        assertEquals(4, sent("search_parks").size());
        LatLng centre = map(view).getMapStatus().target;
        assertEquals(centre.latitude, (Double) ((Map<?, ?>) sent("search_parks").get(3)).get("latitude"), 1e-9);
        assertEquals(2, sent("search_parks_pages").size()); // the destination is dropped
        assertEquals("-", text(R.id.tvListUnSearch));
    }

    /** Drags the map by about so many metres (the finger moving down). */
    private void drag(double meters) {
        // Measures the metres that 100 px span at the top of the view and scales: if they span 40
        // m, drag(450) moves 450 / 40 × 100 = 1125 px, and the int cast drops any fraction.
        Point top = new Point(view.getView().getWidth() / 2, 150);
        LatLng at = map(view).getProjection().fromScreenLocation(top);
        LatLng below = map(view).getProjection().fromScreenLocation(new Point(top.x, top.y + 100));
        touch(view, top, (int) (meters / DistanceUtil.getDistance(at, below) * 100));
    }

    @Test
    public void navigationStartsTheGuideAndIsDroppedWithinASecond() throws InterruptedException {
        // near is 0.0001° of latitude north of USER, about 11 m, matching the card's distance
        // 11.0.
        LatLng near = new LatLng(30.2742, 120.1552);
        answer("search_parks", 0, list(park("A", A, "indoorNavigation", false), park("N", near)));
        card(A, park("A", A, "distance", 85.0));
        click(R.id.tvNaviWithTime);
        idle(500);
        // getNextStartedActivity takes the intent off Robolectric's queue, so the final null check
        // only sees starts made after this one.
        Intent guide = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(NaviGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("A", guide.getStringExtra("parkingLotId"));

        card(near, park("N", near, "distance", 11.0));
        click(R.id.tvNaviWithTime);
        idle(500);
        assertEquals(0, sent("show_near_tip").size()); // within 1 s of the last start
        Thread.sleep(3100); // also lets NaviManager take route requests again for later tests
        click(R.id.tvNaviWithTime);
        idle(500);
        assertEquals(1, sent("show_near_tip").size()); // within 30 m: no route, a tip

        HashMap<String, Object> noPlace = park("A", A, "distance", 85.0);
        noPlace.keySet().removeAll(List.of("latitude", "longitude"));
        card(A, noPlace);
        click(R.id.tvNaviWithTime); // a lot without coordinates starts nothing
        assertEquals(null, shadowOf(app.get()).getNextStartedActivity());
    }

    @Test
    public void detailCardPriceAndCountTexts() {
        answer("search_parks", 0, list(park("A", A)));
        int[] texts = {R.id.tvPriceAmount, R.id.tvPriceUnit, R.id.tvRemainShortpark, R.id.tvRemainLongrent, R.id.tvRemainAppointment, R.id.tvNaviWithTime};
        List<String> shown = new ArrayList<>();
        // Counts of 10000 or more read 1W+, whether given as 12000 or "10000", while 9999 stays as
        // it is. 2500.0 reads 2.50km and 3 minutes, while 999.7 reads 999m, so metres are cut, not
        // rounded.
        for (HashMap<String, Object> detail : List.of(
                park("A", A, "firstMinPrice", "3", "firstMinUnit", "元/首小时", "price", "5", "freeSpaceNum", 12000, "parkingSpaceNumber", 9999,
                        "canLongRentNum", "4", "totalLongRentNum", "10000", "reservationNumber", 5, "distance", 2500.0),
                park("A", A, "price", "5", "unit", "小时", "distance", 999.7),
                park("A", A, "price", "当前免费", "distance", 10.0),
                park("A", A, "payAccessStatus", 0, "price", "5", "distance", 10.0))) {
            // The price 当前免费 hides the amount and shows as the unit, and payAccessStatus 0 puts a
            // notice in the unit's place.
            card(A, detail);
            List<String> card = new ArrayList<>();
            for (int id : texts) {
                card.add(text(id));
            }
            shown.add(String.join(" ", card));
        }
        assertEquals(List.of("3 元/首小时 1W+/9999 4/1W+ 0/5 距您2.50km，预计3分钟到达", "5 元/小时 0/0 0/0 0/0 距您999m，预计1分钟到达",
                "- 当前免费 0/0 0/0 0/0 距您10m，预计1分钟到达", "- 车场暂未开通线上缴费功能 0/0 0/0 0/0 距您10m，预计1分钟到达"), shown);

        chargingTab();
        answer("search_charge_pages", 0, list(park("C", B)));
        // "1.5" is shown as 1.50, the empty slow fee hides its amount, and leftSurplusCharging
        // over chargingPileNumber gives 3/10.
        card(B, park("C", B, "fastCurrentFee", "1.5", "curChargeFee", "", "leftSurplusCharging", 3, "chargingPileNumber", 10, "distance", 10.0));
        assertEquals("- 1.50 - 3/10", String.join(" ", text(R.id.tvPriceSlowAmount1), text(R.id.tvPriceFastAmount1),
                text(R.id.tvPriceBarrier1), text(R.id.tvRemainCharge)));
        assertEquals(View.VISIBLE, view.getView().findViewById(R.id.undefinedPrice2).getVisibility());
    }
}
