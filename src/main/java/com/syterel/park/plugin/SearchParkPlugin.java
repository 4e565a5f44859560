/*
 * Serves the Flutter channel "bridge_for_search_park_page" and owns one search-park map view
 * factory per engine. onAttachedToEngine creates the channel and keeps the binding. On the first
 * activity attach, onAttachedToActivity uses that binding to register the factory; later attaches
 * only give it the new Activity. onMethodCall hands each command's argument map straight to the
 * factory's current view, with no waiting or retry. onDetachedFromActivity clears the factory's
 * Activity and view.
 */
package com.syterel.park.plugin;

import androidx.annotation.NonNull;

import com.syterel.park.flutter.search_parks.SearchParkViewFactoryV2;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * @ClassName SearchParkPlugin 搜索停车场页面插件
 */
public class SearchParkPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Static, so every engine attach replaces it, and getChannel returns the channel made last.
     */
    private static MethodChannel channel;

    public static MethodChannel getChannel() {
        return channel;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Both known methods call the view at once and reply success; any other name gets
        // notImplemented.
        switch (call.method) {
            case "change_destination":
                // 切换目的地
                this.factory.view.changeDestination((HashMap) call.arguments);
                result.success(null);
                break;
            case "select_move_in_park_time":
                // 设置入场时间
                this.factory.view.changeInParkTime((HashMap) call.arguments, true);
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Replaces the static channel and puts this instance in charge of its calls.
        channel = new MethodChannel(binding.getBinaryMessenger(), "bridge_for_search_park_page");
        channel.setMethodCallHandler(this);
        // Stored for onAttachedToActivity, which needs the platform view registry.
        this.flutterPluginBinding = binding;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // 每个引擎只能注册一次, 之后的 attach 只更换工厂的 Activity
        if (this.factory == null) {
            // The factory gets the Activity at construction and is registered under
            // "search_park_page_map_view".
            this.factory = new SearchParkViewFactoryV2(binding.getActivity());
            this.flutterPluginBinding
                    .getPlatformViewRegistry()
                    .registerViewFactory("search_park_page_map_view", this.factory);
        }
        // Runs on every attach, including a reattach after a configuration change, so the factory
        // always holds the current Activity.
        this.factory.activity = binding.getActivity();
    }

    /**
     * 地图View的Factory
     */
    private SearchParkViewFactoryV2 factory;

    /**
     * Set in onAttachedToEngine, which must run before any activity attach.
     */
    private FlutterPluginBinding flutterPluginBinding;

    @Override
    public void onDetachedFromActivity() {
        // 工厂随引擎保留, 放开 Activity 和它的 View
        this.factory.activity = null;
        // Clearing the view makes later channel calls reach the factory with no view until a new
        // one is set.
        this.factory.view = null;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // 只清除本引擎的通道, 静态的 channel 可能已属于之后的引擎
        new MethodChannel(binding.getBinaryMessenger(), "bridge_for_search_park_page").setMethodCallHandler(null);
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // Reuses the attach path, so the existing factory is kept and only its Activity changes.
        onAttachedToActivity(binding);
    }

    /**
     * Nothing is cleared here; the reattach that follows replaces the factory's Activity.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }
}
