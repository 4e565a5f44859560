package com.syterel.park.util;

/**
 * 蓝牙扫描回调: 每发现一个设备回调一次
 */
public interface TXCallback {
    /**
     * @param address 发现的设备地址
     */
    void onScanResult(String address);
}
