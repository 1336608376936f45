package com.bridazo.test.module.notificationtoggle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.bridazo.test.module.setting.SettingProvider;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AutopilotFacade;
import com.priledor.style.picscollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The alert asked before the notification toggle is closed: "Turn off" switches the toggle off,
 * "Not now" leaves it on; either closes the alert.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class NotificationToggleCloseAlertActivityTest {

    @Test
    public void turnOffSwitchesTheToggleOffAndNotNowKeepsIt() {
        Context context = RuntimeEnvironment.getApplication();
        // As the app does when it starts.
        AutopilotFacade.initialize(RuntimeEnvironment.getApplication(), "Autopilot_10002_Config_v1_20181123_202628.json");
        SettingProvider.setNotificationToggleOpened(context, true);

        NotificationToggleCloseAlertActivity keep = Robolectric.buildActivity(NotificationToggleCloseAlertActivity.class).setup().get();
        Dialog alert = ShadowDialog.getLatestDialog();
        alert.findViewById(R.id.not_now).performClick();
        assertTrue(keep.isFinishing());
        assertTrue(SettingProvider.isNotificationToggleOpened2(context));

        NotificationToggleCloseAlertActivity close = Robolectric.buildActivity(NotificationToggleCloseAlertActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.turn_off).performClick();
        assertTrue(close.isFinishing());
        assertFalse(SettingProvider.isNotificationToggleOpened2(context));
    }
}
