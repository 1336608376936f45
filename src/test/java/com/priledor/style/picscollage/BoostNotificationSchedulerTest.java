package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The boost notification's alarm: the configured hours after install, then daily, none when off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class BoostNotificationSchedulerTest {

    @Test
    public void firstAfterConfiguredHoursThenADayAfterTheLastAndNoneWhenSwitchedOff() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppContext.getContext().getSystemService(Context.ALARM_SERVICE));
        SettingsStore store = SettingsStore.getInstance();
        BoostNotificationManager.getInstance().hoursProvider = () -> 5;
        FeatureStateManager.getInstance().setState("BoostNotification", "DefaultEnable", true);
        store.remove("pref_last_time_noti_sent");
        long installed = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1);
        PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).edit().putLong("first_installation_time", installed).commit();

        BoostNotificationScheduler.schedule();
        assertEquals(installed + TimeUnit.HOURS.toMillis(5), alarms.getNextScheduledAlarm().getTriggerAtMs());

        long lastSent = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2);
        store.putLong("pref_last_time_noti_sent", lastSent);
        BoostNotificationScheduler.schedule();
        assertEquals(lastSent + TimeUnit.DAYS.toMillis(1), alarms.getNextScheduledAlarm().getTriggerAtMs());

        FeatureStateManager.getInstance().setState("BoostNotification", "DefaultEnable", false);
        BoostNotificationScheduler.schedule();
        assertNull(alarms.getNextScheduledAlarm());
    }
}
