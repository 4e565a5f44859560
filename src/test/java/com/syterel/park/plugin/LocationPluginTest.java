/*
 * Tests the "location_info" channel: checking and requesting permission, a fresh fix via
 * location_new, the last fix via location_user, the distance from the user, and the app-details
 * settings page. Answers collects every reply to one call, so each test can prove that a waiting
 * caller is answered exactly once. That answer is the fix as strings once a fix exists, false
 * after three seconds without one, or false straight away when the fine permission is denied. The
 * main activity is destroyed after each test.
 */
package com.syterel.park.plugin;

import static com.syterel.park.start.DeviceHost.grantOnly;
import static com.syterel.park.start.DeviceHost.idle;
import static com.syterel.park.start.DeviceHost.moveTo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import com.syterel.park.MainActivity;

import io.flutter.plugin.common.DartMessenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocationPluginTest {
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private ActivityController<MainActivity> app;
    private DartMessenger dart;

    @Before
    public void startApp() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        dart = app.get().getFlutterEngine().getDartExecutor();
    }

    @After
    public void closeApp() {
        app.pause().stop().destroy();
    }

    @Test
    public void locationCallsAnswerFromTheDevicesFix() {
        grantOnly(COARSE, FINE);
        moveTo(31.23, 121.47);
        assertEquals(true, dart.call("location_info", "check_permission", null).result);
        assertEquals(true, dart.call("location_info", "request_permission", null).result);
        Answers fresh = new Answers();
        dart.call("location_info", "location_new", null, fresh);
        idle(100);

        Map<String, Object> fix = new HashMap<>();
        // The fix is answered as strings, with name and address empty and type "location".
        fix.put("latitude", "31.23");
        fix.put("longitude", "121.47");
        fix.put("name", "");
        fix.put("address", "");
        fix.put("type", "location");
        assertEquals(List.of(fix), fresh.values);
        // location_user answers the same map as the fresh fix.
        assertEquals(fix, dart.call("location_info", "location_user", null).result);
        Map<String, Object> target = new HashMap<>();
        // The latitude is a double and the longitude a string; both are accepted. 0.01° north
        // gives about 1109 m, within 2 m.
        target.put("latitude", 31.24);
        target.put("longitude", "121.47");
        assertEquals(1109, (Double) dart.call("location_info", "get_distance_from_user", target).result, 2);

        dart.call("location_info", "open_settings", null);
        Intent settings = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for the app's own package URI.
        assertEquals("package:com.syterel.park", settings.getDataString());
    }

    @Test
    public void withoutAFixLocationNewAnswersFalseOnceAfterThreeSeconds() {
        grantOnly(COARSE, FINE);
        Answers answers = new Answers();
        dart.call("location_info", "location_new", null, answers);
        idle(2900);
        // Without a fix, nothing has come at 2.9 s.
        assertEquals(List.of(), answers.values);
        idle(200);
        // By 3.1 s the single answer is false.
        assertEquals(List.of(false), answers.values);
        moveTo(31.23, 121.47);
        idle(3000);
        // A fix arriving after the timeout does not answer the caller a second time.
        assertEquals(List.of(false), answers.values);
    }

    @Test
    public void eachWaitingCallerIsAnsweredOnceWithTheFix() {
        grantOnly(COARSE, FINE);
        Answers first = new Answers();
        Answers second = new Answers();
        dart.call("location_info", "location_new", null, first);
        dart.call("location_info", "location_new", null, second);
        // Both callers are still waiting when the fix arrives; each gets one map with latitude
        // "30.5", and the two maps are equal.
        idle(500);
        moveTo(30.5, 114.3);
        idle(5000);
        assertEquals(1, first.values.size());
        assertEquals("30.5", ((Map<?, ?>) first.values.get(0)).get("latitude"));
        assertEquals(first.values, second.values);
    }

    @Test
    public void coarseAndFineAreBothNeeded() {
        grantOnly(COARSE);
        moveTo(31.23, 121.47);
        // Coarse alone is not enough: check_permission answers false.
        assertEquals(false, dart.call("location_info", "check_permission", null).result);
        Answers answers = new Answers();
        dart.call("location_info", "location_new", null, answers);
        // location_new asks only for the missing fine permission.
        assertArrayEquals(new String[] {FINE}, shadowOf(app.get()).getLastRequestedPermission().requestedPermissions);

        app.pause().resume(); // the user denies the system's dialog
        // The denial answers false before any idle, and the timeout at 3.5 s adds no second reply.
        assertEquals(List.of(false), answers.values);
        idle(3500);
        assertEquals(List.of(false), answers.values);
    }

    /** The replies the Dart side receives for one call, in order. */
    static class Answers extends DartMessenger.Reply {
        /**
         * One entry for each success reply, in the order received.
         */
        final List<Object> values = new ArrayList<>();

        @Override
        public void success(Object result) {
            values.add(result);
        }
    }
}
