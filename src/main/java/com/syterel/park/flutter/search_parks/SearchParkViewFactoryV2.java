package com.syterel.park.flutter.search_parks;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class SearchParkViewFactoryV2 extends PlatformViewFactory {

    public Activity activity;

    /**
     * Holds only the most recently created view; SearchParkPlugin's channel calls go to it.
     */
    public SearchParkView view;

    public SearchParkViewFactoryV2(Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.activity = activity;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        // Built with the stored activity, not the context argument.
        view = new SearchParkView(activity, args);
        return view;
    }
}
