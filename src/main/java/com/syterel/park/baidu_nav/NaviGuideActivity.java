/*
 * Hosts the Baidu turn-by-turn guidance view and forwards lifecycle, back, key and configuration
 * callbacks to the route guide manager. Remaining-distance updates trigger two one-shot actions.
 * Under 200 m, it asks the Flutter side through "space_parkingLot" for another lot and offers a
 * dialog that resets the end node. Under 90 m, if indoor navigation was requested and Bluetooth is
 * on, it starts a BLE scan whose first result posts a NaviDataEvent. A NaviExitEvent finishes the
 * activity, and the isDestroy latch makes teardown run once across onPause, onStop and onDestroy.
 */
package com.syterel.park.baidu_nav;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNRouteGuideManager;
import com.baidu.navisdk.adapter.IBNaviListener;
import com.syterel.park.plugin.NativeViewPlugin;
import com.syterel.park.util.BluetoothHelper;
import com.syterel.park.util.TXCallback;

import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NaviGuideActivity extends FragmentActivity {
    private static final String TAG = NaviGuideActivity.class.getName();

    /**
     * Obtained in onCreate and used by every lifecycle callback, so onCreate must run before any
     * of them.
     */
    private IBNRouteGuideManager mRouteGuideManager;
    /**
     * Set by whichever of onPause, onStop or onDestroy first tears down; async callbacks also
     * check it before touching the UI.
     */
    private boolean isDestroy;
    private BluetoothHelper mBluetoothHelper;
    /**
     * One-shot latch for the 90 m Bluetooth check; it is cleared before the indoor and Bluetooth
     * tests, so a disabled adapter at that moment is never retried.
     */
    private boolean mScanFlag = true;
    /**
     * One-shot latch for the 200 m parking-lot request; it stays false after a switch, so a new
     * destination is not checked again.
     */
    private boolean mResqFlag = true;
    /**
     * Reset before each scan so that only the first scan result calls goIndoor.
     */
    private boolean scanCallback = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Greenrobot EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mRouteGuideManager = BaiduNaviManagerFactory.getRouteGuideManager();
        // The null argument passes no options bundle; if no view comes back, no content view is
        // set.
        View view = mRouteGuideManager.onCreate(NaviGuideActivity.this, null);
        if (view != null) {
            setContentView(view);
            view.setKeepScreenOn(true);
        }

        // Also creates mBluetoothHelper, which every teardown path uses.
        routeGuideEvent();
    }

    @Subscribe
    public void onEvent(NaviExitEvent ignored) {
        // Guards against finishing an activity that is already closing.
        if (!NaviGuideActivity.this.isFinishing() && !NaviGuideActivity.this.isDestroyed()) {
            NaviGuideActivity.this.finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mRouteGuideManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRouteGuideManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRouteGuideManager.onPause();
        // Teardown happens at the first callback that sees the activity finishing; isDestroy then
        // stops onStop and onDestroy from repeating it.
        if (NaviGuideActivity.this.isFinishing() && !isDestroy) {
            isDestroy = true;
            mRouteGuideManager.onDestroy(false);
            if (BaiduTextToSpeech.baiduTextToSpeech != null) {
                BaiduTextToSpeech.baiduTextToSpeech.stop();
            }

            mBluetoothHelper.stopScanLeDeviceForce();
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (NaviGuideActivity.this.isFinishing() && !isDestroy) {
            isDestroy = true;
            mRouteGuideManager.onDestroy(false);
            if (BaiduTextToSpeech.baiduTextToSpeech != null) {
                BaiduTextToSpeech.baiduTextToSpeech.stop();
            }

            mBluetoothHelper.stopScanLeDeviceForce();
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } else if (!isDestroy) {
            mRouteGuideManager.onStop();
            if (BaiduTextToSpeech.baiduTextToSpeech != null) {
                BaiduTextToSpeech.baiduTextToSpeech.stop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fallback for a destroy that neither onPause nor onStop saw as finishing.
        if (!isDestroy) {
            isDestroy = true;
            mRouteGuideManager.onDestroy(false);
            if (BaiduTextToSpeech.baiduTextToSpeech != null) {
                BaiduTextToSpeech.baiduTextToSpeech.stop();
            }

            mBluetoothHelper.stopScanLeDeviceForce();
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key alone does not finish the activity;
        // the manager decides.
        mRouteGuideManager.onBackPressed(false, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mRouteGuideManager.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The manager gets the key first; the framework handles it only when the manager returns
        // false.
        if (!mRouteGuideManager.onKeyDown(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * 诱导相关监听事件
     */
    private void routeGuideEvent() {
        mBluetoothHelper = new BluetoothHelper();
        mRouteGuideManager.setNaviListener(new IBNaviListener() {
            @Override
            public void onRemainInfoUpdate(int totalDistance, int totalTime) {
                // With updates of 350, 210 and 190 m, the request is sent at 190 m only; a later
                // 150 m update is ignored because of the latch.
                if (totalDistance < 200 && mResqFlag) {
                    mResqFlag = false;
                    // Read from the current intent, which a destination switch overwrites.
                    String parkingLotId = getIntent().getStringExtra("parkingLotId");
                    BNRoutePlanNode endLatLng = getIntent().getParcelableExtra("endLatLng");

                    // No request is made without both a lot id and a destination.
                    if (!TextUtils.isEmpty(parkingLotId) && endLatLng != null) {
                        HashMap request = new HashMap();
                        request.put("parkingLotId", parkingLotId);
                        request.put("latitude", endLatLng.getLatitude());
                        request.put("longitude", endLatLng.getLongitude());
                        // Only a HashMap reply with id, latitude and longitude, whose id differs
                        // from the current lot, leads to the dialog; error and notImplemented
                        // replies are ignored.
                        NativeViewPlugin.getChannel().invokeMethod("space_parkingLot", request, new MethodChannel.Result() {
                            @Override
                            public void success(@Nullable Object result) {
                                if (result == null) return;
                                if (!(result instanceof HashMap)) return;

                                HashMap resMap = (HashMap) result;
                                if (!resMap.containsKey("id")) return;

                                if (resMap.containsKey("latitude") && resMap.containsKey("longitude")) {
                                    String id = (String) resMap.get("id");
                                    if (TextUtils.isEmpty(id)) return;
                                    // The same id means the current destination is kept.
                                    if (id.equals(parkingLotId)) return;
                                    // The reply is asynchronous and may arrive after the activity
                                    // has begun closing.
                                    if (NaviGuideActivity.this.isFinishing() || NaviGuideActivity.this.isDestroy) return;

                                    CustomDialog customDialog = new CustomDialog(NaviGuideActivity.this, "温馨提示", "您前往的目的地车场余位不足，是否为您切换附近其它车场？", "一键切换", (v) -> {
                                        if (NaviGuideActivity.this.isFinishing() || NaviGuideActivity.this.isDestroy) return;
                                        // String.valueOf followed by parseDouble accepts a
                                        // coordinate given either as a number or as a string, e.g.
                                        // Double 31.23 becomes "31.23" and then 31.23.
                                        LatLng coordate = new LatLng(Double.parseDouble(String.valueOf(resMap.get("latitude"))), Double.parseDouble(String.valueOf(resMap.get("longitude"))));
                                        BNRoutePlanNode endLatLng = new BNRoutePlanNode.Builder().longitude(coordate.longitude).latitude(coordate.latitude).build();

                                        // The intent extras are updated so later reads see the
                                        // switched lot and its coordinates.
                                        getIntent().putExtra("parkingLotId", id);
                                        getIntent().putExtra("endLatLng", endLatLng);
                                        // Reroutes to the new end point while guidance keeps
                                        // running.
                                        mRouteGuideManager.resetEndNodeInNavi(endLatLng);
                                    });
                                    customDialog.show();
                                }
                            }

                            @Override
                            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

                            }

                            @Override
                            public void notImplemented() {

                            }
                        });
                    }
                }

                //蓝牙扫描定位
                if (totalDistance < 90 && mScanFlag) {
                    // Both thresholds can fire on one update, e.g. a first update at 80 m sends
                    // the lot request and starts the scan.
                    mScanFlag = false;
                    boolean indoorNavigation = getIntent().getBooleanExtra("indoorNavigation", false);
                    if (indoorNavigation) {
                        boolean bluetoothStateEnable = mBluetoothHelper.checkBluetoothStateEnable();
                        if (bluetoothStateEnable) {
                            Serializable indoorNavigationData = getIntent().getSerializableExtra("indoorNavigationData");
                            // A missing extra gives null data, and goIndoor then posts an empty
                            // map.
                            Map data = indoorNavigationData != null ? (Map) indoorNavigationData : null;
                            checkLonLa(data);
                        }
                    }
                }
            }

            @Override
            public void onNaviGuideEnd() {
                // Quits guidance without a prompt and stops scanning; finish then leads to the
                // single teardown in onPause.
                mRouteGuideManager.forceQuitNaviWithoutDialog();
                mBluetoothHelper.stopScanLeDeviceForce();
                NaviGuideActivity.this.finish();
                Log.i(TAG, "onNaviGuideEnd");
            }
        });
    }

    /**
     * 判断范围内有没有蓝牙地址
     */
    private void checkLonLa(final Map data) {
        try {
            // Cleared so that the first result of this scan counts.
            scanCallback = false;
            mBluetoothHelper.scanLeDeviceForce(new TXCallback() {
                @Override
                public void onScanResult(String address) {
                    // The address is not checked, so any reported device triggers goIndoor, only
                    // once per scan.
                    if (!scanCallback) {
                        goIndoor(data);
                        scanCallback = true;
                    }
                }
            });
        } catch (Exception e) {
            // A failure to start the scan is printed and swallowed, and guidance continues.
            e.printStackTrace();
        }
    }

    /**
     * 获取数据跳转室内
     */
    private void goIndoor(Map data) {
        HashMap result = new HashMap();
        if (data != null) {
            // Keys are renamed for the receiver: webKey to key, mapId to mapID, id to parkingLotId
            // and name to floorName, with the remaining fields set to fixed values.
            result.put("key", (String) data.get("webKey"));
            result.put("mapID", (String) data.get("mapId"));
            result.put("appName", (String) data.get("appName"));
            result.put("parkingLotId", (String) data.get("id"));
            result.put("locationId", (String) data.get("locationId"));
            result.put("serviceUrl", (String) data.get("serviceUrl"));
            result.put("floorName", (String) data.get("name"));
            result.put("berthNo", "");
            result.put("isCar", "1");
            result.put("vehicleId", "");
            result.put("indoorNavigation", "1");
        }

        // Delivered to EventBus subscribers of NaviDataEvent; with null data the map is empty.
        EventBus.getDefault().post(new NaviDataEvent(result));
    }

}
