/*
 * Tests the app's navigation guide under Robolectric. Before each test a MainActivity with its
 * Flutter engine is built, and a listener collects what the app emits on "samples.flutter.io/test"
 * into indoorData. The guide is started in one of two ways: a Dart "navi" call on "location_info"
 * plans the route and starts NaviGuideActivity, or guide() initialises NaviManager, plans a route
 * to lot1 and builds the guide itself. While answerLot's handler is set, parking-lot queries on
 * "native_view_plugin" are logged in lotRequests and answered with one lot. The tests check the
 * remaining-distance text, the speech state, the single offer of another lot, indoor data, and
 * teardown on arrival.
 */
package com.syterel.park.baidu_nav;

import static com.syterel.park.start.DeviceHost.deviceInRange;
import static com.syterel.park.start.DeviceHost.grantOnly;
import static com.syterel.park.start.DeviceHost.idle;
import static com.syterel.park.start.DeviceHost.moveTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.syterel.park.MainActivity;
import com.syterel.park.R;

import io.flutter.plugin.common.DartMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NaviGuideActivityTest {
    /**
     * The end and lot1 lie at this latitude, and positions are placed north of it on the same
     * LONGITUDE, so a latitude offset is a distance to the end: 0.01° is about 1.1 km and 0.0027°
     * is about 300 m.
     */
    private static final double END_LATITUDE = 31.23;
    private static final double LONGITUDE = 121.47;
    private ActivityController<MainActivity> app;
    private MainActivity main;
    private DartMessenger dart;
    /**
     * Arguments of each lot query the guide sends while answerLot's handler is set; an empty list
     * means no other lot was asked for.
     */
    private final List<Object> lotRequests = new ArrayList<>();
    /**
     * Every success event on the test event channel, in arrival order; the indoor test decodes the
     * first one as JSON.
     */
    private final List<Object> indoorData = new ArrayList<>();

    @Before
    public void startApp() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        main = app.get();
        dart = main.getFlutterEngine().getDartExecutor();
        // The sink is registered during setup so that events sent in any test step are caught.
        dart.listen("samples.flutter.io/test", null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                indoorData.add(event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void endOfStream() {
            }
        });
    }

    @After
    public void closeApp() {
        app.pause().stop().destroy(); // stops locating
    }

    @Test
    public void naviOpensTheSpeakingGuideAndPostCloseClosesIt() throws Exception {
        // Both location permissions are granted, because LocationPluginTest shows that coarse
        // alone is not enough.
        grantOnly(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The start is 0.01° north of the end, about 1.1 km, which the guide later shows as 1109
        // m.
        moveTo(END_LATITUDE + 0.01, LONGITUDE);
        Map<String, Object> target = new HashMap<>();
        target.put("latitude", END_LATITUDE);
        target.put("longitude", LONGITUDE);
        target.put("id", "lot1");
        DartMessenger.Reply first = new DartMessenger.Reply();
        DartMessenger.Reply second = new DartMessenger.Reply();
        // Each call gets its own Reply so the first can be checked for true, and the second can be
        // shown to start no further guide.
        dart.call("location_info", "navi", target, first);
        dart.call("location_info", "navi", target, second); // dropped: the first route is still pending
        idle(500);

        assertEquals(true, first.result);
        // Exactly one guide intent is expected; a null from the second getNextStartedActivity
        // proves the duplicate navi call started nothing.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NaviGuideActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Robolectric records startActivity without launching it, so the guide is built from the
        // recorded intent.
        NaviGuideActivity guide = Robolectric.buildActivity(NaviGuideActivity.class, started).setup().get();
        idle(100);
        // At about 1109 m from the end the text reads 3 minutes; remainText takes the first child
        // of the content view.
        assertEquals("剩余 1109 米, 约 3 分钟", remainText(guide));
        assertEquals(BaiduTextToSpeech.STATE_SPEAKING, BaiduTextToSpeech.baiduTextToSpeech.getState());

        // No idle runs between this call and the assertion, so the close message has to finish the
        // guide straight away.
        dart.call("location_info", "post_close_baidu_map_noti", null);
        assertTrue(guide.isFinishing());
        Thread.sleep(3100); // NaviManager takes requests again 3 s after the route plan's answer
    }

    @Test
    public void anotherLotIsOfferedOnceWithin200mAndOneKeySwitchMovesTheEnd() {
        // Every lot query is answered with lot2, 0.001° (about 110 m) south of lot1.
        answerLot("lot2", END_LATITUDE - 0.001);
        NaviGuideActivity guide = guide(false).get();
        moveTo(END_LATITUDE + 0.0027, LONGITUDE); // 300 m
        idle(100);
        // At 300 m no query is sent, so the 200 m rule is not met yet.
        assertEquals(List.of(), lotRequests);
        moveTo(END_LATITUDE + 0.00135, LONGITUDE); // 150 m
        idle(100);
        // At 150 m exactly one query is sent, and it names lot1 as the current parkingLotId.
        assertEquals(1, lotRequests.size());
        assertEquals("lot1", ((Map<?, ?>) lotRequests.get(0)).get("parkingLotId"));

        // The positive button of the offer dialog switches the guide, rewriting its intent extras
        // to lot2 and lot2's end node.
        ShadowDialog.getLatestDialog().findViewById(R.id.navi_dialog_positive).performClick();
        assertEquals("lot2", guide.getIntent().getStringExtra("parkingLotId"));
        assertEquals(END_LATITUDE - 0.001, ((BNRoutePlanNode) guide.getIntent().getParcelableExtra("endLatLng")).getLatitude(), 1e-9);
        // 150 m north of lot1 plus about 110 m to lot2 gives 0.00235°, about 261 m, which is
        // rounded to 1 minute.
        assertEquals("剩余 261 米, 约 1 分钟", remainText(guide));
        moveTo(END_LATITUDE + 0.0005, LONGITUDE);
        idle(100);
        // About 55 m from lot1, still under 200 m, yet no second query is sent: the offer is made
        // once per guide.
        assertEquals(1, lotRequests.size());
    }

    @Test
    public void theSameLotComingBackIsNotOffered() {
        // The answer is lot1 itself at the same place, so the offer has nothing new to suggest.
        answerLot("lot1", END_LATITUDE);
        guide(false);
        moveTo(END_LATITUDE + 0.00135, LONGITUDE);
        idle(100);
        // The query is still sent at 150 m; only the dialog is withheld.
        assertEquals(1, lotRequests.size());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void indoorDataGoesToFlutterOnlyWithIndoorNavigation() throws Exception {
        // One beacon is in Bluetooth range for both guides; only the indoorNavigation extra
        // differs between them.
        deviceInRange("BEACON-1", "AA:BB:CC:DD:EE:01");
        ActivityController<NaviGuideActivity> outdoor = guide(false);
        moveTo(END_LATITUDE + 0.0007, LONGITUDE); // 78 m
        idle(100);
        // Without indoor navigation, nothing reaches Flutter even with a beacon near and the end
        // 78 m away.
        assertEquals(List.of(), indoorData);
        // The outdoor guide is finished and destroyed first so that only the indoor guide reacts
        // to the next fix.
        outdoor.get().finish();
        outdoor.pause().stop().destroy();

        guide(true);
        moveTo(END_LATITUDE + 0.0007, LONGITUDE);
        idle(100);
        assertEquals(1, indoorData.size());
        // The event is a JSON string: mapID comes from the "mapId" of indoorNavigationData,
        // parkingLotId from the extra, and a true flag becomes "1".
        JSONObject sent = new JSONObject((String) indoorData.get(0));
        assertEquals("F1", sent.getString("mapID"));
        assertEquals("lot1", sent.getString("parkingLotId"));
        assertEquals("1", sent.getString("indoorNavigation"));
    }

    @Test
    public void arrivalEndsTheGuideAndTearsItDownOnce() {
        deviceInRange("BEACON-1", "AA:BB:CC:DD:EE:01");
        ActivityController<NaviGuideActivity> controller = guide(true);
        NaviGuideActivity guide = controller.get();
        moveTo(END_LATITUDE + 0.0007, LONGITUDE);
        idle(100);
        // With indoor navigation, a BLE scan is running at 78 m.
        assertFalse(scans().isEmpty());
        assertEquals(BaiduTextToSpeech.STATE_SPEAKING, BaiduTextToSpeech.baiduTextToSpeech.getState());

        moveTo(END_LATITUDE + 0.00005, LONGITUDE); // 6 m: arrived
        idle(100);
        assertTrue(guide.isFinishing());
        // Arrival finishes the guide and stops its BLE scan before the activity is destroyed.
        assertTrue(scans().isEmpty());
        controller.pause().stop().destroy();
        // Destroying the guide unregisters it from EventBus and returns speech to idle.
        assertFalse(EventBus.getDefault().isRegistered(guide));
        assertEquals(BaiduTextToSpeech.STATE_IDLE, BaiduTextToSpeech.baiduTextToSpeech.getState());
        // An exit event posted after teardown must not throw, because no guide is registered to
        // take it.
        EventBus.getDefault().post(new NaviExitEvent());
    }

    /** The guide as NaviManager opens it after initialising and planning the route, for lot1 at the end. */
    private ActivityController<NaviGuideActivity> guide(boolean indoorNavigation) {
        // The init callback does nothing; idle(10) lets initialisation complete before the route
        // is planned.
        NaviManager.getInstance().initNav(main, manager -> {
        });
        idle(10);
        BNRoutePlanNode start = new BNRoutePlanNode.Builder().latitude(END_LATITUDE + 0.01).longitude(LONGITUDE).build();
        BNRoutePlanNode end = new BNRoutePlanNode.Builder().latitude(END_LATITUDE).longitude(LONGITUDE).build();
        // The plan runs from 0.01° north to the end, with option 1, no extra bundle, and a handler
        // on the main looper.
        BaiduNaviManagerFactory.getRoutePlanManager().routePlanToNavi(List.of(start, end), 1, null,
                new Handler(Looper.getMainLooper()));
        HashMap<String, Object> park = new HashMap<>();
        park.put("id", "lot1");
        park.put("mapId", "F1");
        // These extras are the ones the tests read back or expect in indoor events: lot id, end
        // node, indoor flag, and a map carrying id and mapId.
        Intent intent = new Intent(main, NaviGuideActivity.class)
                .putExtra("parkingLotId", "lot1")
                .putExtra("endLatLng", end)
                .putExtra("indoorNavigation", indoorNavigation)
                .putExtra("indoorNavigationData", park);
        return Robolectric.buildActivity(NaviGuideActivity.class, intent).setup();
    }

    private void answerLot(String id, double latitude) {
        // This replaces the "native_view_plugin" Dart handler for the rest of the test.
        dart.setDartHandler("native_view_plugin", (call, result) -> {
            lotRequests.add(call.arguments);
            Map<String, Object> lot = new HashMap<>();
            lot.put("id", id);
            lot.put("latitude", latitude);
            lot.put("longitude", LONGITUDE);
            result.success(lot);
        });
    }

    /**
     * The scan callbacks registered on the default adapter's LE scanner; an empty set means no
     * scan is running.
     */
    private static java.util.Set<?> scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    private static String remainText(NaviGuideActivity guide) {
        android.view.ViewGroup content = guide.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
