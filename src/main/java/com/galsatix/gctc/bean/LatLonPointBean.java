/*
 * Immutable pair of coordinates fixed in the constructor, which takes latitude before longitude.
 */
package com.galsatix.gctc.bean;

/**
 * 经纬度点（纬度、经度，单位：度）
 */
public class LatLonPointBean {

    private double latitude;
    private double longitude;

    public LatLonPointBean(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
