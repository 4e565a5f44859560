// Stand-in for Baidu search SDK's ReverseGeoCodeResult (Baidu's geocoding servers are not reachable).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    ReverseGeoCodeResult() {
    }
}
