package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceFragment;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With the organizer on, a notification an app showed is taken off the shade and kept in the organizer. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCatchTest {

    /** An app with a launcher entry, as the organizer lists apps. */
    private static void install(Context context, String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(app);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void aShownNotificationIsCancelledAndKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getContentResolver().delete(NotificationProvider.getContentUri(context), null, null);
        install(context, "com.shop.app");
        install(context, "com.chat.app");
        // Home -> settings -> More settings -> Tools -> the organizer's row -> its guide's activate button.
        Activity settings = MoreSettingsTest.openSettings();
        MoreSettingsTest.tap(settings, settings.getString(R.string.auy));
        MoreSettingsTest.tap(settings, "tools");
        Activity tools = Robolectric.buildActivity(ToolsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        PreferenceFragment panel = (PreferenceFragment) tools.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(context.getString(R.string.tools_organizer), panel.findPreference(context.getString(R.string.ajn)).getTitle().toString());
        MoreSettingsTest.tap(tools, context.getString(R.string.ajn));
        Activity guide = Robolectric.buildActivity(OrganizerGuideActivity.class, shadowOf(tools).getNextStartedActivity()).setup().get();
        guide.findViewById(R.id.notification_activate_button).performClick();

        Notification notification = new Notification();
        notification.extras = new Bundle();
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, "Sale");
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, "50% off");
        StatusBarNotification shown = new StatusBarNotification("com.shop.app", "com.shop.app", 7, "tag", 0, 0, 0,
                notification, Process.myUserHandle(), System.currentTimeMillis());
        NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
        shadowOf(monitor).addActiveNotification(shown);

        // The system connects the listener, which goes over the notifications already shown.
        monitor.onListenerConnected();
        assertEquals(0, monitor.getActiveNotifications().length);
        for (int i = 0; i < 100 && NotificationProvider.getBlockedCount() == 0; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sale", NotificationProvider.queryNotifications(true).get(0).title);
        assertEquals(1, NotificationProvider.getBlockedCount());

        // A second app's message is caught as it comes; a notification with nothing to show is left alone.
        Notification chat = new Notification();
        chat.extras = new Bundle();
        chat.extras.putCharSequence(Notification.EXTRA_TITLE, "Ann");
        chat.extras.putCharSequence(Notification.EXTRA_TEXT, "See you at 8");
        monitor.onNotificationPosted(new StatusBarNotification("com.chat.app", "com.chat.app", 3, null, 0, 0, 0,
                chat, Process.myUserHandle(), System.currentTimeMillis() + 1000));
        Notification blank = new Notification();
        blank.extras = new Bundle();
        monitor.onNotificationPosted(new StatusBarNotification("com.shop.app", "com.shop.app", 8, null, 0, 0, 0,
                blank, Process.myUserHandle(), System.currentTimeMillis() + 2000));
        for (int i = 0; i < 100 && NotificationProvider.getBlockedCount() < 2; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, NotificationProvider.getBlockedCount());
        assertEquals("Ann", NotificationProvider.queryNotifications(true).get(0).title);
    }
}
