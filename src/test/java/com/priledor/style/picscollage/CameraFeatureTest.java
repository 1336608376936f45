package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/** The camera page's camera module opens the device camera, sets it up and tells the page. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraFeatureTest {

    /** The camera module's own steps, recorded. */
    static final class RecordingFeature extends CameraFeature {
        final List<String> steps = new ArrayList<>();

        RecordingFeature(CameraController controller) {
            super(controller);
        }

        @Override
        void onPrepare() {
            steps.add("prepare");
        }

        @Override
        void adjustParameters(Camera.Parameters params) {
            steps.add("adjust");
        }

        @Override
        void onStop() {
            steps.add("stop");
        }
    }

    @Before
    public void setUp() {
        AppContext.context = RuntimeEnvironment.getApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    private static void waitFor(List<String> steps, String step) throws InterruptedException {
        for (int i = 0; i < 300 && !steps.contains(step); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startOpensTheCameraAndTellsTheReadyListener() throws Exception {
        RecordingFeature feature = new RecordingFeature(new CameraController());
        feature.readyListener = () -> feature.steps.add("ready");

        feature.start();
        waitFor(feature.steps, "ready");

        assertEquals("adjust", feature.steps.get(0));
        assertEquals("prepare", feature.steps.get(1));
        assertEquals("ready", feature.steps.get(2));
        assertFalse(feature.cameraController.isFrontFacing);

        feature.stop();
        assertTrue(feature.steps.contains("stop"));
        assertFalse(feature.flashSupported);
    }
}
