/*
 * Connects the Flutter channel "native_view_plugin" to native Android features: the two map
 * platform views, the home map commands, Baidu nearby POI search, the SMS composer, Bluetooth
 * settings and a few device values. onAttachedToEngine must run first, because it creates the
 * channel and keeps the binding that onAttachedToActivity needs to register the map view
 * factories. Once per engine, onAttachedToActivity creates both factories; every attach after that
 * only hands them the current Activity. onMethodCall sends home map commands to the home factory's
 * view and retries every 200 ms until that view exists. onDetachedFromActivity clears the Activity
 * and view held by both factories.
 */
package com.syterel.park.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.syterel.park.MainActivity;
import com.syterel.park.flutter.home.HomePageMapViewFactoryV2;
import com.syterel.park.flutter.park_location.ParkLocationMapViewFactoryV2;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 要嵌入Flutter的NativeView在Native客户端的实现类
 */
public class NativeViewPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Static, so every engine attach overwrites it and getChannel returns whichever channel was
     * created last.
     */
    private static MethodChannel channel;

    /**
     * Set by onAttachedToActivity and read by the user_agent, scheme_mobile, open_bluetooth and
     * send_msg cases.
     */
    private Activity activity;

    public static MethodChannel getChannel() {
        return channel;
    }

    /**
     * Kept from onAttachedToEngine so onAttachedToActivity can reach the engine's platform view
     * registry.
     */
    private FlutterPluginBinding flutterPluginBinding;

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Each known method replies through result, but poi_search replies later from its search
        // listener; unknown names get notImplemented.
        switch (call.method) {
            // 首页刷新地图, 当地图已经导航的时候用来重置地图
            case "home_page_refresh":
                // The reply is sent at once, even when refresh has only queued a retry, so the
                // Dart side can resume before the map has changed.
                refresh();
                result.success(null);
                break;
            // 更换城市
            case "home_page_change_city":
                // The argument map goes to the home map view unchanged, now or on a later retry.
                changeCity((HashMap) call.arguments);
                result.success(null);
                break;
            // 更换停车场
            case "home_select_park":
                changePark((HashMap) call.arguments);
                result.success(null);
                break;
            // 改变导航类型
            case "home_change_navi_type":
                changeNaviType((HashMap) call.arguments);
                result.success(null);
                break;
            // 百度地图POI检索
            case "poi_search":
                // No reply here; poi sends success from onGetPoiResult once the search finishes.
                poi(call, result);
                break;

            // 发送短信
            case "send_msg":
                // The arguments must hold a "phone" string and a "message" string.
                Map<String, Object> args = (Map<String, Object>) call.getArguments();
                String message = (String) args.get("message");
                doSendSMSTo((String) args.get("phone"), message);
                result.success(null);
                break;
            // UserAgent
            case "user_agent":
                // Builds a temporary WebView on the Activity only to read its default user agent
                // string.
                result.success(new WebView(activity).getSettings().getUserAgentString());
                break;
            // 获取Scheme传入的Mobile
            case "scheme_mobile":
                // Assumes the attached Activity is MainActivity and returns its mobile field as
                // is, which may be null.
                result.success(((MainActivity) activity).mobile);
                break;
            // 打开蓝牙
            case "open_bluetooth":
                Intent intent = new Intent();
                // NEW_TASK lets the settings screen start as its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                this.activity.startActivity(intent);
                result.success(null);
                break;
            // Replies with the device API level as an int, such as 33.
            case "android_version":
                try {
                    int version = Build.VERSION.SDK_INT;
                    result.success(version);
                } catch (Exception e) {
                }
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * 插件启动, 一般用来做MethodChannel的注册
     *
     * @param flutterPluginBinding 插件绑定
     */
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // A new channel replaces the static one, so getChannel now returns this engine's channel.
        Log.i("NativeView", "onAttachedToEngine");
        channel =
                new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "native_view_plugin");
        channel.setMethodCallHandler(this);

        // Must be stored before any activity attach, which reads it to register factories.
        this.flutterPluginBinding = flutterPluginBinding;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        Log.i("NativeView", "onDetachedFromEngine");
        // 只清除本引擎的通道, 静态的 channel 可能已属于之后的引擎
        new MethodChannel(binding.getBinaryMessenger(), "native_view_plugin").setMethodCallHandler(null);
    }

    /**
     * 首页地图View的Factory
     */
    private HomePageMapViewFactoryV2 homePageMapViewFactoryV2;

    /**
     * 停车场定位View的Factory
     */
    private ParkLocationMapViewFactoryV2 parkLocationMapViewFactoryV2;

    /**
     * 获取Activity并注册地图View的Factory
     *
     * @param activityPluginBinding
     */
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        // Also reached from onReattachedToActivityForConfigChanges, so this method must work when
        // it is called more than once.
        Log.i("NativeView", "onAttachedToActivity");
        this.activity = activityPluginBinding.getActivity();
        // 注册工厂: 每个引擎只能注册一次, 之后的 attach 只更换工厂的 Activity
        if (this.homePageMapViewFactoryV2 == null) {
            // Each factory gets the Activity at construction; later attaches only update its
            // activity field below.
            this.homePageMapViewFactoryV2 = new HomePageMapViewFactoryV2(activityPluginBinding.getActivity());
            this.flutterPluginBinding
                    .getPlatformViewRegistry()
                    .registerViewFactory("home_page_map_view", this.homePageMapViewFactoryV2);

            this.parkLocationMapViewFactoryV2 = new ParkLocationMapViewFactoryV2(activityPluginBinding.getActivity());
            this.flutterPluginBinding
                    .getPlatformViewRegistry()
                    .registerViewFactory("park_local_map_view", this.parkLocationMapViewFactoryV2);
        }
        // Runs on every attach, so after a configuration change both factories point at the
        // recreated Activity.
        this.homePageMapViewFactoryV2.activity = this.activity;
        this.parkLocationMapViewFactoryV2.activity = this.activity;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Nothing is released here; the reattach that follows reuses the factories and swaps in
        // the new Activity.
        Log.i("NativeView", "onDetachedFromActivityForConfigChanges");
    }

    @Override
    public void onReattachedToActivityForConfigChanges(
            @NonNull ActivityPluginBinding activityPluginBinding) {
        Log.i("NativeView", "onReattachedToActivityForConfigChanges");
        onAttachedToActivity(activityPluginBinding);
    }

    @Override
    public void onDetachedFromActivity() {
        // Assumes an earlier activity attach has created both factories.
        Log.i("NativeView", "onDetachedFromActivity");
        // 工厂随引擎保留, 放开 Activity 和它的 View
        this.homePageMapViewFactoryV2.activity = null;
        // With view cleared, pending refresh, changeCity, changePark and changeNaviType retries
        // keep polling until a new view is set.
        this.homePageMapViewFactoryV2.view = null;
        this.parkLocationMapViewFactoryV2.activity = null;
        this.parkLocationMapViewFactoryV2.view = null;
    }

    /**
     * 刷新地图
     */
    private void refresh() {
        // If the view is missing, this reschedules itself after 200 ms, with no limit on attempts.
        // Example: a view that appears at 450 ms is refreshed by the attempt at 600 ms.
        if (homePageMapViewFactoryV2.view != null) {
            homePageMapViewFactoryV2.view.refresh();
        } else {
            // The no-argument Handler posts to the current thread's Looper, so retries run on the
            // same thread as the method call.
            new Handler().postDelayed(() -> refresh(), 200);
        }
    }

    /**
     * 更换城市
     */
    private void changeCity(HashMap args) {
        // Same retry pattern as refresh, with the same args map captured for every attempt.
        if (homePageMapViewFactoryV2.view != null) {
            homePageMapViewFactoryV2.view.changeCity(args);
        } else {
            new Handler().postDelayed(() -> changeCity(args), 200);
        }
    }

    /**
     * 首页更换停车场
     */
    private void changePark(HashMap args) {
        // Retries every 200 ms until the home view exists, then passes it the park map.
        if (homePageMapViewFactoryV2.view != null) {
            homePageMapViewFactoryV2.view.changePark(args);
        } else {
            new Handler().postDelayed(() -> changePark(args), 200);
        }
    }

    /**
     * 切换导航类型
     */
    private void changeNaviType(HashMap args) {
        // Retries every 200 ms until the home view exists, then passes it the navigation-type map.
        if (homePageMapViewFactoryV2.view != null) {
            homePageMapViewFactoryV2.view.changeNaviType(args);
        } else {
            new Handler().postDelayed(() -> changeNaviType(args), 200);
        }
    }

    /**
     * POI
     */
    private void poi(MethodCall call, MethodChannel.Result result) {
        // A new PoiSearch is made for each call, and its listener replies on the captured result.
        PoiSearch poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(
                new OnGetPoiSearchResultListener() {
                    @Override
                    public void onGetPoiResult(PoiResult poiResult) {
                        // A failure is sent as success with a message string, so the Dart side
                        // must tell a String reply from a List.
                        if (poiResult == null || poiResult.error != SearchResult.ERRORNO.NO_ERROR) result.success("检索失败, 请重试...");
                        else {
                            // Each POI becomes a map holding its uid as "code", a "baidu" flag set
                            // to true, its address, name, latitude and longitude.
                            List<HashMap<String, Object>> resultList = new ArrayList<>();
                            List<PoiInfo> list = poiResult.getAllPoi();
                            for (int i = 0; i < list.size(); i++) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("code", list.get(i).uid);
                                map.put("baidu", true);
                                map.put("address", list.get(i).address);
                                map.put("name", list.get(i).name);
                                map.put("latitude", list.get(i).location.latitude);
                                map.put("longitude", list.get(i).location.longitude);
                                resultList.add(map);
                            }
                            result.success(resultList);
                        }
                    }

                    // 处理POI信息检索结果
                    @Override
                    public void onGetPoiDetailResult(PoiDetailResult result) {}

                    // 处理POI信息详情检索结果
                    @Override
                    public void onGetPoiDetailResult(PoiDetailSearchResult result) {}

                    // 处理室内POI检索结果
                    @Override
                    public void onGetPoiIndoorResult(PoiIndoorResult result) {}
                });

        // The arguments need "latitude" and "longitude" whose toString parses as a double (both
        // 31.2 and "31.2" work), plus the "key" keyword.
        HashMap args = (HashMap) call.arguments;
        LatLng position =
                new LatLng(
                        Double.parseDouble(args.get("latitude").toString()),
                        Double.parseDouble(args.get("longitude").toString()));

        // Asks for the first page (0) of up to 30 matches within radius 100000, held to that
        // circle by radiusLimit(true).
        poiSearch.searchNearby(
                new PoiNearbySearchOption()
                        .keyword((String) args.get("key"))
                        .location(position)
                        .radiusLimit(true)
                        .radius(100000) // 检索最大范围
                        .pageNum(0)
                        .pageCapacity(30));
    }

    /**
     * 调用系统短信
     */
    private void doSendSMSTo(String phoneNumber, String message) {
        // The smsto: URI opens an SMS composer addressed to phoneNumber, and sms_body fills in the
        // text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", message);
        // Started with request code 10086; nothing in this class reads the returned result.
        this.activity.startActivityForResult(intent, 10086);
    }
}
