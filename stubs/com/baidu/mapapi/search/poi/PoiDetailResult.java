// Stand-in for Baidu search SDK's PoiDetailResult (Baidu's search servers are not reachable): the project asks for no
// such search, so none is ever made.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    private PoiDetailResult() {
    }
}
