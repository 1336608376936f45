package com.tormerio.device.permanent;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.priledor.style.picscollage.DeviceResources;
import com.priledor.style.picscollage.PermanentServiceInterface;
import com.priledor.style.picscollage.PermanentUtils;

/**
 * The service that keeps the app's process alive on Android O and later: the app binds to it, and
 * keepAlive() puts it in the foreground with the app's ongoing notification (the one
 * PermanentUtils.permanentServiceCallback makes, or one with the app's name and icon).
 */
public class PermanentService extends Service {
    private static final int NOTIFICATION_ID = 20170619;
    private static final String CHANNEL_ID = "permanent_service";

    private final PermanentServiceInterface.Stub binder = new PermanentServiceInterface.Stub() {
        @Override
        public void keepAlive() {
            startForeground(NOTIFICATION_ID, buildNotification());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private Notification buildNotification() {
        if (PermanentUtils.permanentServiceCallback != null) {
            return PermanentUtils.permanentServiceCallback.createNotification(this);
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(DeviceResources.StringIds.app_name), NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(DeviceResources.DrawableIds.ic_launcher)
                .setContentTitle(getString(DeviceResources.StringIds.app_name))
                .setOngoing(true)
                .build();
    }
}
