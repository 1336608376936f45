package com.tormerio.app.push.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmFirebaseMessagingServiceTest {

    @Test
    public void pushAlertBecomesANotificationThatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("GCMType", "alert")
                .putExtra("google.message_id", "0:1")
                .putExtra("gcm.notification.title", "New stickers")
                .putExtra("gcm.notification.body", "Try the new sticker pack");
        Robolectric.buildService(FcmFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = posted(manager, "New stickers");
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(launcher, opened.getComponent());
        assertEquals("Try the new sticker pack", opened.getStringExtra("Body"));
    }

    /** The one notification with that title (the app's start posts its own, such as the toolbar). */
    private static Notification posted(NotificationManager manager, String title) {
        List<Notification> found = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(shadowOf(notification).getContentTitle()))) {
                found.add(notification);
            }
        }
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** As the app's start registers the push messages with its notification manager. */
    @Test
    public void plainPushMessageIsPostedByTheNotificationManager() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("google.message_id", "0:2")
                .putExtra("Title", "Your daily fortune")
                .putExtra("Body", "Aries: a lucky day")
                .putExtra("ActionType", "Zodiac");
        Robolectric.buildService(FcmFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = posted(manager, "Your daily fortune");
        assertEquals("Aries: a lucky day", shadowOf(notification).getContentText().toString());
    }
}
