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
    private EventChannel.EventSink mEventSink;

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // mLockManager and mContext are null before onAttachedToActivity and after
        // onDetachedFromActivity, so a call without an attached activity is answered with an error.
        if (mLockManager == null) {
            result.error("NO_ACTIVITY", "No activity is attached", null);
            return;
        }
        switch (call.method) {
            case "bt_open":
                // bleName and blePwd are passed on as given, so a missing argument arrives as
                // null.
                mLockManager.initialize(call.argument("bleName"), call.argument("blePwd"));
                result.success(null);
                break;
            case "bt_close":
                mLockManager.disconnect();
                result.success(null);
                break;
            case "bt_open_setting":
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                mContext.startActivity(intent);
                result.success(null);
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
                        // The stream can be listened to before an activity attaches, so the sink is
                        // kept for the manager that each attach builds.
                        mEventSink = events;
                        if (mLockManager != null) {
                            mLockManager.setEventSink(events);
                        }
                    }

                    @Override
                    public void onCancel(Object arguments) {
                        mEventSink = null;
                        if (mLockManager != null) {
                            mLockManager.setEventSink(null);
                        }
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
        // carries over but the event sink.
        mLockManager = new BLELockManager(mContext);
        mLockManager.setEventSink(mEventSink);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // The manager and its lock connection go on through a configuration change.
        mContext = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        // The lock is disconnected, then both are dropped together with the activity, and channel
        // calls after this find them null.
        if (mLockManager != null) {
            mLockManager.disconnect();
        }
        mContext = null;
        mLockManager = null;
    }
}
