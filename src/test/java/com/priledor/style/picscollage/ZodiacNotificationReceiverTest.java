package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import local.server.HoroscopeServer;
import local.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** The daily zodiac alarm that the app's start sets posts the shipped config's texts; the tap opens the sign's fortune. */
@RunWith(RobolectricTestRunner.class)
public class ZodiacNotificationReceiverTest {
    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HoroscopeServer.install(new LocalServer(LocalServer.PORT));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Fires the daily alarm as the system does; the zodiac notifications then up. */
    private List<Notification> fireDailyAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm daily = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            daily = ZodiacNotificationReceiver.class.getName().equals(fired.getComponent().getClassName()) ? alarm : daily;
        }
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        daily.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (NotificationManager2.CHANNEL_ID.equals(n.getChannelId())) {
                posted.add(n);
            }
        }
        return posted;
    }

    private static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void theNotificationNamesTheSignOnceOneIsPickedAndOpensItsFortune() throws Exception {
        List<Notification> posted = fireDailyAlarm();
        assertEquals(1, posted.size());
        assertEquals("What do the stars say today?", text(posted.get(0), Notification.EXTRA_TITLE));
        assertEquals("Pick your sign and read today's fortune", text(posted.get(0), Notification.EXTRA_TEXT));

        ZodiacResources.saveSelectedZodiac(Zodiac.ZodiacSign.LEO);
        posted = fireDailyAlarm();
        assertEquals(1, posted.size());
        assertEquals("LEO: your day", text(posted.get(0), Notification.EXTRA_TITLE));
        assertEquals("Today's fortune for LEO is here", text(posted.get(0), Notification.EXTRA_TEXT));

        posted.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent fortune = shadowOf(home).getNextStartedActivity();
        assertEquals(Zodiac.ZodiacSign.LEO.index, fortune.getIntExtra("zodiac_number", -1));
        ZodiacFortuneActivity screen = Robolectric.buildActivity(ZodiacFortuneActivity.class, fortune).setup().get();
        TextView tip = screen.findViewById(R.id.b9k);
        for (int i = 0; i < 2000 && tip.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tip.getText().length() > 0);
        assertTrue(server.requests().toString().contains("\"horo\":" + Zodiac.ZodiacSign.LEO.index));
    }

    @Test
    public void anotherBroadcastPostsNothing() {
        new ZodiacNotificationReceiver().onReceive(app, new Intent(app, ZodiacNotificationReceiver.class)
                .putExtra("EXTRA_SEND_NOTIFICATION_KEY", "SOMETHING_ELSE"));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
