/*
 * Shares one Baidu location client across the process and turns its fixes into answers for Flutter
 * method-channel results that are waiting. startLocate configures the client on first use and
 * starts it. Every fix lands in onReceiveLocation, which stores it for getLocation and answers
 * each queued result once before emptying the queue. stop discards the client, so a later
 * startLocate builds a new one.
 */
package com.syterel.park.location;

import android.content.Context;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定位管理(单例): 百度定位客户端只启动一次, 保存最新的定位; 每个等待定位的调用方(consumer)收到一次定位后被移除
 */
public class LocationManager {
    /**
     * 定位间隔(毫秒)
     */
    private static final int SCAN_SPAN = 1000;

    private static LocationManager sInstance;

    private final List<MethodChannel.Result> mConsumers = new ArrayList<>();
    private LocationClient mClient;
    private BDLocation mLocation;

    private LocationManager() {
    }

    public static synchronized LocationManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocationManager();
        }
        return sInstance;
    }

    /**
     * 启动定位; 已启动时不重复启动
     */
    public void startLocate(Context context) {
        if (mClient == null) {
            mClient = new LocationClient(context);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            // With this span the client keeps reporting at about one-second intervals, so later
            // fixes keep replacing mLocation.
            option.setScanSpan(SCAN_SPAN);
            option.setIsNeedAddress(true);
            mClient.setLocOption(option);
            mClient.registerLocationListener(this::onReceiveLocation);
        }
        // This runs on every call, so a call after the client exists only starts it again and does
        // not register the listener a second time.
        mClient.start();
    }

    /**
     * @return 最新的定位, 还没有时为 null
     */
    public BDLocation getLocation() {
        return mLocation;
    }

    public void addConsumer(MethodChannel.Result result) {
        mConsumers.add(result);
    }

    /**
     * @return true: result 还在等待(没有收到定位), 现已移除
     */
    public boolean removeConsumer(MethodChannel.Result result) {
        // False means the result was already answered or was never queued.
        return mConsumers.remove(result);
    }

    public void stop() {
        if (mClient != null) {
            mClient.stop();
            mClient = null;
        }
    }

    private void onReceiveLocation(BDLocation location) {
        mLocation = location;
        // The fix is stored even when nobody is waiting, so getLocation stays current.
        if (mConsumers.isEmpty()) {
            return;
        }
        Address address = location.getAddress();
        Map<String, Object> map = new HashMap<>();
        map.put("latitude", String.valueOf(location.getLatitude()));
        map.put("longitude", String.valueOf(location.getLongitude()));
        map.put("name", address.city);
        map.put("address", address.address);
        map.put("type", "location");
        // The loop walks a copy, so a success callback that adds a consumer does not disturb it;
        // that new consumer waits for the next fix.
        List<MethodChannel.Result> waiting = new ArrayList<>(mConsumers);
        mConsumers.clear();
        for (MethodChannel.Result result : waiting) {
            result.success(map);
        }
    }
}
