// Stand-in for Baidu location SDK's BDLocationListener (the SDK is not served): receives each fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
