/*
 * Flutter platform-view factory that creates an LrParkView from the stored Activity and the
 * creation arguments, and keeps the most recent one in the public view field.
 */
package com.syterel.park.flutter.long_rent;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class LrParkMapViewFactory extends PlatformViewFactory {

    public Activity activity;

    public LrParkView view;
    public LrParkMapViewFactory(Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.activity = activity;
    }

    /**
     * Uses a caller-chosen codec and leaves activity unset.
     */
    public LrParkMapViewFactory(MessageCodec<Object> createArgsCodec) {
        super(createArgsCodec);
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        this.view = new LrParkView(activity, args);
        return view;
    }
}
