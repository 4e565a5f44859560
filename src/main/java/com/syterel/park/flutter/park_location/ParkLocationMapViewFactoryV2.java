/*
 * Flutter view factory that builds a ParkLocationMapView on every create call, using the stored
 * Activity rather than the supplied Context. Args are decoded with StandardMessageCodec, and the
 * public view field holds only the most recently created instance.
 */
package com.syterel.park.flutter.park_location;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class ParkLocationMapViewFactoryV2 extends PlatformViewFactory {
    public Activity activity;
    public ParkLocationMapView view;
    public ParkLocationMapViewFactoryV2(Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.activity = activity;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        ParkLocationMapView parkLocationMapView = new ParkLocationMapView(activity, args);
        view = parkLocationMapView;
        return parkLocationMapView;
    }
}
