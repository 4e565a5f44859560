// Stand-in for the guide of Baidu's navigation SDK (the SDK is not served): a plain View showing what remains
// of the planned route. While guiding it reports the distance from each of the device's locations (Android's
// location service) to the end, and the guide's end on arrival; it speaks its prompts through the TTS manager.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a TextView in place of a map and measures the straight-line distance from each GPS fix to
 * the stored end, not along a road route; remaining time uses the fix's speed, or 30 km/h without
 * one, and coming within 15 m ends the guide.
 */
class RouteGuide implements IBNRouteGuideManager {
    private static final int ARRIVED_METRES = 15;
    private static final float DEFAULT_SPEED = 8.3f; // 30 km/h, in m/s
    private final LocationListener updates = this::update;
    private LocationManager locations;
    private TextView view;
    private IBNaviListener listener;
    private BNRoutePlanNode end;
    private Location last;
    private boolean guiding;

    @Override
    public View onCreate(Activity activity, Bundle options) {
        stopGuiding();
        end = BaiduNaviManagerFactory.ROUTE_PLAN_MANAGER.end;
        if (end == null) {
            return null;
        }
        locations = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        last = null;
        view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setText("开始导航");
        BaiduNaviManagerFactory.TTS_MANAGER.play("开始导航。");
        return view;
    }

    @Override
    public void onStart() {
        if (end == null || guiding) {
            return;
        }
        guiding = true;
        try {
            locations.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, updates, Looper.getMainLooper());
            Location known = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (known != null) {
                update(known);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            view.setText("无法获取定位");
        }
    }

    /**
     * Resume, pause and configuration changes do nothing in this stub, and key presses are never
     * consumed.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        stopGuiding();
    }

    @Override
    public void onDestroy(boolean isQuitNavi) {
        stopGuiding();
        listener = null;
        view = null;
        end = null;
    }

    @Override
    public void onBackPressed(boolean isShowDialog, boolean isQuitNavi) {
        stopGuiding();
        if (listener != null) {
            listener.onNaviGuideEnd();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void setNaviListener(IBNaviListener listener) {
        this.listener = listener;
    }

    @Override
    public void forceQuitNaviWithoutDialog() {
        stopGuiding();
    }

    @Override
    public void resetEndNodeInNavi(BNRoutePlanNode endNode) {
        end = endNode;
        if (last != null) {
            update(last);
        }
    }

    private void update(Location location) {
        if (!guiding || end == null) {
            return;
        }
        last = location;
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), end.getLatitude(),
                end.getLongitude(), distance);
        int metres = Math.round(distance[0]);
        float speed = location.hasSpeed() && location.getSpeed() > 0 ? location.getSpeed() : DEFAULT_SPEED;
        int seconds = Math.round(metres / speed);
        view.setText("剩余 " + metres + " 米, 约 " + (seconds + 59) / 60 + " 分钟");
        if (listener != null) {
            listener.onRemainInfoUpdate(metres, seconds);
        }
        if (metres <= ARRIVED_METRES && guiding) {
            stopGuiding();
            BaiduNaviManagerFactory.TTS_MANAGER.play("导航结束。");
            if (listener != null) {
                listener.onNaviGuideEnd();
            }
        }
    }

    private void stopGuiding() {
        if (guiding) {
            guiding = false;
            locations.removeUpdates(updates);
        }
    }
}
