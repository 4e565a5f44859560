/*
 * Drives one lock session at a time: initialize drops any previous connection, starts a BLE scan
 * with a timeout, and the scan callback stops scanning and connects once the advertised name
 * matches. GATT callbacks are posted to a main-thread handler, where each step checks that its
 * gatt is still mGatt before it discovers services or writes the password bytes to the first
 * writable characteristic found. Progress and failure go out as the STATE_ strings through the
 * event sink, which must be set beforehand or the events are dropped.
 */
package com.syterel.park.blelock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.EventChannel;

import java.nio.charset.StandardCharsets;

/**
 * 蓝牙地锁: 扫描名为 bleName 的地锁, 连接后把密码写入它的可写特征值; 每一步的状态发到 Flutter 的事件通道
 */
public class BLELockManager {
    public static final String STATE_FOUND = "found";
    public static final String STATE_CONNECTED = "connected";
    public static final String STATE_PASSWORD_SENT = "password_sent";
    public static final String STATE_FAILED = "failed";
    public static final String STATE_NOT_FOUND = "not_found";
    public static final String STATE_DISCONNECTED = "disconnected";

    /**
     * 找不到地锁时的扫描时长
     */
    private static final long SCAN_TIMEOUT = 10000L;

    private final Context mContext;
    /**
     * GATT callbacks arrive on background threads; posting them here keeps every state change and
     * event-sink call on the main thread, which Flutter's event sink requires.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Fires when no matching device was seen within SCAN_TIMEOUT; stopScan removes it on every
     * other exit path.
     */
    private final Runnable mScanTimeout = () -> {
        stopScan();
        send(STATE_NOT_FOUND);
    };
    /**
     * Null until setEventSink is called; send drops events while it is null.
     */
    private EventChannel.EventSink mEventSink;
    private BluetoothLeScanner mScanner;
    private ScanCallback mScanCallback;
    private BluetoothGatt mGatt;
    /**
     * UTF-8 bytes of blePwd, written as the characteristic value; empty when blePwd is null.
     */
    private byte[] mPassword;

    public BLELockManager(Context context) {
        mContext = context;
    }

    public void setEventSink(EventChannel.EventSink eventSink) {
        mEventSink = eventSink;
    }

    /**
     * 断开之前的地锁, 开始扫描名为 bleName 的地锁
     */
    public void initialize(String bleName, String blePwd) {
        // Closing first means a new session closes the old GATT, reporting STATE_DISCONNECTED if
        // one was open.
        disconnect();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Scanning needs an adapter that exists and is switched on; otherwise mScanner is null
        // and, as with a null name, the call ends with STATE_FAILED.
        mScanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (mScanner == null || bleName == null) {
            send(STATE_FAILED);
            return;
        }
        mPassword = blePwd == null ? new byte[0] : blePwd.getBytes(StandardCharsets.UTF_8);
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Prefers the name in the advertisement's scan record and falls back to the
                // device's cached name when the record has none.
                String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
                if (name == null) {
                    name = result.getDevice().getName();
                }
                // mScanCallback == this drops late results from a callback that stopScan has
                // already cleared or initialize has replaced, so one scan connects at most once.
                if (mScanCallback == this && bleName.equals(name)) {
                    // stopScan also cancels the timeout, so STATE_NOT_FOUND cannot follow a match.
                    stopScan();
                    send(STATE_FOUND);
                    connect(result.getDevice());
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                stopScan();
                send(STATE_FAILED);
            }
        };
        // The timeout is armed before scanning starts; a match, a scan failure or disconnect
        // cancels it through stopScan.
        mHandler.postDelayed(mScanTimeout, SCAN_TIMEOUT);
        mScanner.startScan(mScanCallback);
    }

    /**
     * 停止扫描, 断开并关闭连接
     */
    public void disconnect() {
        stopScan();
        // mGatt is cleared before closing, so callbacks already posted for this gatt fail their
        // gatt == mGatt checks and are ignored.
        BluetoothGatt gatt = mGatt;
        mGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            // Sent only when a connection object existed; calling disconnect with nothing open
            // sends nothing.
            send(STATE_DISCONNECTED);
        }
    }

    private void connect(BluetoothDevice device) {
        // autoConnect false asks for a direct connection attempt now instead of waiting for the
        // device to reappear.
        mGatt = device.connectGatt(mContext, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // Posted so connection handling runs on the main thread in order with initialize
                // and disconnect.
                mHandler.post(() -> onConnection(gatt, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                mHandler.post(() -> writePassword(gatt, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                mHandler.post(() -> {
                    // Drops write results for a gatt that was replaced or disconnected in the
                    // meantime.
                    if (gatt == mGatt) {
                        send(status == BluetoothGatt.GATT_SUCCESS ? STATE_PASSWORD_SENT : STATE_FAILED);
                    }
                });
            }
        });
    }

    private void onConnection(BluetoothGatt gatt, int status, int newState) {
        // Ignores a gatt that disconnect or a newer initialize has already replaced.
        if (gatt != mGatt) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            send(STATE_CONNECTED);
            // A false return means discovery was not started, so no onServicesDiscovered will
            // follow.
            if (!gatt.discoverServices()) {
                send(STATE_FAILED);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // The gatt is closed on any drop; GATT_SUCCESS marks a normal disconnect, while any
            // other status, such as a failed connection attempt, reports STATE_FAILED.
            // Intermediate states like connecting fall through without an event.
            mGatt = null;
            gatt.close();
            send(status == BluetoothGatt.GATT_SUCCESS ? STATE_DISCONNECTED : STATE_FAILED);
        }
    }

    /**
     * Scans every service and keeps the first characteristic with either write property; the
     * writable == null test stops later matches from replacing it, and a failed discovery leaves
     * it null.
     */
    @SuppressWarnings("deprecation")
    private void writePassword(BluetoothGatt gatt, int status) {
        if (gatt != mGatt) {
            return;
        }
        BluetoothGattCharacteristic writable = null;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int properties = characteristic.getProperties();
                    if (writable == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writable = characteristic;
                    }
                }
            }
        }
        // The short-circuit order matters: setValue runs only when a characteristic was found, and
        // the write starts only after the value is stored. Success is reported later by
        // onCharacteristicWrite, not here.
        if (writable == null || !writable.setValue(mPassword) || !gatt.writeCharacteristic(writable)) {
            send(STATE_FAILED);
        }
    }

    private void stopScan() {
        mHandler.removeCallbacks(mScanTimeout);
        // mScanCallback is non-null only while a scan started by initialize is running, and
        // mScanner is always set then, so outside a scan this does nothing but cancel the timeout.
        if (mScanCallback != null) {
            try {
                mScanner.stopScan(mScanCallback);
            } catch (IllegalStateException e) {
                // 蓝牙已关闭, 扫描也已停止
            }
            // Clearing it makes late onScanResult calls fail their mScanCallback == this check.
            mScanCallback = null;
        }
    }

    private void send(String state) {
        if (mEventSink != null) {
            mEventSink.success(state);
        }
    }
}
