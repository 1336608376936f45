package com.priledor.style.picscollage;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Encapsulates the shaking sensor.
 */
public final class ShakeSensor implements SensorEventListener {
    /**
     * Callbacks from {@link ShakeSensor}.
     */
    public interface ShakeListener {
        /**
         * Called when user shakes device.
         */
        void onShake();
    }

    /**
     * Maximum time in milliseconds between shakes before the counters are reset.
     */
    private static final long SENSOR_POLL_TIME_MS = 500;

    /**
     * Time in milliseconds between firing shake events.
     */
    private static final long SHAKE_DELTA_TIME_MS = 0;

    /**
     * Weak acceleration delta threshold.
     */
    private static final int SHAKE_MOVE_WEAK = 8;

    /**
     * Strong acceleration delta threshold.
     */
    private static final int SHAKE_MOVE_STRONG = 12;

    /**
     * Required shakes above the strong threshold before activation.
     */
    private static final int SHAKE_MOVE_WEAK_MAX = 8;

    /**
     * Required shakes above the weak threshold before activation.
     */
    private static final int SHAKE_MOVE_STRONG_MAX = 16;

    /**
     * Weak shake threshold.
     */
    private int weakThreshold = SHAKE_MOVE_WEAK;

    /**
     * Strong shake threshold.
     */
    private int strongThreshold = SHAKE_MOVE_STRONG;

    /**
     * Shakes above the strong threshold detected.
     */
    private int weakShakeCount = 0;

    /**
     * Shakes above the weak threshold detected.
     */
    private int strongShakeCount = 0;

    /**
     * Running per-axis gravity estimate, starting at zero. A device at rest reading about 9.8 on
     * one axis gives a first delta of about 7.8. That is below the default weak threshold of 8 but
     * above the sensitive one of 5.
     */
    private float[] lowPassValues = new float[3];
    private float[] deltaValues = new float[3];
    private long lastShakeTime = 0;
    private long lastTriggerTime = 0;

    public ShakeListener shakeListener;

    private static final float LOW_PASS_FILTER = 0.8f;
    private static final float HIGH_PASS_FILTER = 0.2f;

    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * Constructor
     */
    public ShakeSensor() {
        // Without a sensor service or an accelerometer, startListening does nothing and no shake
        // is ever reported.
        sensorManager = (SensorManager) AppContext.getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        // With no listener the filter is not updated either, so a listener set later starts from
        // stale filter values.
        if (shakeListener == null) {
            return;
        }

        // Reset when the last shake is too long ago
        if (lastShakeTime != 0) {
            // A gap of over 500 ms since the last counted movement drops all progress. The event
            // that notices the gap is also discarded, including its filter update.
            long shakeTime = System.currentTimeMillis() - lastShakeTime;
            if (shakeTime > SENSOR_POLL_TIME_MS) {
                // *****************************************
                // NO results see you next cycle
                // *****************************************
                resetCounters();
                return;
            }
        }

        // Each reading moves the estimate 20% toward the new value. From 0, a reading of 10 gives
        // 2, so the delta is 8.
        lowPassValues[0] = (LOW_PASS_FILTER * lowPassValues[0] +
                HIGH_PASS_FILTER * event.values[0]);
        lowPassValues[1] = (LOW_PASS_FILTER * lowPassValues[1] +
                HIGH_PASS_FILTER * event.values[1]);
        lowPassValues[2] = (LOW_PASS_FILTER * lowPassValues[2] +
                HIGH_PASS_FILTER * event.values[2]);

        deltaValues[0] = event.values[0] - lowPassValues[0];
        deltaValues[1] = event.values[1] - lowPassValues[1];
        deltaValues[2] = event.values[2] - lowPassValues[2];

        // Takes the largest signed delta across axes. A strong negative swing counts only if
        // another axis has a larger positive value.
        float inputDelta = deltaValues[0];
        if (deltaValues[1] > inputDelta) {
            inputDelta = deltaValues[1];
        }
        if (deltaValues[2] > inputDelta) {
            inputDelta = deltaValues[2];
        }

        // Throw out weak movements
        if (inputDelta <= weakThreshold) {
            return;
        }

        // Only movements above weakThreshold refresh this time, so the 500 ms window measures gaps
        // between counted movements, not between sensor events.
        lastShakeTime = System.currentTimeMillis();

        // We have a winner
        if (++strongShakeCount > SHAKE_MOVE_STRONG_MAX) {
            // strongShakeCount counts every movement above weakThreshold; the 17th fires. With
            // SHAKE_DELTA_TIME_MS at 0, only a second trigger in the same millisecond is blocked.
            // Counters then stay high, so the next event retries.
            long test = System.currentTimeMillis() - lastTriggerTime;
            if (test > SHAKE_DELTA_TIME_MS) {
                shakeListener.onShake();
                lastTriggerTime = System.currentTimeMillis();
                resetCounters();
            }

            return;
        }

        // Only movements above the strong threshold count further
        if (inputDelta <= strongThreshold) {
            return;
        }

        // We have a winner
        if (++weakShakeCount > SHAKE_MOVE_WEAK_MAX) {
            // weakShakeCount counts only movements above strongThreshold. Nine strong movements
            // fire here while the other count is still at 9.
            long test = System.currentTimeMillis() - lastTriggerTime;
            if (test > SHAKE_DELTA_TIME_MS) {
                shakeListener.onShake();
                lastTriggerTime = System.currentTimeMillis();
                resetCounters();
            }
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    /**
     * Begin listening to shake events.
     */
    public void startListening() {
        if (sensorManager == null || accelerometer == null) {
            return;
        }
        sensorManager.registerListener(ShakeSensor.this, accelerometer,
                SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Stop listening to shake events.
     */
    public void stopListening() {
        if (sensorManager == null) {
            return;
        }
        sensorManager.unregisterListener(this);
        // The listener is dropped, so it must be set again before startListening has any effect.
        shakeListener = null;
    }

    /**
     * Reset the shake counters.
     */
    private void resetCounters() {
        weakShakeCount = 0;
        strongShakeCount = 0;
        lastShakeTime = 0;
    }

    /**
     * Lowers the thresholds to 5 and 8; the required counts stay the same.
     */
    public void useSensitiveThresholds() {
        weakThreshold = 5;
        strongThreshold = 8;
    }
}
