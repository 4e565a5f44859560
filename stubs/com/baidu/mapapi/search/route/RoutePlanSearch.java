// Stand-in for Baidu search SDK's RoutePlanSearch (Baidu's route servers are not reachable): answers a route
// of one step, a straight line from the start node to the end node, later on the main looper, to the
// listener set when it was asked, unless it is destroyed first.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.Arrays;
import java.util.Collections;

public class RoutePlanSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    private static boolean located(PlanNode from, PlanNode to) {
        return from != null && to != null && from.getLocation() != null && to.getLocation() != null;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        OnGetRoutePlanResultListener asked = listener;
        DrivingRouteLine line = null;
        if (located(option.from, option.to)) {
            LatLng from = option.from.getLocation(), to = option.to.getLocation();
            line = new DrivingRouteLine(new RouteNode(from), new RouteNode(to),
                    Collections.singletonList(new DrivingRouteLine.DrivingStep(Arrays.asList(from, to))));
        }
        DrivingRouteResult result = new DrivingRouteResult(line == null ? null : Collections.singletonList(line));
        return asked != null && main.post(() -> asked.onGetDrivingRouteResult(result));
    }

    /** Releases the search: its listener, and the answers not yet delivered. */
    public void destroy() {
        listener = null;
        main.removeCallbacksAndMessages(null);
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        OnGetRoutePlanResultListener asked = listener;
        WalkingRouteLine line = null;
        if (located(option.from, option.to)) {
            LatLng from = option.from.getLocation(), to = option.to.getLocation();
            line = new WalkingRouteLine(new RouteNode(from), new RouteNode(to),
                    Collections.singletonList(new WalkingRouteLine.WalkingStep(Arrays.asList(from, to))));
        }
        WalkingRouteResult result = new WalkingRouteResult(line == null ? null : Collections.singletonList(line));
        return asked != null && main.post(() -> asked.onGetWalkingRouteResult(result));
    }
}
