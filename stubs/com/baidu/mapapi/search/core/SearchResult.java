// Stand-in for Baidu search SDK's SearchResult (Baidu's search servers are not reachable): a result's error.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }
}
