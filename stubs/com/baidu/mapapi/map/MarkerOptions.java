// Stand-in for Baidu map SDK's MarkerOptions (the SDK is not served): what a Marker is made from.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a single Marker in place, starting from a bottom-centre anchor, scale 1, clickable and a
 * period of 20. createOverlay throws IllegalArgumentException when the position is missing or no
 * icon is set.
 */
public final class MarkerOptions extends OverlayOptions {
    private final Marker marker = new Marker();

    public MarkerOptions() {
        marker.anchorX = 0.5f;
        marker.anchorY = 1f;
        marker.scaleX = 1f;
        marker.scaleY = 1f;
        marker.clickable = true;
        marker.period = 20;
    }

    public MarkerOptions position(LatLng position) {
        marker.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        marker.icon = icon;
        return this;
    }

    /** Frames of an animated icon, shown period frames each (the stand-in shows the first). */
    public MarkerOptions icons(List<BitmapDescriptor> icons) {
        marker.icons = new ArrayList<>(icons);
        return this;
    }

    public MarkerOptions period(int period) {
        marker.period = period;
        return this;
    }

    public MarkerOptions anchor(float x, float y) {
        marker.anchorX = x;
        marker.anchorY = y;
        return this;
    }

    public MarkerOptions scaleX(float scale) {
        marker.scaleX = scale;
        return this;
    }

    public MarkerOptions scaleY(float scale) {
        marker.scaleY = scale;
        return this;
    }

    public MarkerOptions yOffset(int pixels) {
        marker.yOffset = pixels;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        marker.zIndex = zIndex;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        marker.extraInfo = extraInfo;
        return this;
    }

    public MarkerOptions clickable(boolean clickable) {
        marker.clickable = clickable;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        marker.draggable = draggable;
        return this;
    }

    public MarkerOptions title(String title) {
        marker.title = title;
        return this;
    }

    /** How the marker appears (the stand-in shows it at once). */
    public MarkerOptions animateType(MarkerAnimateType type) {
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (marker.position == null || (marker.icon == null && marker.icons == null)) {
            throw new IllegalArgumentException("marker's position and icon can not be null");
        }
        return marker.copy();
    }

    public enum MarkerAnimateType {
        none, drop, grow, jump
    }
}
