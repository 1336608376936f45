package com.priledor.style.picscollage;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

/**
 * Shows a push alert message (one that carries a GCMType) as a notification that opens the app.
 */
public final class PushAlertManager {
    private static final String CHANNEL_ID = "push_alert";

    public static void handleMessage(Bundle extras) {
        Context context = AppContext.getContext();
        String title = extras.getString("Title");
        String body = extras.getString("Body");
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        launch.putExtras(extras);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = extras.getString("google.message_id", "").hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new android.app.NotificationChannel(CHANNEL_ID, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }

    private PushAlertManager() {
    }
}
