package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A disguised app is covered by a fake crash notice instead of the password pad. */
@RunWith(RobolectricTestRunner.class)
public class DisguiseLockTest {

    @Test
    public void aDisguisedAppShowsTheCrashCoverInsteadOfThePad() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        EventTracker.appContext = app;
        AppLockProvider.setLockStyle(102);
        AppLockProvider.setUnlockPin("1234");
        AppLockProvider.setHaveActivatedDisguiseFeature();
        AppLockProvider.addDisguisedApp("com.example.bank");
        AppLockConfig.getInstance().initDisguisedFunction();

        AppLockConfig.getInstance().performToLockApp("Bank", "com.example.bank", Color.BLUE);
        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        assertEquals(View.VISIBLE, lock.findViewById(R.id.disguise_top_layer_view_group).getVisibility());
        String notice = ((TextView) lock.findViewById(R.id.disguise_float_window_content_text_view)).getText().toString();
        assertTrue(notice, notice.contains("Bank"));
        assertNull(lock.findViewById(R.id.pin_keyboard_normal_view));
    }
}
