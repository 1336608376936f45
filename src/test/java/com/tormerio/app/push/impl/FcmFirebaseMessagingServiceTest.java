package com.tormerio.app.push.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.NotificationManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class FcmFirebaseMessagingServiceTest {

    @Test
    public void pushAlertBecomesANotificationThatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(app, "com.priledor.style.picscollage.MainActivity");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);

        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("GCMType", "alert")
                .putExtra("google.message_id", "0:1")
                .putExtra("gcm.notification.title", "New stickers")
                .putExtra("gcm.notification.body", "Try the new sticker pack");
        Robolectric.buildService(FcmFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New stickers", shadowOf(notification).getContentTitle().toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(launcher, opened.getComponent());
        assertEquals("Try the new sticker pack", opened.getStringExtra("Body"));
    }

    @Test
    public void plainPushMessageIsPostedByTheNotificationManager() {
        NotificationManager2.getInstance().register(null, null, null);
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("google.message_id", "0:2")
                .putExtra("Title", "Your daily fortune")
                .putExtra("Body", "Aries: a lucky day")
                .putExtra("ActionType", "Zodiac");
        Robolectric.buildService(FcmFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your daily fortune", shadowOf(notification).getContentTitle().toString());
        assertEquals("Aries: a lucky day", shadowOf(notification).getContentText().toString());
    }
}
