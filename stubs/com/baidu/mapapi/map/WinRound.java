// Stand-in for Baidu map SDK's WinRound (the SDK is not served): the map view's bounds in pixels.
package com.baidu.mapapi.map;

public final class WinRound {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
