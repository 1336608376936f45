package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The daily zodiac alarm that the app's start sets posts the sign's notification; its tap opens the sign's fortune. */
@RunWith(RobolectricTestRunner.class)
public class ZodiacDailyNotificationTest {

    /** Fires the start's daily zodiac alarm as the system does; the zodiac notification it posts. */
    private static Notification fireDailyAlarm(Application app) throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent fires = shadowOf(alarm.operation).getSavedIntent();
            if (fires.getComponent() != null && ZodiacNotificationReceiver.class.getName().equals(fires.getComponent().getClassName())) {
                alarm.operation.send();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = null;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            posted = NotificationManager2.CHANNEL_ID.equals(n.getChannelId()) ? n : posted;
        }
        return posted;
    }

    @Test
    public void theDailyNotificationNamesThePickedSignAndOpensItsFortune() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ZodiacResources.saveSelectedZodiac(Zodiac.ZodiacSign.LEO); // as the sign picker does
        Notification daily = fireDailyAlarm(app);
        assertEquals("LEO: your day", shadowOf(daily).getContentTitle().toString());
        assertEquals("Today's fortune for LEO is here", shadowOf(daily).getContentText().toString());

        daily.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent fortune = shadowOf(home).getNextStartedActivity();
        assertEquals(ZodiacFortuneActivity.class.getName(), fortune.getComponent().getClassName());
        assertEquals(Zodiac.ZodiacSign.LEO.index, fortune.getIntExtra("zodiac_number", -1));
    }
}
