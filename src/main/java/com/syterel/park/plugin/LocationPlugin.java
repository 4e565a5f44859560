/*
 * Bridges Flutter calls on the "location_info" channel to a shared location manager, runtime
 * location permissions, distance checks and a navigation manager, answering each call through its
 * Result. Locate and navigate requests first check coarse and fine location permission; when
 * either is missing they ask through AndPermission and go on only after a grant. A locate request
 * hands its Result to the location manager as a consumer, and a timer replies false if it is still
 * waiting after 3000 ms. NaviDataEvent posts arrive through the event bus, which the plugin joins
 * on engine attach, and are forwarded as JSON text to the "samples.flutter.io/test" stream while
 * indoor mode is on. startNavi and onEvent share the indoorNavigation flag and fnMap.
 */
package com.syterel.park.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.syterel.park.baidu_nav.NaviDataEvent;
import com.syterel.park.baidu_nav.NaviExitEvent;
import com.syterel.park.baidu_nav.NaviManager;
import com.syterel.park.location.LocationManager;
import com.yanzhenjie.permission.AndPermission;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class LocationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Set on each activity attach and reattach; the permission checks, permission requests,
     * settings page and navigation all use it as their context.
     */
    private Activity mActivity;
    /**
     * Sink of the current listener on the event stream, or null when nobody listens; onEvent sends
     * nothing while it is null.
     */
    private EventChannel.EventSink eventSink;
    private EventChannel eventChannel;

    //导航到某个组件要用的参数
    //是否是室内客服导航
    private String indoorNavigation = "";
    //室内导航组件的Map
    private Map fnMap = new HashMap();

    /**
     * Each branch either replies at once or passes the Result to a helper that may reply later,
     * after a permission dialog, a timer or navigation setup.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "location_new":
                startLocate(result);
                break;
            case "location_user":
                lastLocate(result);
                break;
            case "navi":
                // The arguments are cast to a map holding latitude and longitude, and optionally
                // id, indoorNavigation and fnMap; a non-map argument throws ClassCastException
                // here.
                startNavi((HashMap) call.arguments, result);
                break;
            case "request_permission":
                requestPermission(result);
                break;
            case "check_permission":
                // Only reports whether both permissions are already granted; no dialog is shown.
                result.success(checkPermission());
                break;
            case "open_settings":
                openSettingsPage();
                result.success(null);
                break;
            case "get_distance_from_user":
                getDistanceFromPosition((HashMap) call.arguments, result);
                break;
            case "post_close_baidu_map_noti":
                // Posts on the default bus to whatever subscribes to NaviExitEvent, then replies
                // without waiting for any handling.
                EventBus.getDefault().post(new NaviExitEvent());
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * EventBus calls this for each posted NaviDataEvent once onAttachedToEngine has registered the
     * plugin; with the default thread mode it runs on the posting thread.
     */
    @Subscribe
    public void onEvent(NaviDataEvent event){
        Log.i("LocationPlugin", "onEvent: NaviDataEvent");
        HashMap result = event.result;
        // A payload whose indoorNavigation is "1" turns indoor mode on and becomes fnMap itself.
        // Other payloads change neither, so they resend the last stored map. For example,
        // {indoorNavigation:"1", floor:"2"} is stored and sent as that same JSON object.
        if(result != null && result.containsKey("indoorNavigation") && ((String) result.get("indoorNavigation")).equals("1")){
            indoorNavigation = "1";
            fnMap = result;
        }
        // The mode can also be "1" from startNavi, in which case fnMap holds the fnMap argument
        // merged there.
        if(indoorNavigation.equals("1")){
            if(eventSink != null){
                eventSink.success(new JSONObject(fnMap).toString());
            }
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        BinaryMessenger messenger = flutterPluginBinding.getBinaryMessenger();
        MethodChannel channel = new MethodChannel(messenger, "location_info");

        // Stream whose sink onEvent uses to send navigation data to Dart.
        eventChannel = new EventChannel(messenger, "samples.flutter.io/test");

        channel.setMethodCallHandler(this);
        eventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        eventSink = events;


                    }

                    @Override
                    public void onCancel(Object arguments) {
                        eventSink = null;
                    }
                }
        );

        // The check is needed because greenrobot EventBus throws if the same subscriber registers
        // twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        // Stops the shared location manager when the activity goes; mActivity keeps its value.
        LocationManager.getInstance().stop();
    }

    /**
     * Both paths run the same steps: register the Result as a consumer, start locating, then arm
     * the timeout. With permission these run at once; without it they run only after the user
     * grants it.
     */
    private void startLocate(MethodChannel.Result result) {
        if (checkPermission()) {
            LocationManager.getInstance().addConsumer(result);
            LocationManager.getInstance().startLocate(mActivity);
            // Handler() binds to the calling thread's looper, so the timeout runs on the thread
            // that handled the method call.
            new Handler().postDelayed(() -> {
                try {
                    // False is sent only when removeConsumer returns true, which the code takes to
                    // mean no location has answered this Result yet.
                    boolean stillWaiting = LocationManager.getInstance().removeConsumer(result);
                    if (stillWaiting) {
                        //超时返回
                        //失败
                        result.success(false);
                    }
                } catch (Exception e) {
                    // Exceptions from the manager or the reply are printed and swallowed so the
                    // timer task ends quietly.
                    e.printStackTrace();
                }
            }, 3000);
            return;
        }
        AndPermission.with(mActivity)
                .runtime()
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(permissions -> {
                    LocationManager.getInstance().addConsumer(result);
                    LocationManager.getInstance().startLocate(mActivity);
                    new Handler().postDelayed(() -> {
                        try {
                            boolean stillWaiting = LocationManager.getInstance().removeConsumer(result);
                            if (stillWaiting) {
                                //超时返回
                                //失败
                                result.success(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 3000);
                })
                .onDenied(permissions -> {
                    //失败
                    try {
                        result.success(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .start();
    }

    /**
     * Answers from the cached location when there is one; otherwise it runs a full locate with the
     * same Result.
     */
    private void lastLocate(MethodChannel.Result result) {
        BDLocation lastLocation = LocationManager.getInstance().getLocation();
        if (null != lastLocation) {
            try {
                Map map = new HashMap();
                Address address = lastLocation.getAddress();
                // Coordinates are sent as strings, e.g. latitude 31.2 becomes "31.2".
                map.put("latitude", String.valueOf(lastLocation.getLatitude()));
                map.put("longitude", String.valueOf(lastLocation.getLongitude()));
                map.put("name", address.city);
                map.put("address", address.address);
                map.put("type", "location");
                result.success(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startLocate(result);
        }
    }

    private void startNavi(HashMap map, MethodChannel.Result result) {
        // Going through String.valueOf accepts numbers or numeric strings, e.g. 30.5 or "30.5"; a
        // missing key gives "null" and parseDouble throws NumberFormatException.
        LatLng target = new LatLng(Double.parseDouble(String.valueOf(map.get("latitude"))), Double.parseDouble(String.valueOf(map.get("longitude"))));

        // The id is cast to String, and is "" when absent.
        String id = map.containsKey("id") ? (String) map.get("id") : "";

        boolean indoorNavigationBool = false;
        if(map.containsKey("indoorNavigation")){
            // Every navigate call overwrites the shared flag, so a call without the key sets it to
            // "0" and stops onEvent forwarding.
            indoorNavigation = map.get("indoorNavigation").toString();
        }else{
            indoorNavigation = "0";
        }

        //没有这个字段或不为1时参数为false，为1时参数为true
        if(indoorNavigation.equals("1")){
            indoorNavigationBool = true;

            Map fnMapArg = (Map) map.get("fnMap");
            // Merged rather than replaced, so keys from earlier calls or events stay unless the
            // new map overwrites them.
            fnMap.putAll(fnMapArg);

        }

        if (checkPermission()) {
            LocationManager.getInstance().startLocate(mActivity);
            boolean finalIndoorNavigationBool = indoorNavigationBool;
            // Locating restarts, and 300 ms later startNaviImpl reads whatever location the
            // manager holds at that moment.
            new Handler().postDelayed(() -> startNaviImpl(target, id, finalIndoorNavigationBool, result), 300);
            return;
        }
        // An effectively final copy is needed for the lambdas below.
        boolean finalIndoorNavigationBool = indoorNavigationBool;
        AndPermission.with(mActivity)
                .runtime()
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(permissions -> {
                    LocationManager.getInstance().startLocate(mActivity);
                    new Handler().postDelayed(() -> startNaviImpl(target, id, finalIndoorNavigationBool, result), 300);
                })
                .onDenied(permissions -> {
                    //失败
                    try {
                        result.success(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
    }

    /**
     * 开始导航
     * @param target
     * @param id
     * @param result
     */
    private void startNaviImpl(LatLng target, String id, boolean indoorNavigation, MethodChannel.Result result) {
        BDLocation lastLocation = LocationManager.getInstance().getLocation();
        if (null == lastLocation) {
            //失败
            try {
                result.success(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        BNRoutePlanNode sNode = new BNRoutePlanNode.Builder().latitude(lastLocation.getLatitude()).longitude(lastLocation.getLongitude()).build();
        BNRoutePlanNode eNode = new BNRoutePlanNode.Builder().latitude(target.latitude).longitude(target.longitude).build();
        // 初始化
        NaviManager.getInstance().initNav(mActivity, manager -> {
            manager.startRoutePlan(sNode, eNode, id, indoorNavigation, null);
            //成功
            try {
                result.success(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("LocationPlugin","开始导航");
        });
    }

    /**
     * Replies true when the permissions are already granted or are granted in the dialog, and
     * false on any denial.
     */
    private void requestPermission(MethodChannel.Result result) {
        if (checkPermission()) {
            result.success(true);
            return;
        }
        AndPermission.with(mActivity)
                .runtime()
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(permissions -> result.success(true))
                .onDenied(permissions -> {
                    if (AndPermission.hasAlwaysDeniedPermission(mActivity, permissions)) {
                        result.success(false);
                    } else {
                        result.success(false);
                    }
                })
                .start();
    }

    /**
     * True only when both permissions are granted to this package.
     */
    private boolean checkPermission() {
        PackageManager pm = mActivity.getPackageManager();
        String pkgName = mActivity.getPackageName();
        if (PackageManager.PERMISSION_GRANTED
                == pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pkgName) &&
                PackageManager.PERMISSION_GRANTED
                        == pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pkgName)) {
            return true;
        }
        return false;
    }

    /**
     * Opens this app's details page in system settings; FLAG_ACTIVITY_NEW_TASK starts it as a new
     * task.
     */
    private void openSettingsPage() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
        intent.setData(uri);
        mActivity.startActivity(intent);
    }

    /**
     * Replies with the distance DistanceUtil computes between the last known location and the
     * target, or false when no location is known, so the Dart side gets either a boolean or a
     * number.
     */
    private void getDistanceFromPosition(HashMap map, MethodChannel.Result result) {
        LatLng target = new LatLng(Double.parseDouble(String.valueOf(map.get("latitude"))), Double.parseDouble(String.valueOf(map.get("longitude"))));
        BDLocation lastLocation = LocationManager.getInstance().getLocation();
        if (null == lastLocation) {
            result.success(false);
            return;
        }
        result.success(DistanceUtil.getDistance(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), target));
    }
}
