package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The notification organizer's store and the reading of a caught notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class NotificationOrganizerTest {

    private static StatusBarNotification posted(String pkg, Bundle extras, long time) {
        Notification notification = new Notification();
        notification.extras = extras;
        notification.flags = 0;
        return new StatusBarNotification(pkg, pkg, 7, "tag", 0, 0, 0, notification, Process.myUserHandle(), time);
    }

    private static void block(Context context, NotificationInfo info) {
        // As the organizer's filter records a notification it cancelled.
        ContentValues values = new ContentValues();
        values.put("package_name", info.packageName);
        values.put("title", info.title);
        values.put("text", info.text);
        values.put("post_time", info.postTime);
        context.getContentResolver().insert(OrganizerDataProvider.getNotificationsUri(context), values);
    }

    @Test
    public void aCaughtNotificationIsStoredAndListedNewestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle first = new Bundle();
        first.putCharSequence(Notification.EXTRA_TITLE, "Sale");
        first.putCharSequence(Notification.EXTRA_TEXT, "50% off");
        Bundle second = new Bundle();
        second.putCharSequence(Notification.EXTRA_TITLE, "Chat");
        second.putCharSequence(Notification.EXTRA_TITLE_BIG, "Chat with Ann");
        second.putCharSequence(Notification.EXTRA_SUB_TEXT, "2 new messages");

        block(context, NotificationMonitor.parseNotification(posted("com.shop.app", first, 1000L)));
        block(context, NotificationMonitor.parseNotification(posted("com.chat.app", second, 2000L)));

        List<NotificationInfo> listed = OrganizerDataProvider.queryNotifications(context);
        assertEquals(2, listed.size());
        assertEquals("com.chat.app", listed.get(0).packageName);
        assertEquals("Chat with Ann", listed.get(0).title);
        assertEquals("2 new messages", listed.get(0).text);
        assertEquals("Sale", listed.get(1).title);
        assertEquals("50% off", listed.get(1).text);

        // Clearing the week's old records leaves the newer one.
        context.getContentResolver().delete(OrganizerDataProvider.getNotificationsUri(context),
                "post_time<?", new String[]{"1500"});
        assertEquals(1, OrganizerDataProvider.queryNotifications(context).size());
    }

    @Test
    public void aNotificationWithoutTitleOrTextHasNothingToShow() {
        NotificationInfo info = NotificationMonitor.parseNotification(posted("com.shop.app", new Bundle(), 1L));
        assertEquals("", info.title);
        assertNull(info.text);
        assertEquals("tag", info.tag);
        assertEquals(7, info.id);
    }

    /** The organizer's settings screen: unchecking an app leaves its notifications alone, checking it blocks them again. */
    @Test
    public void theSettingsScreenUnblocksAndBlocksAnApp() {
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.chat.app";
        chat.activityInfo.name = "com.chat.app.Main";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "com.chat.app";
        chat.nonLocalizedLabel = "Chat";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), chat);

        NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.notification_settings_list);
        assertEquals("Chat", ((TextView) list.getChildAt(0)).getText().toString());
        assertTrue(list.isItemChecked(0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Bundle listed = Reply.call(OrganizerDataProvider.getBaseUri(context), "METHOD_GET_UNBLOCKED_APP_LIST", null);
        assertTrue(listed.getStringArrayList("EXTRA_APP_PACKAGE_NAME_LIST").contains("com.chat.app"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        listed = Reply.call(OrganizerDataProvider.getBaseUri(context), "METHOD_GET_UNBLOCKED_APP_LIST", null);
        assertEquals(0, listed.getStringArrayList("EXTRA_APP_PACKAGE_NAME_LIST").size());
    }
}
