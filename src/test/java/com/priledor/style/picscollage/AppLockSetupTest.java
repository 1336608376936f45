package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The guide sets a PIN typed twice as the lock password and moves on to the next page. */
@RunWith(RobolectricTestRunner.class)
public class AppLockSetupTest {

    static void typePin(ViewGroup keyboard, String pin) {
        for (char c : pin.toCharArray()) {
            int d = c - '0';
            int row = d == 0 ? 3 : (d - 1) / 3;
            int column = d == 0 ? 1 : (d - 1) % 3;
            ((TableRow) keyboard.getChildAt(row)).getChildAt(column).performClick();
        }
    }

    @Test
    public void aPinTypedTwiceBecomesTheLockPassword() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        GuidePasswordSetActivity activity = Robolectric.buildActivity(GuidePasswordSetActivity.class,
                new Intent(app, GuidePasswordSetActivity.class)).setup().get();
        activity.findViewById(R.id.guide_password_set_option_text).performClick(); // pattern -> PIN
        ViewGroup keyboard = activity.findViewById(R.id.guide_password_set_pin_unlock_view);

        typePin(keyboard, "2580");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        typePin(keyboard, "2580");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("2580", AppLockProvider.getUnlockPin());
        assertEquals(102, AppLockProvider.getLockStyle());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EntranceActivityA.class.getName(), next.getComponent().getClassName());
        // The app lock home opens under its title (its hint overlay stays hidden until shown).
        EntranceActivityA home = Robolectric.buildActivity(EntranceActivityA.class, next).setup().get();
        assertEquals(home.getString(R.string.app_lock_home_toolbar_title), home.getSupportActionBar().getTitle());
    }

    @Test
    public void twoWrongConfirmationsStartTheGuideOver() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        GuidePasswordSetActivity activity = Robolectric.buildActivity(GuidePasswordSetActivity.class,
                new Intent(app, GuidePasswordSetActivity.class)).setup().get();
        activity.findViewById(R.id.guide_password_set_option_text).performClick();
        ViewGroup keyboard = activity.findViewById(R.id.guide_password_set_pin_unlock_view);

        for (String pin : new String[]{"1111", "2222", "2222", "3333", "3333"}) {
            typePin(keyboard, pin);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        assertEquals("3333", AppLockProvider.getUnlockPin());
    }
}
