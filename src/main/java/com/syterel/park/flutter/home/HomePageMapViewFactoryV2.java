/*
 * Flutter platform-view factory that builds a HomePageMapView from the Activity given at
 * construction and the creation arguments, and keeps the latest one in a public field.
 */
package com.syterel.park.flutter.home;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class HomePageMapViewFactoryV2 extends PlatformViewFactory {

    public Activity activity;

    public HomePageMapView view;

    public HomePageMapViewFactoryV2(Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.activity = activity;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        // Each call replaces view, and the Context and id passed in by Flutter are not used; the
        // stored Activity is used instead.
        view = new HomePageMapView(activity, args);
        return view;
    }
}
