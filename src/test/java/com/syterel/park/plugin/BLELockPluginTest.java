/*
 * Tests the "blue_tooth_lock" channel against a simulated lock. bt_open takes bleName and blePwd,
 * scans for a device with that name, connects over GATT and writes the password. Each step is
 * reported as a string on "bt.event.message", and the listener collects these in states. bt_close
 * disconnects and closes the GATT, and bt_open_setting opens the system Bluetooth settings.
 * Detaching the engine from the activity closes an open connection. A name that is not found ends
 * the scan after ten seconds with a single "not_found".
 */
package com.syterel.park.plugin;

import static com.syterel.park.start.DeviceHost.deviceInRange;
import static com.syterel.park.start.DeviceHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.provider.Settings;

import com.syterel.park.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.DartMessenger;
import io.flutter.plugin.common.EventChannel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BLELockPluginTest {
    private MainActivity activity;
    private DartMessenger dart;
    /**
     * The lock's step names, in the order they were emitted.
     */
    private final List<Object> states = new ArrayList<>();

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        dart.listen("bt.event.message", null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                states.add(event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void endOfStream() {
            }
        });
    }

    @Test
    public void btOpenFindsTheLockConnectsAndSendsThePassword() {
        BluetoothDevice lock = deviceInRange("PARK-LOCK-07", "00:11:22:33:44:55");
        // The call is answered before idle runs, so bt_open replies at once and the scan and
        // connection follow on the looper.
        assertTrue(dart.call("blue_tooth_lock", "bt_open", lock("PARK-LOCK-07", "246810")).replied);
        idle(100);

        assertEquals(List.of("found", "connected", "password_sent"), states);
        BluetoothGatt gatt = shadowOf(lock).getBluetoothGatts().get(0);
        // The password arrives as the UTF-8 bytes of the string, as the latest write on the lock's
        // first GATT.
        assertEquals("246810", new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.UTF_8));

        assertTrue(dart.call("blue_tooth_lock", "bt_close", null).replied);
        idle(100);
        // Closing adds exactly one "disconnected" after the earlier steps.
        assertEquals(List.of("found", "connected", "password_sent", "disconnected"), states);
        assertTrue(shadowOf(gatt).isClosed());

        assertTrue(dart.call("blue_tooth_lock", "bt_open_setting", null).replied);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theLockFollowsTheActivity() {
        FlutterEngine early = new FlutterEngine(activity); // Dart listens before an activity attaches
        // A second engine on the same activity listens with a null sink; the first engine's
        // listener must still receive every step.
        activity.configureFlutterEngine(early);
        early.getDartExecutor().listen("bt.event.message", null, null);

        BluetoothDevice lock = deviceInRange("PARK-LOCK-07", "00:11:22:33:44:55");
        dart.call("blue_tooth_lock", "bt_open", lock("PARK-LOCK-07", "246810"));
        idle(100);
        activity.getFlutterEngine().detachFromActivity(); // the open connection is closed
        // Detaching closes the first GATT and still reports "disconnected" to the listener.
        assertTrue(shadowOf(shadowOf(lock).getBluetoothGatts().get(0)).isClosed());
        assertEquals(List.of("found", "connected", "password_sent", "disconnected"), states);
    }

    @Test
    public void aLockNameThatIsNotFoundEndsTheScanAfterTenSeconds() {
        deviceInRange("PARK-LOCK-07", "00:11:22:33:44:55");
        dart.call("blue_tooth_lock", "bt_open", lock("PARK-LOCK-99", "246810"));
        // At 9.9 s no event has come yet.
        idle(9900);
        assertEquals(List.of(), states);
        idle(200);
        // By 10.1 s the scan has given up with one "not_found", and no scan callback remains
        // registered.
        assertEquals(List.of("not_found"), states);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    /**
     * Builds the bt_open arguments under the keys the plugin reads.
     */
    private static Map<String, Object> lock(String name, String password) {
        Map<String, Object> args = new HashMap<>();
        args.put("bleName", name);
        args.put("blePwd", password);
        return args;
    }
}
