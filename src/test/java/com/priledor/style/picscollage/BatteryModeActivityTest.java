package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The battery mode screen: applying a saver mode writes its settings, and going back to
 * "current" puts the user's own settings back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class BatteryModeActivityTest {

    private static void chooseAndApply(BatteryModeActivity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smartSaverAppliesItsSettingsAndCurrentRestoresTheUsersOwn() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 120000);

        BatteryModeActivity activity = Robolectric.buildActivity(BatteryModeActivity.class).setup().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.current_rb)).isChecked());

        chooseAndApply(activity, R.id.smart_saver_rl);
        assertEquals(128, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(((RadioButton) activity.findViewById(R.id.smart_saver_rb)).isChecked());

        // Going on to max saver keeps the settings saved before smart saver as the user's own.
        chooseAndApply(activity, R.id.max_saver_rl);
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));

        chooseAndApply(activity, R.id.current_rl);
        assertEquals(200, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(120000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(((RadioButton) activity.findViewById(R.id.current_rb)).isChecked());
    }
}
