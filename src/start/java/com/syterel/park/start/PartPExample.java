/*
 * Drives MainActivity under Robolectric as the Flutter side would: the activity is opened through
 * a deep link carrying a mobile number, and the engine's Dart executor then serves as a messenger
 * that calls each native channel in turn and prints the replies. The steps share the activity and
 * messenger fields and run in the fixed order set by run(). The location and Bluetooth steps first
 * shape the device through DeviceHost. The map steps install answering Dart handlers, create
 * platform views, tap them and dispose of them. Command-line arguments arrive through the
 * start.args system property, one per line.
 */
package com.syterel.park.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.syterel.park.MainActivity;
import com.syterel.park.R;
import com.syterel.park.baidu_nav.NaviGuideActivity;

import io.flutter.plugin.common.DartMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.platform.PlatformView;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Part P's example: MainActivity as the host starts it, and the Dart side played through the engine's
 * messenger as the Flutter UI would call the channels. It prints what comes back and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi") // a phone's density
public class PartPExample {
    /**
     * When the property is absent, the empty default splits into a single empty element, which
     * arg() treats the same as a missing argument.
     */
    private final String[] args = System.getProperty("start.args", "").split("\n");
    private MainActivity activity;
    private DartMessenger dart;

    /**
     * Falls back when the index is past the end or the entry is empty; for example, with no
     * arguments, arg(0, "13800000000") yields the default number.
     */
    private String arg(int index, String otherwise) {
        return index < args.length && !args[index].isEmpty() ? args[index] : otherwise;
    }

    /**
     * The steps share one activity and one messenger, and each getNextStartedActivity call takes
     * the next start off the activity's queue, so any step that reads a start depends on the
     * earlier steps having taken theirs.
     */
    @Test
    public void run() throws Exception {
        // Launched by a link that carries the user's mobile number, as scheme_mobile reports it.
        activity = DeviceHost.<MainActivity>openLink("syterel://park?mobile=" + arg(0, "13800000000")).setup().get();
        // Must be set before any step, since every step calls through this messenger.
        dart = activity.getFlutterEngine().getDartExecutor();
        rsa();
        nativeView();
        longRent();
        homeMap();
        location();
        bluetoothLock();
        navi();
        searchPark();
        // Taken after all the steps, so it shows the activity as the last step left it.
        Screenshot.save(activity, "part-p");
    }

    /** The server's public key (made here) and the text, then the 3DES form. */
    private void rsa() throws Exception {
        // A new 1024-bit RSA pair is made on each run; only its public half is sent, as the Base64
        // of its X.509 encoding.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        Map<String, Object> args = new HashMap<>();
        args.put("publicKey", Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()));
        args.put("content", arg(0, "13800000000"));
        // The reply is read straight from the call's result, so this relies on the native side
        // answering synchronously.
        System.out.println("rsa encrypt: " + dart.call("rsa", "encrypt", args).result);
        // The same map is reused: publicKey now carries a 24-character key, the size of a 3DES
        // key, and iv has 8 characters, one DES block, while content stays the mobile number.
        args.put("publicKey", arg(1, "0123456789abcdefghijklmn"));
        args.put("iv", arg(2, "12345678"));
        System.out.println("rsa encryptDes3: " + dart.call("rsa", "encryptDes3", args).result);
    }

    /** A park as the Dart side lists it: near the given place, with price and free spaces. */
    private static HashMap<String, Object> park(String name, double latitude, double longitude, String price, int free) {
        // Copied into a HashMap so that callers such as searchPark can add keys; the Map.of source
        // itself cannot be changed.
        HashMap<String, Object> park = new HashMap<>(Map.of("name", name, "latitude", latitude, "longitude", longitude,
                "unitPrice", "小时", "freeSpaceNum", free, "parkingLotType", "1"));
        park.put("price", price);
        return park;
    }

    private static HashMap<String, Object> parks(HashMap<?, ?>... parks) {
        // Every search reply has this shape: a single "list" key holding a mutable list of park
        // maps.
        return new HashMap<>(Map.of("list", new ArrayList<>(Arrays.asList(parks))));
    }

    /** The Dart side of a channel: prints each call and answers the park searches with parks. */
    private void dartSide(String channel, HashMap<String, Object> parks) {
        // Only methods whose names start with search_ get the parks; every other call succeeds
        // with null.
        dart.setDartHandler(channel, (call, result) -> {
            System.out.println(channel + " <- " + call.method + " " + call.arguments);
            result.success(call.method.startsWith("search_") ? parks : null);
        });
    }

    /** A user's tap on a map view at a map point (a little above it, on the pin hung there). */
    private void tap(PlatformView view, LatLng point) {
        // The pin's screen point comes from the map's projection, so the tap lands where the map
        // currently draws that coordinate.
        View map = view.getView().findViewById(R.id.bmapView);
        Point at = map(view).getProjection().toScreenLocation(point);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot, 50 ms apart, make a single tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 8, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 8, 0));
        // Runs the click handlers posted to the main looper before the next step reads the map's
        // overlays.
        ShadowLooper.idleMainLooper();
    }

    /** The map of a map view (a TextureMapView, or the search-park page's MapView from SDK 33). */
    private static BaiduMap map(PlatformView view) {
        View map = view.getView().findViewById(R.id.bmapView);
        return ((MapView) map).getMap();
    }

    /**
     * Lists each overlay's class name, with the position added for markers, so the printout shows
     * what the map draws.
     */
    private static String shown(PlatformView view) {
        List<String> shown = new ArrayList<>();
        for (Overlay overlay : map(view).getOverlays()) {
            shown.add(overlay.getClass().getSimpleName() + (overlay instanceof Marker ? " " + ((Marker) overlay).getPosition() : ""));
        }
        return shown.toString();
    }

    /**
     * Used for answers that arrive later: the Reply is filled only when the native side answers,
     * and idling the main looper lets a posted answer through; if the answer is still pending, the
     * result is null.
     */
    private Object callLater(String channel, String method, Object args) {
        DartMessenger.Reply reply = new DartMessenger.Reply();
        dart.call(channel, method, args, reply);
        ShadowLooper.idleMainLooper();
        return reply.result;
    }

    /** native_view_plugin's methods, then the park location view with its pin. */
    private void nativeView() {
        // A mutable map, because key is added and then changed for the second search, and the same
        // map later serves as the location view's creation arguments.
        Map<String, Object> near = new HashMap<>(Map.of("latitude", 30.2741, "longitude", 120.1552));
        near.put("key", "停车场");
        System.out.println("poi_search 停车场: " + callLater("native_view_plugin", "poi_search", near));
        near.put("key", "码头");
        System.out.println("poi_search 码头: " + callLater("native_view_plugin", "poi_search", near));
        dart.call("native_view_plugin", "send_msg", Map.of("phone", "13800000000", "message", "车位已预约"));
        // Shows the intent that send_msg started, or null if it started nothing.
        System.out.println("send_msg started: " + Shadows.shadowOf(activity).getNextStartedActivity());
        dart.call("native_view_plugin", "open_bluetooth", null);
        System.out.println("open_bluetooth started: " + Shadows.shadowOf(activity).getNextStartedActivity());
        for (String method : new String[] {"user_agent", "scheme_mobile", "android_version"}) {
            System.out.println(method + ": " + dart.call("native_view_plugin", method, null).result);
        }
        // Idling after creation lets the view place its pin before shown() reads the overlays.
        PlatformView view = activity.getFlutterEngine().createPlatformView("park_local_map_view", near);
        ShadowLooper.idleMainLooper();
        System.out.println("park_local_map_view shows: " + shown(view));
        // Disposed so that the next step's views do not share the engine with this one.
        activity.getFlutterEngine().disposePlatformView(view);
    }

    /** The long-rent map (parks around its centre, moved by change_map_test) and the long-rent park map. */
    private void longRent() throws Exception {
        // The handler is set before the view is created, so the searches the view makes while
        // loading already get the park.
        dartSide("long_rent_plugin", parks(park("城东长租停车场", 30.2745, 120.1560, "300", 5)));
        PlatformView view = activity.getFlutterEngine().createPlatformView("long_rent_map", new HashMap<>(Map.of("latitude", 30.2741, "longitude", 120.1552)));
        ShadowLooper.idleMainLooper();
        System.out.println("long_rent_map shows: " + shown(view));
        // Taps the pin of the park the handler returned.
        tap(view, new LatLng(30.2745, 120.1560));
        // The coordinates are strings here, while the view's creation arguments carried doubles.
        dart.call("long_rent_plugin", "change_map_test", new HashMap<>(Map.of("latitude", "30.2600", "longitude", "120.1600")));
        activity.getFlutterEngine().disposePlatformView(view);

        // Two parks, so that change_park_index "1" below selects the second one, B, whose pin the
        // later tap at 30.2735, 120.1545 hits.
        dartSide("long_rent_park_plugin", parks(park("A区长租车场", 30.2745, 120.1560, "300", 5), park("B区长租车场", 30.2735, 120.1545, "260", 2)));
        view = activity.getFlutterEngine().createPlatformView("lr_park_map", new HashMap<>(Map.of("latitude", 30.2741, "longitude", 120.1552)));
        ShadowLooper.idleMainLooper();
        dart.call("long_rent_park_plugin", "change_park_index", new HashMap<>(Map.of("index", "1")));
        System.out.println("lr_park_map shows: " + shown(view));
        Screenshot.save(activity, "part-p-long-rent");
        tap(view, new LatLng(30.2735, 120.1545));
        activity.getFlutterEngine().disposePlatformView(view);
    }

    /** The home map with the user, the parks, the highlighted park's card and the route; taps; walking to the car. */
    private void homeMap() {
        // The three parks vary in price and free spaces; the last has 0 free spaces and the second
        // a price of "0".
        dartSide("native_view_plugin", parks(park("人民广场地下停车场", 30.2750, 120.1560, "5", 12),
                park("文化广场停车场", 30.2733, 120.1545, "0", 3), park("万象商场停车场", 30.2737, 120.1559, "8", 0)));
        PlatformView view = activity.getFlutterEngine().createPlatformView("home_page_map_view", new HashMap<>(Map.of("latitude", 30.2741, "longitude", 120.1552)));
        ShadowLooper.idleMainLooper();
        System.out.println("home_page_map_view shows: " + shown(view));
        // The first tap hits the first park's pin; the second lands where no park stands.
        tap(view, new LatLng(30.2750, 120.1560));
        tap(view, new LatLng(30.2748, 120.1540));
        // Type 2 carries the car's position for walking back to it; type 1 below carries no
        // coordinates.
        dart.call("native_view_plugin", "home_change_navi_type", new HashMap<>(Map.of("type", "2", "latitude", 30.2735, "longitude", 120.1548)));
        ShadowLooper.idleMainLooper();
        System.out.println("walking to the car shows: " + shown(view));
        dart.call("native_view_plugin", "home_change_navi_type", new HashMap<>(Map.of("type", "1")));
        ShadowLooper.idleMainLooper();
    }

    /** The device's GPS fix (the host's part), then the location calls. */
    private void location() {
        // Grants both location permissions and denies every other permission the app requests,
        // before any location call checks them.
        DeviceHost.grantOnly(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceHost.moveTo(31.2400, 121.4700);
        DartMessenger.Reply fix = new DartMessenger.Reply();
        // location_new answers later, once the fix is delivered, so its reply is read only after
        // idling the looper for 100 ms.
        dart.call("location_info", "location_new", null, fix);
        DeviceHost.idle(100);
        System.out.println("location_info location_new: " + fix.result);
        System.out.println("location_info location_user: " + dart.call("location_info", "location_user", null).result);
        System.out.println("location_info get_distance_from_user: "
                + dart.call("location_info", "get_distance_from_user", place(31.2300, 121.4700)).result);
        System.out.println("location_info check_permission: " + dart.call("location_info", "check_permission", null).result);
    }

    /** A lock in range (the host's part through Robolectric's Bluetooth shadows), opened, then closed. */
    private void bluetoothLock() {
        // The device and its scan result exist before bt_open, so the scan can find a lock by this
        // name.
        DeviceHost.deviceInRange("PARK-LOCK-07", "00:11:22:33:44:55");
        // Prints every event sent on the Bluetooth event channel; errors and the end of the stream
        // are ignored.
        dart.listen("bt.event.message", null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                System.out.println("bt.event.message: " + event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void endOfStream() {
            }
        });
        Map<String, Object> lock = new HashMap<>();
        lock.put("bleName", "PARK-LOCK-07");
        lock.put("blePwd", "246810");
        dart.call("blue_tooth_lock", "bt_open", lock);
        // The accepted connection's notification is posted to the main looper, so idling lets the
        // connection complete before bt_close.
        DeviceHost.idle(100);
        dart.call("blue_tooth_lock", "bt_close", null);
    }

    /** Navi to a lot 1.1 km south; the host then moves the device toward it until the guide ends. */
    private void navi() {
        // Replaces the homeMap handler on this channel, so the guide's calls are answered with
        // null instead of parks.
        dart.setDartHandler("native_view_plugin", (call, result) -> {
            System.out.println("navi guide asks " + call.method + " " + call.arguments);
            result.success(null);
        });
        Map<String, Object> target = place(31.2300, 121.4700);
        target.put("id", "lot1");
        DartMessenger.Reply reply = new DartMessenger.Reply();
        dart.call("location_info", "navi", target, reply);
        DeviceHost.idle(500);
        System.out.println("location_info navi: " + reply.result);
        // Robolectric only records a started activity, so the guide is built from the intent that
        // navi started.
        NaviGuideActivity guide = Robolectric.buildActivity(NaviGuideActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Each fix moves closer to the lot at 31.2300: 0.005° (about 556 m), then 0.0012° (about
        // 133 m), then 0.0001° (about 11 m).
        for (double latitude : new double[] {31.2350, 31.2312, 31.2301}) {
            DeviceHost.moveTo(latitude, 121.4700);
            DeviceHost.idle(100);
            // Reads the guide's remaining-distance text as the first child of its content view.
            TextView remain = (TextView) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("navi guide: " + remain.getText() + (guide.isFinishing() ? " (ended)" : ""));
        }
    }

    /** The search-park page around the user (parks, charging, Baidu POIs); price tags, a pin's card and route, navigation, back. */
    private void searchPark() throws Exception {
        HashMap<String, Object> lot = park("人民广场地下停车场", 30.2750, 120.1560, "5", 12);
        // lot is the park's list entry; detail below is a copy with the fields of the park's
        // detail added, so lot itself stays unchanged.
        lot.putAll(Map.of("id", "lot1", "lotTag", new ArrayList<>(List.of("距离最近")), "isLongRent", 1));
        HashMap<String, Object> detail = new HashMap<>(lot);
        detail.putAll(Map.of("unit", "小时", "distance", 120.0, "parkingSpaceNumber", 300, "canLongRentNum", "4", "totalLongRentNum", "20"));
        // Answers are keyed by method name; a method not in the map is answered with null.
        HashMap<String, Object> answers = new HashMap<>(Map.of("search_parks", parks(lot, park("文化广场停车场", 30.2733, 120.1545, "0", 3)),
                "search_charge_pages", parks(new HashMap<>(Map.of("name", "城东充电站", "latitude", 30.2745, "longitude", 120.1540, "fastIdle", 2))),
                "getlocation_list", new HashMap<>(Map.of("doorwayList", List.of(new HashMap<>(Map.of("latitude", "30.2752", "longitude", "120.1558",
                        "direction", 2))), "mapRegion", "[[[120.1555,30.2747],[120.1565,30.2747],[120.1565,30.2753],[120.1555,30.2753]]]")),
                "select_item_detail", detail, "select_item_distance_tag", "距您最近的车场"));
        // Both search methods return the same two parks.
        answers.put("search_parks_pages", answers.get("search_parks"));
        dart.setDartHandler("bridge_for_search_park_page", (call, result) -> {
            System.out.println("bridge_for_search_park_page <- " + call.method + " " + call.arguments);
            // Each answer is posted 50 ms later, so the page has to wait for it; the 100 ms idle
            // after creation covers that delay.
            new Handler(Looper.getMainLooper()).postDelayed(() -> result.success(answers.get(call.method)), 50); // from the server
        });
        PlatformView view = activity.getFlutterEngine().createPlatformView("search_park_page_map_view", place(30.2741, 120.1552));
        DeviceHost.idle(100);
        // Switches the pins to price tags before the overlays are printed.
        view.getView().findViewById(R.id.cbPrice).performClick();
        System.out.println("search_park_page_map_view shows: " + shown(view));
        Screenshot.save(activity, "part-p-search");
        tap(view, new LatLng(30.2750, 120.1560));
        System.out.println("search_park_page_map_view with the card: " + shown(view));
        Thread.sleep(3100); // the navigation SDK takes a route request again 3 s after the last one
        view.getView().findViewById(R.id.tvNaviWithTime).performClick();
        DeviceHost.idle(500);
        System.out.println("search park navigation started: " + shadowOf(activity).getNextStartedActivity());
        view.getView().findViewById(R.id.btnBack).performClick();
        view.getView().findViewById(R.id.btnBack).performClick();
        activity.getFlutterEngine().disposePlatformView(view);
    }

    /**
     * Mutable, so navi can add an id to the place it builds here.
     */
    private static Map<String, Object> place(double latitude, double longitude) {
        Map<String, Object> place = new HashMap<>();
        place.put("latitude", latitude);
        place.put("longitude", longitude);
        return place;
    }
}
