package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lantavel.colorcam.widget.CustomSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The camera's beauty panel: the whiten level the user drags to is shown, kept, and offered again next time. */
@RunWith(RobolectricTestRunner.class)
public class BeautyPanelTest {

    private static ActivityController<MainActivity> openBeautyPanel() {
        ActivityController<MainActivity> camera = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        camera.get().findViewById(R.id.hb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppRoute.layOut(camera.get());
        return camera;
    }

    @Test
    public void theWhitenLevelIsShownKeptAndOfferedAgain() {
        ActivityController<MainActivity> camera = openBeautyPanel();
        CustomSeekBar whiten = camera.get().findViewById(R.id.b5f);
        long now = SystemClock.uptimeMillis();
        float y = whiten.getHeight() / 2f;
        whiten.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
        whiten.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, whiten.getWidth() * 0.75f, y, 0));
        int level = (int) whiten.getProgress();
        assertEquals(String.valueOf(level), ((TextView) camera.get().findViewById(R.id.b5d)).getText().toString());

        camera.pause().stop().destroy();
        assertEquals(level, CameraPreferences.getWhiteLevel());
        CustomSeekBar again = openBeautyPanel().get().findViewById(R.id.b5f);
        assertEquals(level, (int) again.getProgress());
    }
}
