package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When an unlocked app locks again: after leaving it (type 2) or after the screen goes off (type 1). */
@RunWith(RobolectricTestRunner.class)
public class LockTimingTest {

    @Test
    public void anUnlockedAppStaysOpenUntilTheScreenGoesOffAndAQuickRelockHintsOnce() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        AppLockController controller = AppLockController.getInstance();
        controller.turnOnAppLock2();
        shadowOf(Looper.getMainLooper()).idle();

        // Type 2: only the last unlocked app is spared, and locking it again within the hint
        // window offers the screen-off type once.
        controller.setLockType(2);
        AppLockConfig.getInstance().onUnlockSuccess("com.example.mail");
        AppLockConfig.getInstance().onUnlockSuccess("com.example.chat");
        assertEquals("com.example.chat", controller.prefs.getString("PREF_KEY_DO_NOT_LOCK_BEFORE_APP_CLOSE_PACKAGE_NAME", ""));
        controller.checkRelockTypeHint("com.example.chat");
        assertTrue(AppLockConfig.getInstance().consumePendingFlag());
        controller.checkRelockTypeHint("com.example.chat");
        assertFalse(AppLockConfig.getInstance().consumePendingFlag());

        // Type 1: every unlocked app is spared until the screen goes off.
        controller.setLockType(1);
        AppLockConfig.getInstance().onUnlockSuccess("com.example.mail");
        AppLockConfig.getInstance().onUnlockSuccess("com.example.chat");
        String spared = controller.prefs.getString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", "");
        assertTrue(spared, spared.contains("com.example.mail") && spared.contains("com.example.chat"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", controller.prefs.getString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", ""));
        assertTrue(AppLockConfig.getInstance().screenTurnedOff);
    }
}
