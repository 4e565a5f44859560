package com.syterel.park.plugin;

import android.util.Log;

import androidx.annotation.NonNull;

import com.syterel.park.flutter.long_rent.LongRentMapViewFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * Routes "long_rent_plugin" calls to the map view built by the factory registered as
 * "long_rent_map".
 */
public class LongRentPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Static so other classes can reach the channel through getChannel(). Each engine attach
     * overwrites it.
     */
    private static MethodChannel channel;
    public static MethodChannel getChannel() {
        return channel;
    }

    private LongRentMapViewFactory factory;

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Log.v("onMethodCall",""+call.toString());
        switch (call.method) {
            case "change_map_test":
                Log.v("change_map_test1",""+call.toString());
                HashMap<String, String> map = (HashMap<String, String>) call.arguments;
                // Requires an attached activity and a view the factory has already created. The
                // arguments must be a map of String to String.
                factory.view.changeMapTest(map);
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
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "long_rent_plugin");
        channel.setMethodCallHandler(this);
        // Kept because the platform view registry is needed later, in onAttachedToActivity.
        this.flutterPluginBinding = flutterPluginBinding;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only this engine's channel: the static one may belong to a later engine by now.
        new MethodChannel(binding.getBinaryMessenger(), "long_rent_plugin").setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // A view type registers once per engine, so the first attach makes and registers the
        // factory, and each attach binds it to the current activity.
        if (factory == null) {
            factory = new LongRentMapViewFactory(binding.getActivity());
            flutterPluginBinding.getPlatformViewRegistry().registerViewFactory("long_rent_map", factory);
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
