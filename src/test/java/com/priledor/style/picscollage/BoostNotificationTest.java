package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.bridazo.test.module.memoryboost.normalboost.NormalBoostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.TimeUnit;

/**
 * The boost notification for a user who had it on in an earlier version: the system fires the
 * scheduler's alarm, the notification tells how full the memory is and its tap opens the memory
 * boost. Switched off in More settings, the next alarm posts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoostNotificationTest.SentBefore.class)
public class BoostNotificationTest {

    /** What the earlier version saved: when it last sent the notification, and the user's switch. */
    public static class SentBefore extends TestMainApplication {
        @Override
        public void onCreate() {
            SettingsStore.getInstance(this).putLong("pref_last_time_noti_sent", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25));
            SettingsStore.getInstance(this).putBoolean(getString(R.string.boost_notification_key), true);
            super.onCreate();
        }
    }

    /** The system fires the boost notification's alarm. */
    private static void fireAlarm(ShadowAlarmManager alarms) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && BoostNotificationScheduler.ACTION_BOOST_NOTIFICATION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no boost notification alarm");
    }

    @Test
    public void theAlarmPostsItItsTapOpensTheBoostAndSwitchedOffNoneComes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        fireAlarm(alarms);
        Notification boost = shadowOf(notifications).getNotification(BoostNotificationReceiver.NOTIFICATION_ID);
        assertTrue(boost.extras.getString(Notification.EXTRA_TITLE).startsWith("Memory is "));
        boost.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NormalBoostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Activity settings = MoreSettingsTest.openSettings();
        MoreSettingsTest.tap(settings, settings.getString(R.string.auy));
        MoreSettingsTest.tap(settings, settings.getString(R.string.j4));
        notifications.cancelAll();
        fireAlarm(alarms);
        assertNull(shadowOf(notifications).getNotification(BoostNotificationReceiver.NOTIFICATION_ID));
    }
}
