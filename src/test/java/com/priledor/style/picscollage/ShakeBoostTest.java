package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.bridazo.test.module.memoryboost.normalboost.NormalBoostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Shake to boost after a restart: a user who turned it on in an earlier run starts the app again
 * and shakes the phone; the memory boost opens. A few gentle moves (the harmless mistake) do not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShakeBoostTest.TurnedOnBefore.class)
public class ShakeBoostTest {

    /** The device has an accelerometer, and the earlier run saved the user's choice. */
    public static class TurnedOnBefore extends TestMainApplication {
        @Override
        public void onCreate() {
            shadowOf((SensorManager) getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            getSharedPreferences("pref_file_shake_boost_guide", Context.MODE_PRIVATE).edit().putBoolean("shake_boost_user_control", true).commit();
            super.onCreate();
        }
    }

    private static void move(SensorManager sensors, Sensor accelerometer, float x, float y) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, 9.8f}).setTimestamp(System.nanoTime()).build());
    }

    @Test
    public void shakingAfterARestartOpensTheMemoryBoost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserRoute.launch();
        shadowOf(app).clearNextStartedActivities();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        for (int i = 0; i < 3; i++) {
            move(sensors, accelerometer, 1, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        for (int i = 0; i < 12; i++) {
            move(sensors, accelerometer, i % 2 == 0 ? 30 : 0, i % 2 == 0 ? 0 : 30);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NormalBoostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
