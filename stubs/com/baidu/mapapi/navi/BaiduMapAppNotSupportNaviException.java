// Stand-in for Baidu map SDK's exception (the SDK is not served): no Baidu map app takes the navigation.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {
    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
