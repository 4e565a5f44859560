/*
 * Adapts the Android orientation sensor to a one-method callback. A caller constructs it, sets an
 * OnOrientationListener and calls start to register with the SensorManager. From then on, each
 * orientation event forwards its first value.
 */
package com.galsatix.gctc.activity.surround;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器监听：把手机朝向（相对正北的角度，0～360）回调给OnOrientationListener
 */
public class MyOrientationListener implements SensorEventListener {

    private Context mContext;
    private OnOrientationListener mOnOrientationListener;

    public MyOrientationListener(Context context) {
        mContext = context;
    }

    public void start() {
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // If the service or the sensor is missing, start does nothing and no callbacks arrive.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void setOnOrientationListener(OnOrientationListener listener) {
        mOnOrientationListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events that arrive before a listener is set are dropped.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION && mOnOrientationListener != null) {
            // For TYPE_ORIENTATION, values[0] is the azimuth in degrees.
            mOnOrientationListener.onOrientationChanged(event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
