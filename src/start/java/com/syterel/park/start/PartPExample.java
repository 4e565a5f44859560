package com.syterel.park.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syterel.park.MainActivity;
import com.syterel.park.baidu_nav.NaviGuideActivity;

import io.flutter.plugin.common.DartMessenger;
import io.flutter.plugin.common.EventChannel;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Part P's example: MainActivity as the host starts it, and the Dart side played through the engine's
 * messenger as the Flutter UI would call the channels. It prints what comes back and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartPExample {
    private final String[] args = System.getProperty("start.args", "").split("\n");
    private MainActivity activity;
    private DartMessenger dart;

    private String arg(int index, String otherwise) {
        return index < args.length && !args[index].isEmpty() ? args[index] : otherwise;
    }

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        rsa();
        location();
        bluetoothLock();
        navi();
        Screenshot.save(activity, "part-p");
    }

    /** P1: the server's public key (made here) and the text, then the 3DES form. */
    private void rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        Map<String, Object> args = new HashMap<>();
        args.put("publicKey", Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()));
        args.put("content", arg(0, "13800000000"));
        System.out.println("rsa encrypt: " + dart.call("rsa", "encrypt", args).result);
        args.put("publicKey", arg(1, "0123456789abcdefghijklmn"));
        args.put("iv", arg(2, "12345678"));
        System.out.println("rsa encryptDes3: " + dart.call("rsa", "encryptDes3", args).result);
    }

    /** P4: the device's GPS fix (the host's part), then the location calls. */
    private void location() {
        DeviceHost.grantOnly(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceHost.moveTo(31.2400, 121.4700);
        DartMessenger.Reply fix = new DartMessenger.Reply();
        dart.call("location_info", "location_new", null, fix);
        DeviceHost.idle(100);
        System.out.println("location_info location_new: " + fix.result);
        System.out.println("location_info location_user: " + dart.call("location_info", "location_user", null).result);
        System.out.println("location_info get_distance_from_user: "
                + dart.call("location_info", "get_distance_from_user", place(31.2300, 121.4700)).result);
        System.out.println("location_info check_permission: " + dart.call("location_info", "check_permission", null).result);
    }

    /** P6: a lock in range (the host's part through Robolectric's Bluetooth shadows), opened, then closed. */
    private void bluetoothLock() {
        DeviceHost.deviceInRange("PARK-LOCK-07", "00:11:22:33:44:55");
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
        DeviceHost.idle(100);
        dart.call("blue_tooth_lock", "bt_close", null);
    }

    /** P5: navi to a lot 1.1 km south; the host then moves the device toward it until the guide ends. */
    private void navi() {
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
        NaviGuideActivity guide = Robolectric.buildActivity(NaviGuideActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        for (double latitude : new double[] {31.2350, 31.2312, 31.2301}) {
            DeviceHost.moveTo(latitude, 121.4700);
            DeviceHost.idle(100);
            TextView remain = (TextView) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("navi guide: " + remain.getText() + (guide.isFinishing() ? " (ended)" : ""));
        }
    }

    private static Map<String, Object> place(double latitude, double longitude) {
        Map<String, Object> place = new HashMap<>();
        place.put("latitude", latitude);
        place.put("longitude", longitude);
        return place;
    }
}
