package com.priledor.style.picscollage;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The last ambient light level the light sensor reported, in lux. AssistiveKeyManager registers
 * and unregisters the listener; until a reading arrives, and after the listener is gone, the
 * level is -1.
 */
public final class LightSensor {
    private static final LightSensor INSTANCE = new LightSensor();

    public boolean registered;
    public SensorManager sensorManager;
    public LightListener listener;
    private float lux = -1f;

    public static LightSensor getInstance() {
        return INSTANCE;
    }

    public float getLux() {
        return registered ? lux : -1f;
    }

    public final class LightListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_LIGHT && event.values.length > 0) {
                lux = event.values[0];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
