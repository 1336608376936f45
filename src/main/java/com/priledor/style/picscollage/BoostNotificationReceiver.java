package com.priledor.style.picscollage;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * The boost notification: BoostNotificationScheduler's alarm posts it (while the user has it
 * switched on) with how full the memory is, records when it was sent and sets the next alarm;
 * a tap on it opens the memory boost. BoostNotificationManager's listeners hear both.
 */
public class BoostNotificationReceiver extends BroadcastReceiver {
    static final String ACTION_CLICK = "com.priledor.style.picscollage.BOOST_NOTIFICATION_CLICK";
    static final int NOTIFICATION_ID = 803018;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_CLICK.equals(intent.getAction())) {
            for (BoostNotificationManager.Listener listener : BoostNotificationManager.getInstance().listeners) {
                listener.onClicked();
            }
            BoostLauncher.launchMemoryBoost(context, "BoostNotification");
            return;
        }
        if (!BoostNotificationScheduler.ACTION_BOOST_NOTIFICATION.equals(intent.getAction())
                || !FeatureStateManager.getInstance().isEnabled("BoostNotification")) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("boost", context.getString(R.string.memory_boost), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent click = new Intent(ACTION_CLICK).setPackage(context.getPackageName());
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, "boost")
                .setSmallIcon(AppResources.DrawableRes.ic_notification)
                .setContentTitle(context.getString(R.string.boost_notification_title, NotificationToggleLauncher.getMemoryUsagePercent()))
                .setContentText(context.getString(R.string.boost_notification_text))
                .setContentIntent(PendingIntent.getBroadcast(context, 1003, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build());
        SettingsStore.getInstance().putLong("pref_last_time_noti_sent", System.currentTimeMillis());
        for (BoostNotificationManager.Listener listener : BoostNotificationManager.getInstance().listeners) {
            listener.onShown();
        }
        BoostNotificationScheduler.schedule();
    }
}
