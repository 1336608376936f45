package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/** What the app's start schedules: the daily media check at 17:00 and the clean-photo push it may post. */
@RunWith(RobolectricTestRunner.class)
public class StartupScheduleTest {

    @Test
    public void dailyMediaCheckSuggestsTheCleanerForManyNewPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm daily = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(MediaStatsReceiver.class.getName())) {
                daily = alarm;
            }
        }
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.triggerAtTime);
        assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(daily.triggerAtTime > System.currentTimeMillis() && daily.triggerAtTime - System.currentTimeMillis() <= AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);

        // The shipped config turns the photo manager and its push on; more than 20 new photos call for it.
        CleanPhotoManager.getInstance().prefs.remove("SHOW_CLEAN_PHOTO_NOTIFICATION_TIME_LONG"); // kept for the JVM
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        for (int i = 0; i < 21; i++) {
            TestMediaStore.add(camera, "IMG_" + i + ".jpg", i % 2, System.currentTimeMillis());
        }

        daily.operation.send();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestMediaStore.waitFor(() -> shadowOf(manager).getAllNotifications().size() > 1);
        Notification push = null;
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (NotificationManager2.CHANNEL_ID.equals(n.getChannelId())) {
                push = n;
            }
        }
        assertEquals(app.getString(R.string.om), shadowOf(push).getContentTitle().toString());

        push.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric hands out the last started first: the cleaner opens over the home.
        assertEquals(PhotoManagerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
