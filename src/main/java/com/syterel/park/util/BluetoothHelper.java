/*
 * Wraps the default adapter's BLE scanner and reports each device address once per scan to a
 * TXCallback. scanLeDevice runs a timed scan that a main-thread Handler stops after SCAN_PERIOD.
 * scanLeDeviceForce restarts scanning with no timeout, and stopScanLeDeviceForce ends either kind.
 * A non-null mScanCallback marks a running scan for all three methods.
 */
package com.syterel.park.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * 蓝牙(BLE)工具: 检查蓝牙, 扫描附近的设备(如室内信标), 每个新发现的设备回调一次
 */
public class BluetoothHelper {
    /**
     * scanLeDevice 的扫描时长
     */
    private static final long SCAN_PERIOD = 10000L;

    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * This is one Runnable instance, so removeCallbacks can cancel the timed stop that is pending.
     */
    private final Runnable mStopScan = this::stopScanLeDeviceForce;
    private BluetoothLeScanner mScanner;
    private ScanCallback mScanCallback;

    /**
     * @return true: 设备不支持蓝牙
     */
    public boolean isBluetoothUnsupported() {
        return mAdapter == null;
    }

    /**
     * @return true: 蓝牙已打开
     */
    public boolean checkBluetoothStateEnable() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /**
     * 扫描 SCAN_PERIOD 毫秒; 正在扫描时不再发起
     */
    public void scanLeDevice(TXCallback callback) {
        if (mScanCallback != null) {
            return;
        }
        // The timed stop is posted only when a scan really began; with Bluetooth off or no
        // scanner, nothing is scheduled.
        if (startScan(callback)) {
            mHandler.postDelayed(mStopScan, SCAN_PERIOD);
        }
    }

    /**
     * 停掉正在进行的扫描, 重新扫描直到 stopScanLeDeviceForce
     */
    public void scanLeDeviceForce(TXCallback callback) {
        stopScanLeDeviceForce();
        // No stop is posted here, so this scan runs until stopScanLeDeviceForce is called.
        startScan(callback);
    }

    public void stopScanLeDeviceForce() {
        mHandler.removeCallbacks(mStopScan);
        if (mScanCallback != null) {
            try {
                mScanner.stopScan(mScanCallback);
            } catch (IllegalStateException e) {
                // 蓝牙已关闭, 扫描也已停止
            }
            mScanCallback = null;
        }
    }

    private boolean startScan(TXCallback callback) {
        mScanner = checkBluetoothStateEnable() ? mAdapter.getBluetoothLeScanner() : null;
        if (mScanner == null) {
            return false;
        }
        // A fresh set is made for each scan. Ten adverts from one beacon give one callback within
        // a scan, but a new scan reports that beacon again.
        Set<String> found = new HashSet<>();
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String address = result.getDevice().getAddress();
                if (found.add(address)) {
                    callback.onScanResult(address);
                }
            }
        };
        mScanner.startScan(mScanCallback);
        return true;
    }
}
