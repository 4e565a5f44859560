package com.syterel.park.plugin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.syterel.park.blelock.BLELockManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Bridges the "blue_tooth_lock" method channel and the "bt.event.message" event stream to a
 * BLELockManager that exists only while an activity is attached.
 */
public class BLELockPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private Context mContext;
    private BLELockManager mLockManager;

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Every branch except the default needs an attached activity, because mLockManager and
        // mContext are null before onAttachedToActivity and after onDetachedFromActivity.
        switch (call.method) {
            case "bt_open":
                // bleName and blePwd are passed on as given, so a missing argument arrives as
                // null.
                mLockManager.initialize(call.argument("bleName"), call.argument("blePwd"));
                break;
            case "bt_close":
                mLockManager.disconnect();
                break;
            case "bt_open_setting":
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                mContext.startActivity(intent);
                break;
            default:
                result.notImplemented();
                break;
        }
    }


    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        BinaryMessenger messenger = flutterPluginBinding.getBinaryMessenger();
        MethodChannel channel = new MethodChannel(messenger, "blue_tooth_lock");
        channel.setMethodCallHandler(this);

        EventChannel eventChannel = new EventChannel(messenger, "bt.event.message");
        eventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        // The stream can be listened to before an activity attaches, and
                        // mLockManager is null until then.
                        mLockManager.setEventSink(events);
                    }

                    @Override
                    public void onCancel(Object arguments) {
                        mLockManager.setEventSink(null);
                    }
                }
        );
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {

    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        mContext = binding.getActivity();
        // A new manager is built on each activity attach, so nothing held by an earlier one
        // carries over.
        mLockManager = new BLELockManager(mContext);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {
        // Both are dropped together with the activity, and channel calls after this find them
        // null.
        mContext = null;
        mLockManager = null;
    }
}
