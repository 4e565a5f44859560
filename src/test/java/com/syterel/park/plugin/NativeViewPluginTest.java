/*
 * Tests the "native_view_plugin" channel with its home_page_map_view and park_local_map_view. The
 * app is opened from a link carrying a mobile number. The Dart handler records every call and
 * holds back each search_parks result in searches, so a test decides when, and in which order,
 * search answers arrive through answer(). call() sends a method with key/value arguments and
 * requires an immediate reply. The tests check pins, price cards, the drawn route, taps sent to
 * Dart, channel utilities, that a stale search answer is dropped, the price or free text, and
 * switching between driving to a park and walking to the car.
 */
package com.syterel.park.plugin;

import static com.syterel.park.plugin.MapViews.line;
import static com.syterel.park.plugin.MapViews.list;
import static com.syterel.park.plugin.MapViews.markerAt;
import static com.syterel.park.plugin.MapViews.markers;
import static com.syterel.park.plugin.MapViews.place;
import static com.syterel.park.plugin.MapViews.routes;
import static com.syterel.park.plugin.MapViews.tap;
import static com.syterel.park.plugin.MapViews.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.syterel.park.MainActivity;
import com.syterel.park.R;
import com.syterel.park.start.DeviceHost;

import io.flutter.plugin.common.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NativeViewPluginTest {
    private static final LatLng USER = new LatLng(30.2741, 120.1552);
    private static final LatLng A = new LatLng(30.2747, 120.1558);
    private static final LatLng B = new LatLng(30.2736, 120.1547);
    private static final LatLng CAR = new LatLng(30.2738, 120.1556);
    private MainActivity activity;
    private DartMessenger dart;
    private final List<MethodCall> calls = new ArrayList<>();
    /**
     * Pending search results in the order the searches were sent; index 0 is the home view's
     * creation search.
     */
    private final List<MethodChannel.Result> searches = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        // The mobile number in this link is what scheme_mobile later answers.
        activity = DeviceHost.<MainActivity>openLink("syterel://park?mobile=13800000000").setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        dart.setDartHandler("native_view_plugin", (call, result) -> {
            calls.add(call);
            if (call.method.equals("search_parks")) {
                searches.add(result);
            }
        });
    }

    private static HashMap<String, Object> park(LatLng at, String price, int free) {
        HashMap<String, Object> park = place(at.latitude, at.longitude);
        park.put("price", price);
        park.put("unitPrice", "小时");
        park.put("freeSpaceNum", free);
        return park;
    }

    private PlatformView home() {
        PlatformView view = activity.getFlutterEngine().createPlatformView("home_page_map_view", place(USER.latitude, USER.longitude));
        ShadowLooper.idleMainLooper();
        return view;
    }

    /**
     * Completes the search with the given index and lets the map redraw.
     */
    private void answer(int search, Object parks) {
        searches.get(search).success(parks);
        ShadowLooper.idleMainLooper();
    }

    private void call(String method, Object... keysAndValues) {
        HashMap<String, Object> args = new HashMap<>();
        // Arguments alternate key then value; an odd count makes keysAndValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The message names the method that failed to reply.
        assertTrue(method + " answers", dart.call("native_view_plugin", method, args).replied);
        ShadowLooper.idleMainLooper();
    }

    private static String card(Marker marker, int id) {
        // Reads a text view inside the card view used as the marker's icon.
        return ((TextView) marker.getIcon().view.findViewById(id)).getText().toString();
    }

    private long sent(String method) {
        return calls.stream().filter(call -> call.method.equals(method)).count();
    }

    @Test
    public void homeMapShowsParksCardAndRouteAndSendsTaps() {
        PlatformView view = home();
        answer(0, list(park(A, "5", 12), park(B, "3", 0)));

        // On the home map the user is shown with the car icon. A, with free spaces, gets a price
        // card, and B, with none, a plain pin.
        assertEquals(R.drawable.icon_map_car, markerAt(view, USER).getIcon().resourceId);
        assertEquals("5元/小时", card(markerAt(view, A), R.id.tvPrice));
        assertEquals("余：12", card(markerAt(view, A), R.id.tvRemain));
        assertEquals(R.drawable.icon_pin_park_1, markerAt(view, B).getIcon().resourceId);
        // One route is drawn, from USER to A.
        assertEquals(List.of(line(List.of(USER, A))), routes(view));

        tap(view, A);
        assertEquals("push_park_detail_page", calls.get(calls.size() - 1).method);
        assertEquals(park(A, "5", 12), calls.get(calls.size() - 1).arguments);
        touch(view, new Point(5, view.getView().getHeight() - 5), 0);
        touch(view, new Point(5, view.getView().getHeight() - 5), 0);
        // Two taps in the bottom-left corner send push_search_parks_page only once.
        assertEquals(1, sent("push_search_parks_page"));
    }

    @Test
    public void channelMethodsAndParkLocationView() {
        DartMessenger.Reply found = new DartMessenger.Reply();
        dart.call("native_view_plugin", "poi_search", new HashMap<>(Map.of("latitude", USER.latitude, "longitude", USER.longitude, "key", "停车场")), found);
        DartMessenger.Reply none = new DartMessenger.Reply();
        dart.call("native_view_plugin", "poi_search", new HashMap<>(Map.of("latitude", "30.2741", "longitude", "120.1552", "key", "码头")), none);
        // poi_search does not reply during the call; its answers come only once the main looper
        // runs.
        assertTrue(!found.replied && !none.replied);
        ShadowLooper.idleMainLooper();
        List<Map<String, Object>> pois = (List<Map<String, Object>>) found.result;
        assertEquals("万象商场停车场", pois.get(0).get("name"));
        // Every hit contains the key in its name and is marked baidu true; a key with no hits
        // answers the failure string instead.
        assertTrue(pois.stream().allMatch(poi -> ((String) poi.get("name")).contains("停车场") && poi.get("baidu").equals(true)));
        assertEquals("检索失败, 请重试...", none.result);

        call("send_msg", "phone", "13800000000", "message", "车位已预约");
        // send_msg starts an smsto intent for the phone number, with the message as sms_body.
        Intent sms = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("smsto:13800000000"), sms.getData());
        assertEquals("车位已预约", sms.getStringExtra("sms_body"));
        call("open_bluetooth");
        assertEquals("android.settings.BLUETOOTH_SETTINGS", Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("13800000000", dart.call("native_view_plugin", "scheme_mobile", null).result);
        // android_version answers the SDK level as an integer, 35 here.
        assertEquals(35, dart.call("native_view_plugin", "android_version", null).result);
        assertTrue(((String) dart.call("native_view_plugin", "user_agent", null).result).startsWith("Mozilla"));

        PlatformView view = activity.getFlutterEngine().createPlatformView("park_local_map_view", place(A.latitude, A.longitude));
        ShadowLooper.idleMainLooper();
        // park_local_map_view shows exactly one marker, at the given place.
        assertEquals(1, markers(view).size());
        assertTrue(markerAt(view, A) != null);
    }

    @Test
    public void staleSearchParksAnswerIsDropped() throws InterruptedException {
        PlatformView view = home();
        // The 2 ms sleep makes the two searches start at different milliseconds.
        Thread.sleep(2);
        call("home_page_refresh");
        answer(1, list(park(B, "3", 1)));
        // The newer refresh is answered first and the older search last; the older answer is
        // dropped, so only B is shown.
        answer(0, list(park(A, "5", 12)));

        assertNull(markerAt(view, A));
        assertEquals("3元/小时", card(markerAt(view, B), R.id.tvPrice));
    }

    @Test
    public void cardShowsPriceOrFree() {
        PlatformView view = home();
        // This park has a null price and no freeSpaceNum key.
        HashMap<String, Object> noPrice = park(CAR, null, 0);
        noPrice.remove("freeSpaceNum");
        answer(0, list(park(A, "5", 12), park(B, "0", 1), noPrice, park(USER, "当前免费", 2)));

        List<String> shown = new ArrayList<>();
        for (LatLng at : List.of(A, B, CAR, USER)) {
            // Selecting index i highlights a single marker, the only one carrying extra info, and
            // the loop checks that it is the i-th park.
            call("home_select_park", "index", String.valueOf(shown.size()));
            Marker highlighted = markers(view).stream().filter(marker -> marker.getExtraInfo() != null).findFirst().get();
            shown.add(card(highlighted, R.id.tvPrice) + " " + card(highlighted, R.id.tvRemain));
            assertEquals(at.latitude, highlighted.getPosition().latitude, 0);
        }
        // Price 5 shows "5元/小时". The prices "0", null and "当前免费" all show "当前免费". A missing
        // freeSpaceNum shows 0.
        assertEquals(List.of("5元/小时 余：12", "当前免费 余：1", "当前免费 余：0", "当前免费 余：2"), shown);
    }

    @Test
    public void naviTypeSwitchesBetweenDrivingToParkAndWalkingToCar() {
        PlatformView view = home();
        answer(0, list(park(A, "5", 12)));

        call("home_change_navi_type", "type", "2");
        // Type 2 without the car's position keeps the driving route to A.
        assertEquals(List.of(line(List.of(USER, A))), routes(view));

        call("home_change_navi_type", "type", "2", "latitude", CAR.latitude, "longitude", CAR.longitude);
        // With the car's position, the route becomes a walk from USER to CAR; A's pin is removed,
        // and the car and user icons swap places.
        assertEquals(List.of(line(List.of(USER, CAR))), routes(view));
        assertNull(markerAt(view, A));
        assertEquals(R.drawable.icon_map_car, markerAt(view, CAR).getIcon().resourceId);
        assertEquals(R.drawable.icon_map_user, markerAt(view, USER).getIcon().resourceId);

        // back to driving before the walking route arrives: only the driving route is drawn
        call("home_change_navi_type", "type", "1");
        // Two calls are sent before the looper runs: a walk to another point, then driving again.
        dart.call("native_view_plugin", "home_change_navi_type", new HashMap<>(Map.of("type", "2", "latitude", 30.27, "longitude", 120.15)));
        dart.call("native_view_plugin", "home_change_navi_type", new HashMap<>(Map.of("type", "1")));
        ShadowLooper.idleMainLooper();
        // Only the driving route remains, the user is back under the car icon, and A is
        // highlighted again.
        assertEquals(List.of(line(List.of(USER, A))), routes(view));
        assertEquals(R.drawable.icon_map_car, markerAt(view, USER).getIcon().resourceId);
        assertTrue(markerAt(view, A).getExtraInfo() != null);
    }
}
