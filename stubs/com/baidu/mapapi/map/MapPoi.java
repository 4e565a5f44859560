// Stand-in for Baidu map SDK's MapPoi (the SDK is not served): a place label tapped on the map. The stand-in's
// map shows no labels, so OnMapClickListener.onMapPoiClick is never called.
package com.baidu.mapapi.map;

public final class MapPoi {
    private MapPoi() {
    }
}
