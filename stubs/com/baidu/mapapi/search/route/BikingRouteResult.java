// Stand-in for Baidu search SDK's BikingRouteResult (Baidu's search servers are not reachable): the project
// requests no such route, so none is ever made.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
    private BikingRouteResult() {
    }
}
