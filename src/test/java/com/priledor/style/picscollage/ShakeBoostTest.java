package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.bridazo.test.module.cpucooler.CpuCoolerTest;
import com.bridazo.test.module.cpucooler.CpuScanActivity;
import com.bridazo.test.module.donepage.donepageresult.donepagelist.DonePageListActivity;
import com.bridazo.test.module.memoryboost.normalboost.NormalBoostActivity;
import com.bridazo.test.module.shakeboost.ShakeBoostAnimationActivity;
import com.bridazo.test.module.shakeboost.ShakeBoostAnimationResultActivity;
import com.bridazo.test.module.shakeboost.ShakeBoostGuideFullScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Shake to boost: the first done page of a toggle job guides the user, who shakes the phone, sees
 * the boost and turns it on; after a restart, a user who turned it on shakes the phone and the
 * memory boost opens, while a few gentle moves (the harmless mistake) do not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShakeBoostTest.WithAccelerometer.class)
public class ShakeBoostTest {

    /** The device has an accelerometer. */
    public static class WithAccelerometer extends TestMainApplication {
        @Override
        public void onCreate() {
            shadowOf((SensorManager) getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            super.onCreate();
        }
    }

    /** The earlier run saved the user's choice to have shake to boost on. */
    public static class TurnedOnBefore extends WithAccelerometer {
        @Override
        public void onCreate() {
            getSharedPreferences("pref_file_shake_boost_guide", Context.MODE_PRIVATE).edit().putBoolean("shake_boost_user_control", true).commit();
            super.onCreate();
        }
    }

    private static void shake(int moves, float strength) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < moves; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{i % 2 == 0 ? strength : 0, i % 2 == 0 ? 0 : strength, 9.8f}).setTimestamp(System.nanoTime()).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFirstDonePageGuidesTheUserWhoShakesAndTurnsItOn() throws Exception {
        Application app = CpuCoolerTest.bindMemoryService();
        CpuScanActivity scan = CpuCoolerTest.openFromToggle();
        Robolectric.buildActivity(DonePageListActivity.class, UserRoute.waitForScreen(scan, "DonePageListActivity")).setup();

        ActivityController<ShakeBoostGuideFullScreenActivity> guide = Robolectric.buildActivity(ShakeBoostGuideFullScreenActivity.class,
                UserRoute.waitForScreen(null, "ShakeBoostGuideFullScreenActivity")).setup();
        shake(12, 30);
        assertTrue(guide.get().isFinishing());
        // The system ends the finished guide, whose own shake detector stops with it.
        guide.pause().stop().destroy();
        ShakeBoostAnimationActivity boost = Robolectric.buildActivity(ShakeBoostAnimationActivity.class,
                UserRoute.waitForScreen(null, "ShakeBoostAnimationActivity")).setup().get();
        ShakeBoostAnimationResultActivity result = Robolectric.buildActivity(ShakeBoostAnimationResultActivity.class,
                UserRoute.waitForScreen(boost, "ShakeBoostAnimationResultActivity")).setup().get();
        UserRoute.play(result, 2000);
        result.findViewById(R.id.shake_boost_result_page_enable_button).performClick();
        assertTrue(ShakeBoostGuideUtils.isUserDisabled(app));

        shadowOf(app).clearNextStartedActivities();
        shake(12, 30);
        assertEquals(NormalBoostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(application = TurnedOnBefore.class)
    public void shakingAfterARestartOpensTheMemoryBoost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserRoute.launch();
        shadowOf(app).clearNextStartedActivities();

        shake(3, 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        shake(12, 30);
        assertEquals(NormalBoostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
