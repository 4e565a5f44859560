// Stand-in for Baidu map SDK's LogoPosition (the SDK is not served): where the map's logo sits.
package com.baidu.mapapi.map;

public enum LogoPosition {
    logoPostionleftBottom
}
