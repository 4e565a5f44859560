// Stand-in for Baidu search SDK's PoiInfo (Baidu's search servers are not reachable): one place found.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String uid;
    public String name;
    public String address;
    public LatLng location;
}
