package com.syterel.park.plugin;

import android.util.Log;

import androidx.annotation.NonNull;

import com.syterel.park.flutter.long_rent.LrParkMapViewFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * Routes "long_rent_park_plugin" calls to the map view built by the factory registered as
 * "lr_park_map".
 */
public class LrParkPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Static so other classes can reach it through getChannel(). The latest engine attach replaces
     * it.
     */
    private static MethodChannel channel;
    public static MethodChannel getChannel() {
        return channel;
    }

    private LrParkMapViewFactory factory;

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Log.v("onMethodCall",""+call.toString());
        switch (call.method) {
            case "change_park_index":
                Log.v("change_park_index2",""+call.toString());
                // Works only after onAttachedToActivity has built the factory and Flutter has
                // created its view. The arguments must be a map of String to String.
                factory.view.changeParkIndex((HashMap<String, String>) call.arguments);
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private FlutterPluginBinding flutterPluginBinding;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "long_rent_park_plugin");
        channel.setMethodCallHandler(this);
        // Stored for onAttachedToActivity, which registers the view factory with this binding's
        // registry.
        this.flutterPluginBinding = flutterPluginBinding;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only this engine's channel: the static one may belong to a later engine by now.
        new MethodChannel(binding.getBinaryMessenger(), "long_rent_park_plugin").setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // A view type registers once per engine, so the first attach builds and registers the
        // factory, and each attach binds it to that activity.
        if (factory == null) {
            factory = new LrParkMapViewFactory(binding.getActivity());
            flutterPluginBinding.getPlatformViewRegistry().registerViewFactory("lr_park_map", factory);
        }
        factory.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() { }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // The registered factory stays with the engine, so it lets go of the activity and its view.
        factory.activity = null;
        factory.view = null;
    }

}
