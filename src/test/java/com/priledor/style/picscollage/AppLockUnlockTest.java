package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A locked app that comes to the front is covered by the lock screen; only the right PIN opens it. */
@RunWith(RobolectricTestRunner.class)
public class AppLockUnlockTest {

    private static void enterPin(LockAppActivity activity, String pin) {
        android.view.ViewGroup keyboard = activity.findViewById(R.id.pin_keyboard_normal_view);
        for (char c : pin.toCharArray()) {
            int d = c - '0';
            int row = d == 0 ? 3 : (d - 1) / 3;
            int column = d == 0 ? 1 : (d - 1) % 3;
            ((TableRow) keyboard.getChildAt(row)).getChildAt(column).performClick();
        }
    }

    @Test
    public void theLockScreenRefusesAWrongPinAndLetsTheRightOneIn() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        AppLockProvider.setLockStyle(102);
        AppLockProvider.setUnlockPin("1234");
        AppLockProvider.addLockedApp("com.example.chat");
        AppLockController.getInstance().turnOnAppLock2();
        shadowOf(Looper.getMainLooper()).idle();

        AppLockConfig.getInstance().performToLockApp("Chat", "com.example.chat", Color.BLUE);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockAppActivity.class.getName(), started.getComponent().getClassName());
        LockAppActivity activity = Robolectric.buildActivity(LockAppActivity.class, started).setup().get();
        assertEquals("Chat", ((TextView) activity.findViewById(R.id.title_app_name)).getText().toString());

        // The config is a process-wide singleton: earlier tests' unlocks may be counted already.
        SettingsStore work = AppLockConfig.getInstance().prefs;
        int unlocks = work.getInt("PREF_KEY_APP_UNLOCK_SUCCESS_COUNT", 0);
        enterPin(activity, "1111");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(unlocks, work.getInt("PREF_KEY_APP_UNLOCK_SUCCESS_COUNT", 0));

        enterPin(activity, "1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(unlocks + 1, work.getInt("PREF_KEY_APP_UNLOCK_SUCCESS_COUNT", 0));
    }
}
