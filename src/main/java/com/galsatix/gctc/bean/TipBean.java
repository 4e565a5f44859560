/*
 * Immutable pairing of a place name with its coordinates, both fixed in the constructor; the point
 * is stored as passed, not copied.
 */
package com.galsatix.gctc.bean;

/**
 * 导航起终点：地点名称和经纬度
 */
public class TipBean {

    private String name;
    private LatLonPointBean point;

    public TipBean(String name, LatLonPointBean point) {
        this.name = name;
        this.point = point;
    }

    public String getName() {
        return name;
    }

    public LatLonPointBean getPoint() {
        return point;
    }
}
