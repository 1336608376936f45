package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock's settings, from its home's menu and from a lock screen's menu behind the password, choose when an app locks again. */
@RunWith(RobolectricTestRunner.class)
public class AppLockSettingsTest {

    @Test
    public void theRelockChoiceIsMadeFromTheHomeAndFromTheLockScreenBehindThePassword() {
        Application app = RuntimeEnvironment.getApplication();
        EntranceActivityA home = AppLockRoute.setUp(app, "2580");
        shadowOf(home).clickMenuItem(R.id.menu_app_lock_settings_enter);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockSettingActivity.class.getName(), started.getComponent().getClassName());
        AppLockSettingActivity settings = Robolectric.buildActivity(AppLockSettingActivity.class, started).setup().get();
        settings.findViewById(R.id.app_lock_setting_re_lock_after_screen_off).performClick();
        assertEquals(1, AppLockProvider.getRelockType());
        settings.findViewById(R.id.app_lock_setting_re_lock_after_app_closed).performClick();
        assertEquals(2, AppLockProvider.getRelockType());
        AppLockSettingActivity reopened = Robolectric.buildActivity(AppLockSettingActivity.class, started).setup().get();
        assertTrue(((CompoundButton) reopened.findViewById(R.id.app_lock_setting_app_closed_radio_button)).isChecked());
        assertFalse(((CompoundButton) reopened.findViewById(R.id.app_lock_setting_screen_off_radio_button)).isChecked());

        // On Chat's lock screen the menu's relock row asks for the password first; a wrong one is refused.
        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class, AppLockRoute.bringToFront(app, AppLockRoute.CHAT)).setup().get();
        AppLockRoute.lockScreenMenu(lock, R.id.lock_app_item_re_lock_setting);
        View identify = lock.findViewById(R.id.identify_top_layer_view_group);
        assertEquals(View.VISIBLE, identify.getVisibility());
        AppLockRoute.typePin(identify.findViewById(R.id.pin_keyboard_normal_view), "1111");
        assertEquals(View.VISIBLE, identify.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        AppLockRoute.typePin(identify.findViewById(R.id.pin_keyboard_normal_view), "2580");
        assertEquals(View.GONE, identify.getVisibility());
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockSettingActivity.class.getName(), started.getComponent().getClassName());
        AppLockSettingActivity outside = Robolectric.buildActivity(AppLockSettingActivity.class, started).setup().get();
        assertEquals(View.GONE, outside.findViewById(R.id.app_lock_setting_reset_password_area).getVisibility());
        outside.findViewById(R.id.app_lock_setting_re_lock_after_screen_off).performClick();
        assertEquals(1, AppLockProvider.getRelockType());
    }

    @Test
    public void aLockedPatternsLineTurnedOffInTheSettingsStaysOffWhenTheyReopen() {
        Application app = RuntimeEnvironment.getApplication();
        EntranceActivityA home = AppLockRoute.setUp(app, null);
        shadowOf(home).clickMenuItem(R.id.menu_app_lock_settings_enter);
        Intent started = shadowOf(app).getNextStartedActivity();
        AppLockSettingActivity settings = Robolectric.buildActivity(AppLockSettingActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.app_lock_setting_pattern_visible_line_area).getVisibility());
        CompoundButton line = settings.findViewById(R.id.app_lock_setting_pattern_visible_line_switch);
        assertTrue(line.isChecked());
        line.performClick();
        AppLockSettingActivity reopened = Robolectric.buildActivity(AppLockSettingActivity.class, started).setup().get();
        assertFalse(((CompoundButton) reopened.findViewById(R.id.app_lock_setting_pattern_visible_line_switch)).isChecked());
    }
}
