/*
 * Turns accelerometer and magnetic field readings into one of four device orientations and
 * notifies a listener when that orientation changes. start and stop post sensor registration onto
 * a HandlerThread that the constructor starts. The anonymous SensorEventListener keeps the latest
 * reading of each sensor and converts them to pitch and roll in degrees, passing each angle
 * through a history array. It then asks resolveOrientation for a new state, and a null answer
 * keeps the previous one. pitch, roll and orientation are shared fields that the callback writes
 * and the resolver reads.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

public final class OrientationSensor {
    float pitch;
    public Orientation orientation;
    /**
     * Length of both history windows; at 1, smoothing just passes the rounded angle through.
     */
    int sampleCount;
    float[] pitchHistory;
    private HandlerThread sensorThread;
    float roll;
    public OnOrientationChangedListener listener;
    private SensorManager sensorManager;
    private SensorEventListener sensorListener = new SensorEventListener() {
        // Stays null until the first accelerometer event, so no rotation is computed before then.
        private float[] accelerometerValues;
        // Non-null from the start, so only the accelerometer has to report before a rotation is
        // attempted; getRotationMatrix can still return false.
        private float[] magneticValues = {0.0F, 0.0F, 1.0F};
        private float[] rotationMatrix = new float[9];
        private float[] inclinationMatrix = new float[9];

        @Override
        public final void onSensorChanged(SensorEvent event) {
            // Saved so the update can be compared against it and restored when the readings are
            // undecided.
            Orientation previousOrientation = OrientationSensor.this.orientation;
            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                this.accelerometerValues = event.values;
            }

            if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                this.magneticValues = event.values;
            }

            if(this.accelerometerValues != null && this.magneticValues != null
                    && SensorManager.getRotationMatrix(this.rotationMatrix, this.inclinationMatrix, this.accelerometerValues, this.magneticValues)) {
                float[] angles = new float[3];
                // getOrientation fills azimuth, pitch and roll in radians; only pitch (index 1)
                // and roll (index 2) are used.
                SensorManager.getOrientation(this.rotationMatrix, angles);
                OrientationSensor.this.pitch = OrientationSensor.this.smoothAngle(angles[1], OrientationSensor.this.pitchHistory);
                OrientationSensor.this.roll = OrientationSensor.this.smoothAngle(angles[2], OrientationSensor.this.rollHistory);
                // Null means the angles fall between thresholds, so the current orientation is
                // kept.
                if(OrientationSensor.this.resolveOrientation() == null) {
                    OrientationSensor.this.orientation = previousOrientation;
                }
                else {
                    OrientationSensor.this.orientation = OrientationSensor.this.resolveOrientation();
                }
            }

            // Fires only on an actual change and only when a listener is set.
            if(OrientationSensor.this.orientation != previousOrientation && OrientationSensor.this.listener != null) {
                OrientationSensor.this.listener.onOrientationChanged(OrientationSensor.this.orientation);
            }
        }

        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    private Handler sensorHandler;
    float[] rollHistory;

    public OrientationSensor(Context context) {
        super();
        this.pitch = 0f;
        this.roll = 0f;
        this.sampleCount = 1;
        this.orientation = Orientation.Portrait;
        this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        this.pitchHistory = new float[this.sampleCount];
        this.rollHistory = new float[this.sampleCount];
        // The thread is started here and quits only in finalize; every registration call runs on
        // it.
        this.sensorThread = new HandlerThread("sensor");
        this.sensorThread.start();
        this.sensorHandler = new Handler(this.sensorThread.getLooper());
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        this.sensorThread.quit();
    }

    public final void start() {
        // Posting to the same handler as stop keeps start and stop calls in the order they were
        // made.
        this.sensorHandler.post(() -> this.registerSensors());
    }

    private void registerSensors() {
        this.sensorManager.registerListener(this.sensorListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        this.sensorManager.registerListener(this.sensorListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterSensors() {
        this.sensorManager.unregisterListener(this.sensorListener);
    }

    public final void stop() {
        this.sensorHandler.post(() -> this.unregisterSensors());
    }

    // Averages the new angle (in degrees) with the previous samples kept in history
    private float smoothAngle(float radians, float[] history) {
        // Example: 0.7 rad is 40.107 degrees, which rounds to 40.
        float degrees = (float)Math.round(Math.toDegrees(radians));
        float sum = 0f;
        // With history [10,20,30] and a new 40, the loop shifts the array to [20,30,_] and sums
        // 50. Slot 2 then gets 40, and the result is 90/3 = 30. With sampleCount 1 the loop is
        // skipped and the value comes back unchanged.
        for(int i = 1; i < this.sampleCount; i++) {
            history[i - 1] = history[i];
            sum += history[i];
        }

        history[this.sampleCount - 1] = degrees;
        return (sum + degrees) / this.sampleCount;
    }

    /**
     * Thresholds depend on the current orientation, so leaving a state takes a larger tilt than
     * staying in it. First comes a near-upright portrait check. Next, while in a portrait state
     * (or when roll is beyond 150), pitch decides, with no decision from -5 to 15. Outside
     * landscape, a roll past ±30 with |pitch| < 45 enters landscape. In landscape, the device
     * returns to portrait only near roll 0 or 180, or past a pitch of ±60. Example: in Portrait
     * with roll 40 and pitch -20, the first two checks fail and LandscapeReverse is returned.
     */
    private Orientation resolveOrientation() {
        if(this.pitch > -10f && this.pitch < 0f && (Math.abs(this.roll) < 5f || Math.abs(this.roll - 180f) < 5f)) {
            return Orientation.Portrait;
        }

        boolean portraitLike = this.orientation == Orientation.Portrait || this.orientation == Orientation.PortraitReverse;
        if((portraitLike && Math.abs(this.roll) < 30f) || Math.abs(this.roll) > 150f) {
            if(this.pitch > 15f) {
                return Orientation.PortraitReverse;
            }
            if(this.pitch < -5f) {
                return Orientation.Portrait;
            }
            return null;
        }

        if(this.orientation != Orientation.Landscape && this.orientation != Orientation.LandscapeReverse) {
            if(Math.abs(this.pitch) < 45f) {
                if(this.roll > 30f && this.pitch < 150f) {
                    return Orientation.LandscapeReverse;
                }
                if(this.roll < -30f && this.roll > -150f) {
                    return Orientation.Landscape;
                }
            }
            return null;
        }

        if(Math.abs(this.roll) < 30f || Math.abs(this.roll - 180f) < 30f) {
            if(this.pitch > 10f) {
                return Orientation.PortraitReverse;
            }
            if(this.pitch < 0f) {
                return Orientation.Portrait;
            }
            return null;
        }

        if(Math.abs(this.roll) > 60f && Math.abs(this.roll - 180f) > 60f) {
            if(this.pitch > 60f) {
                return Orientation.PortraitReverse;
            }
            if(this.pitch < -60f) {
                return Orientation.Portrait;
            }
        }

        return null;
    }

    /**
     * Maps an orientation to its rotation in degrees: Landscape gives 90, PortraitReverse 180,
     * LandscapeReverse 270, and Portrait falls to the default 0.
     */
    public static int toAngle(Orientation orientation) {
        int angle = 0;
        switch(orientation) {
            case PortraitReverse:
                angle = 180;
                break;
            case Landscape:
                angle = 90;
                break;
            case LandscapeReverse:
                angle = 270;
                break;
            default:
                break;
        }

        return angle;
    }

    public enum Orientation {
        Portrait,
        PortraitReverse,
        Landscape,
        LandscapeReverse
    }

    public interface OnOrientationChangedListener {
        void onOrientationChanged(Orientation orientation);

    }
}
