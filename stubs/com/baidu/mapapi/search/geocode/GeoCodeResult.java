// Stand-in for Baidu search SDK's GeoCodeResult (Baidu's geocoding servers are not reachable): the project
// asks for no forward geocode, so none is ever made.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private GeoCodeResult() {
    }
}
