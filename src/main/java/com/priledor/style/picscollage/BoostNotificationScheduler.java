package com.priledor.style.picscollage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the boost notification: the first one comes the configured hours after the first use
 * (BoostNotificationManager.hoursProvider), later ones a day after the last one sent
 * ("pref_last_time_noti_sent"). Nothing is scheduled while the user has it switched off.
 */
public final class BoostNotificationScheduler {
    public static final String ACTION_BOOST_NOTIFICATION = "com.priledor.style.picscollage.BOOST_NOTIFICATION";
    private static final String PREF_FIRST_USE_TIME = "pref_boost_notification_first_use_time";

    private BoostNotificationScheduler() {
    }

    public static void schedule() {
        Context context = AppContext.getContext();
        SettingsStore store = SettingsStore.getInstance();
        if (!store.contains(PREF_FIRST_USE_TIME)) {
            store.putLong(PREF_FIRST_USE_TIME, System.currentTimeMillis());
        }
        Intent intent = new Intent(ACTION_BOOST_NOTIFICATION);
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1002, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (!FeatureStateManager.getInstance().isEnabled("BoostNotification")) {
            alarmManager.cancel(pendingIntent);
            return;
        }
        long lastSent = store.getLong("pref_last_time_noti_sent", 0L);
        long triggerAt;
        if (lastSent == 0L) {
            BoostNotificationManager.HoursProvider hoursProvider = BoostNotificationManager.getInstance().hoursProvider;
            int hours = hoursProvider == null ? 0 : hoursProvider.getHoursFromFirstUse();
            triggerAt = store.getLong(PREF_FIRST_USE_TIME, System.currentTimeMillis()) + TimeUnit.HOURS.toMillis(hours);
        } else {
            triggerAt = lastSent + TimeUnit.DAYS.toMillis(1);
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, Math.max(triggerAt, System.currentTimeMillis()), pendingIntent);
    }
}
