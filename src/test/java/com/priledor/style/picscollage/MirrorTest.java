package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The mirror's light: bulbs fade in round the edges at full screen brightness, and out again to the user's brightness. */
@RunWith(RobolectricTestRunner.class)
public class MirrorTest {

    @Test
    public void theLightButtonLightsTheBulbsAtFullBrightness() {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MirrorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity mirror = Robolectric.buildActivity(MirrorActivity.class, open).setup().get();
        ViewGroup top = mirror.findViewById(R.id.akm);

        mirror.findViewById(R.id.akg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(8, top.getChildCount());
        assertEquals(1f, top.getAlpha(), 0f);
        assertEquals(1f, mirror.getWindow().getAttributes().screenBrightness, 0f);

        mirror.findViewById(R.id.akg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, top.getAlpha(), 0f);
        assertEquals(102 / 255f, mirror.getWindow().getAttributes().screenBrightness, 0.0001f);
    }
}
