package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When an unlocked app locks again, as chosen in the lock's settings: once the user leaves it, or once the screen goes off. */
@RunWith(RobolectricTestRunner.class)
public class LockTimingTest {

    private static void unlock(Application app, String packageName) {
        Intent started = AppLockRoute.bringToFront(app, packageName);
        assertEquals(LockAppActivity.class.getName(), started.getComponent().getClassName());
        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class, started).setup().get();
        AppLockRoute.typePin(lock.findViewById(R.id.pin_keyboard_normal_view), "2580");
        // The first unlock after choosing "screen off" explains it; OK lets the user in.
        android.app.Dialog hint = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (hint instanceof android.app.AlertDialog && hint.isShowing()) {
            ((android.app.AlertDialog) hint).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void anUnlockedAppLocksAgainAfterLeavingItOrAfterTheScreenGoesOff() {
        Application app = RuntimeEnvironment.getApplication();
        EntranceActivityA home = AppLockRoute.setUp(app, "2580");
        shadowOf(home).clickMenuItem(R.id.menu_app_lock_settings_enter);
        AppLockSettingActivity settings = Robolectric.buildActivity(AppLockSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // After the app is closed: Chat stays open while in front, and locks again once the user was in Notes.
        settings.findViewById(R.id.app_lock_setting_re_lock_after_app_closed).performClick();
        unlock(app, AppLockRoute.CHAT);
        AppLockRoute.bringToFront(app, AppLockRoute.NOTES);
        unlock(app, AppLockRoute.CHAT);

        // After the screen turns off: Chat and Bank stay open across switches until the screen goes off.
        settings.findViewById(R.id.app_lock_setting_re_lock_after_screen_off).performClick();
        unlock(app, AppLockRoute.BANK);
        assertNull(AppLockRoute.bringToFront(app, AppLockRoute.NOTES));
        assertNull(AppLockRoute.bringToFront(app, AppLockRoute.BANK));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        AppLockRoute.bringToFront(app, AppLockRoute.NOTES);
        unlock(app, AppLockRoute.BANK);
    }
}
