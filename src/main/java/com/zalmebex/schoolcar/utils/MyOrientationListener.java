/*
 * Reports the device heading from the orientation sensor to one callback. start looks up the
 * sensor service and registers this object, onSensorChanged filters the readings, and stop
 * unregisters it. Calling stop before any start does nothing, because the manager is still null.
 */
package com.zalmebex.schoolcar.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器: 手机朝向(顺时针0-360度)变化超过1度时回调
 */
public class MyOrientationListener implements SensorEventListener {

    private final Context context;
    private SensorManager sensorManager;
    /**
     * The last heading passed to the callback. It starts at 0, so a first reading within one
     * degree of 0 is not reported.
     */
    private float lastX;
    private OnOrientationListener onOrientationListener;

    public MyOrientationListener(Context context) {
        this.context = context;
    }

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        this.onOrientationListener = onOrientationListener;
    }

    @SuppressWarnings("deprecation")
    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // On a device with no orientation sensor, nothing is registered and the callback never
        // fires.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float x = event.values[0];
            // The reading is compared with the last reported value, not the last reading, so a
            // slow turn still fires once it adds up past one degree. The raw difference is used,
            // so 359.5 after 0.2 counts as a change of 359.3. With no listener set, lastX stays
            // unchanged.
            if (Math.abs(x - lastX) > 1.0 && onOrientationListener != null) {
                lastX = x;
                onOrientationListener.onOrientationChanged(x);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
