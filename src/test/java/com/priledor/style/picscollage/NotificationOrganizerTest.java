package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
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

    @Test
    public void appsLeftUnblockedAreKeptUntilRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle app = new Bundle();
        app.putString("EXTRA_APP_PACKAGE_NAME", "com.chat.app");
        Reply.call(OrganizerDataProvider.getBaseUri(context), "METHOD_ADD_APP_TO_UNBLOCK_LIST", app);
        Bundle listed = Reply.call(OrganizerDataProvider.getBaseUri(context), "METHOD_GET_UNBLOCKED_APP_LIST", null);
        assertTrue(listed.getStringArrayList("EXTRA_APP_PACKAGE_NAME_LIST").contains("com.chat.app"));

        Reply.call(OrganizerDataProvider.getBaseUri(context), "METHOD_REMOVE_APP_FROM_UNBLOCK_LIST", app);
        listed = Reply.call(OrganizerDataProvider.getBaseUri(context), "METHOD_GET_UNBLOCKED_APP_LIST", null);
        assertEquals(0, listed.getStringArrayList("EXTRA_APP_PACKAGE_NAME_LIST").size());
    }
}
