package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Once set up, a locked app that comes to the front is covered by the lock screen; only the right PIN lets the user in. */
@RunWith(RobolectricTestRunner.class)
public class AppLockUnlockTest {

    @Test
    public void chatAndBankAreCoveredAndAWrongPinIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        AppLockRoute.setUp(app, "2580");
        SettingsStore work = AppLockConfig.getInstance().prefs;

        Intent started = AppLockRoute.bringToFront(app, AppLockRoute.CHAT);
        assertEquals(LockAppActivity.class.getName(), started.getComponent().getClassName());
        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class, started).setup().get();
        assertEquals("Chat", ((TextView) lock.findViewById(R.id.title_app_name)).getText().toString());
        AppLockRoute.typePin(lock.findViewById(R.id.pin_keyboard_normal_view), "1111");
        assertEquals(0, work.getInt("PREF_KEY_APP_UNLOCK_SUCCESS_COUNT", 0));
        AppLockRoute.typePin(lock.findViewById(R.id.pin_keyboard_normal_view), "2580");
        assertEquals(1, work.getInt("PREF_KEY_APP_UNLOCK_SUCCESS_COUNT", 0));

        // Notes is not locked; Bank is.
        assertNull(AppLockRoute.bringToFront(app, AppLockRoute.NOTES));
        started = AppLockRoute.bringToFront(app, AppLockRoute.BANK);
        lock = Robolectric.buildActivity(LockAppActivity.class, started).setup().get();
        assertEquals("Bank", ((TextView) lock.findViewById(R.id.title_app_name)).getText().toString());
        AppLockRoute.typePin(lock.findViewById(R.id.pin_keyboard_normal_view), "2580");
        assertEquals(2, work.getInt("PREF_KEY_APP_UNLOCK_SUCCESS_COUNT", 0));
    }
}
