/*
 * Turns accelerometer readings into shake callbacks. start registers this object with the system
 * sensor service if an accelerometer exists, and stop unregisters it. In between, onSensorChanged
 * compares each accepted reading with the previous one. The last reading, its time and the last
 * shake time are kept in fields shared between calls, and each listener is told in registration
 * order.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * Listens to the accelerometer between start and stop and tells its listeners when the phone is
 * shaken: the acceleration changes faster than SPEED_THRESHOLD between two readings at least
 * UPDATE_INTERVAL ms apart. Shakes less than SHAKE_GAP ms after the last one are not reported.
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * This is compared against the change in acceleration between readings, divided by their gap
     * in ms and multiplied by 10000; a change of 14 over a 70 ms gap gives 14 / 70 * 10000 = 2000,
     * just enough.
     */
    private static final int SPEED_THRESHOLD = 2000;
    private static final int UPDATE_INTERVAL = 70;
    private static final int SHAKE_GAP = 1000;

    private final SensorManager sensorManager;
    private final ArrayList<OnShakeListener> listeners = new ArrayList<OnShakeListener>();
    /**
     * Zero means no reading has been taken since start, so the next event only records a baseline.
     */
    private long lastUpdateTime;
    private long lastShakeTime;
    private float lastX;
    private float lastY;
    private float lastZ;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerOnShakeListener(OnShakeListener listener) {
        // Duplicates are ignored, so a listener is called once per shake.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // Resetting the time makes the first reading after a restart a fresh baseline, so
            // values stored before stop are never compared across the pause.
            lastUpdateTime = 0;
            // If no accelerometer exists, nothing is registered and no callbacks ever arrive.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (lastUpdateTime == 0) {
            lastUpdateTime = now;
        } else {
            long interval = now - lastUpdateTime;
            // Readings closer than UPDATE_INTERVAL are dropped without updating lastX, lastY and
            // lastZ, so the next comparison spans the whole gap since the last accepted reading.
            if (interval < UPDATE_INTERVAL) {
                return;
            }
            lastUpdateTime = now;
            float dx = x - lastX;
            float dy = y - lastY;
            float dz = z - lastZ;
            double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
            // lastShakeTime starts at 0, so the first shake always passes the gap test; after
            // that, a shake within SHAKE_GAP ms of the last reported one is swallowed.
            if (speed >= SPEED_THRESHOLD && now - lastShakeTime > SHAKE_GAP) {
                lastShakeTime = now;
                // Iterating over a copy lets a listener register another listener during the
                // callback without a ConcurrentModificationException.
                for (OnShakeListener listener : new ArrayList<OnShakeListener>(listeners)) {
                    listener.onShake();
                }
            }
        }
        // These are stored for the baseline event and for each accepted one alike.
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
