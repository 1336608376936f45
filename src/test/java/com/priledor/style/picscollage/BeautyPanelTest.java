package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lantavel.colorcam.widget.CustomSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The camera's beauty panel, opened from the launcher's Camera tile: its three sliders (eyes, face
 * lift, whiten) stand on the screen; the levels the user drags them to are shown, kept, and offered again.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyPanelTest {
    private static final int[] SLIDERS = {R.id.b5a, R.id.b5c, R.id.b5f};

    private static ActivityController<MainActivity> openBeautyPanel() {
        ActivityController<MainActivity> camera = AppRoute.openCameraPageController();
        camera.get().findViewById(R.id.hb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppRoute.layOut(camera.get()).draw(new Canvas()); // a frame: the pager ends its turn to the camera page
        return camera;
    }

    @Test
    public void theThreeLevelsAreSetShownKeptAndOfferedAgain() {
        ActivityController<MainActivity> camera = openBeautyPanel();
        View screen = camera.get().getWindow().getDecorView();
        int[] levels = new int[SLIDERS.length];
        for (int i = 0; i < SLIDERS.length; i++) {
            CustomSeekBar slider = camera.get().findViewById(SLIDERS[i]);
            int[] at = new int[2];
            slider.getLocationInWindow(at);
            assertTrue("slider " + i + " on the screen", slider.getHeight() > 0 && at[1] + slider.getHeight() <= 1920);
            // The user's finger lands on the screen where the slider shows, and lifts further along.
            long now = SystemClock.uptimeMillis();
            float y = at[1] + slider.getHeight() / 2f;
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 1, y, 0));
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slider.getWidth() * (i + 1) / 4f, y, 0));
            levels[i] = (int) slider.getProgress();
            assertEquals(String.valueOf(levels[i]), ((TextView) camera.get().findViewById(R.id.b5d)).getText().toString());
        }
        assertTrue(levels[0] > 0 && levels[0] < levels[1] && levels[1] < levels[2]);
        // The shutter stays on the screen under the panel, to take the picture with these levels.
        View shutter = camera.get().findViewById(R.id.b2b);
        View whiten = camera.get().findViewById(R.id.b5f);
        int[] shutterAt = new int[2];
        int[] whitenAt = new int[2];
        shutter.getLocationInWindow(shutterAt);
        whiten.getLocationInWindow(whitenAt);
        assertTrue(shutter.isShown() && shutterAt[1] >= whitenAt[1] + whiten.getHeight() && shutterAt[1] + shutter.getHeight() / 2 < 1920);

        camera.pause().stop().destroy();
        assertEquals(levels[0], CameraPreferences.getEyeEnlargeLevel());
        assertEquals(levels[1], CameraPreferences.getFaceLiftLevel());
        assertEquals(levels[2], CameraPreferences.getWhiteLevel());
        MainActivity again = openBeautyPanel().get();
        for (int i = 0; i < SLIDERS.length; i++) {
            assertEquals(levels[i], (int) ((CustomSeekBar) again.findViewById(SLIDERS[i])).getProgress());
        }
    }
}
