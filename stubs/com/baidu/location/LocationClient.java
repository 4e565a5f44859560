// Stand-in for Baidu location SDK's LocationClient (the device's location; the SDK is not served): reads
// Android's location service (GPS, then network) and hands each fix to the listeners on the main looper, on
// start() and then every scan span while started; the address comes from Android's Geocoder where it answers.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final LocationManager service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Runnable scan = this::scan;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    private void scan() {
        Location fix = option.openGps ? lastKnown(LocationManager.GPS_PROVIDER) : null;
        if (fix == null) {
            fix = lastKnown(LocationManager.NETWORK_PROVIDER);
        }
        if (fix != null) {
            BDLocation location = new BDLocation(fix, new Address(option.isNeedAddress ? geocode(fix) : null));
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
        if (option.scanSpan < 1000) {
            started = false;
        } else if (started) {
            handler.postDelayed(scan, option.scanSpan);
        }
    }

    /**
     * In this stub only a provider's last known fix is read and no update is requested, so nothing
     * is reported until the platform already holds a fix. The Baidu SDK instead actively locates
     * after start().
     */
    private Location lastKnown(String provider) {
        try {
            return service.isProviderEnabled(provider) ? service.getLastKnownLocation(provider) : null;
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private android.location.Address geocode(Location fix) {
        try {
            List<android.location.Address> found = Geocoder.isPresent()
                    ? new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1) : null;
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
