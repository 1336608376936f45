package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock settings choose when an unlocked app locks again, and show the stored choice when reopened. */
@RunWith(RobolectricTestRunner.class)
public class AppLockSettingsTest {

    @Test
    public void theRelockChoiceIsStoredAndShownAgain() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        Intent intent = new Intent(app, AppLockSettingActivity.class);
        AppLockSettingActivity settings = Robolectric.buildActivity(AppLockSettingActivity.class, intent).setup().get();

        settings.findViewById(R.id.app_lock_setting_re_lock_after_app_closed).performClick();
        assertEquals(2, AppLockProvider.getRelockType());
        settings.findViewById(R.id.app_lock_setting_re_lock_after_screen_off).performClick();
        assertEquals(1, AppLockProvider.getRelockType());

        AppLockSettingActivity reopened = Robolectric.buildActivity(AppLockSettingActivity.class, intent).setup().get();
        assertTrue(((CompoundButton) reopened.findViewById(R.id.app_lock_setting_screen_off_radio_button)).isChecked());
        assertFalse(((CompoundButton) reopened.findViewById(R.id.app_lock_setting_app_closed_radio_button)).isChecked());
    }
}
