package com.syterel.park.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** The device under the app, played through Robolectric's shadows: permissions, location, Bluetooth. */
public final class DeviceHost {
    private DeviceHost() {
    }

    /**
     * The app holds exactly these of its permissions, as the user has answered the system's dialogs: granted
     * to the app's context, and the only ones its package lists (Robolectric's package manager answers
     * granted for any permission that the app's own package lists).
     */
    public static void grantOnly(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        for (String permission : info.requestedPermissions) {
            if (!Arrays.asList(permissions).contains(permission)) {
                shadowOf(app).denyPermissions(permission);
            }
        }
        shadowOf(app).grantPermissions(permissions);
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
    }

    /**
     * A link opened on the device, as the system does: the link intent, without a class name, resolved by the
     * package manager to the activity whose intent filter takes it, which is then built (not yet set up).
     */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> ActivityController<A> openLink(String uri) throws ClassNotFoundException {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        link.setClassName(target.packageName, target.name);
        return Robolectric.buildActivity((Class<A>) Class.forName(target.name), link);
    }

    /** The GPS reports a fix here. */
    public static void moveTo(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Bluetooth on, and a device of this name in range; a connection to it is accepted and offers one
     * writable characteristic, which the returned array shows once written.
     */
    public static BluetoothDevice deviceInRange(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            shadow.addDiscoverableService(service);
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
        });
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
        return device;
    }
}
