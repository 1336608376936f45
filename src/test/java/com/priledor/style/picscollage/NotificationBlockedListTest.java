package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The organizer's list shows the notifications it caught; a tap opens the app, Clean clears them all. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBlockedListTest {

    /** The list loads and clears on the app's worker threads, then posts back to the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Notification access granted, the organizer on, com.chat.app installed, and the given rows caught (the last newest). */
    private static Context prepare(String[][] rows) {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(context, NotificationMonitor.class).flattenToString());
        OrganizerState.setOrganizerEnabled(true);
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.chat.app";
        shadowOf(context.getPackageManager()).installPackage(chat);
        ComponentName main = new ComponentName("com.chat.app", "com.chat.app.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        context.getContentResolver().delete(NotificationProvider.getContentUri(context), null, null);
        // As the organizer's filter records the notifications it cancelled.
        for (int i = 0; i < rows.length; i++) {
            ContentValues values = new ContentValues();
            values.put("package_name", rows[i][0]);
            values.put("title", rows[i][1]);
            values.put("text", rows[i][2]);
            values.put("post_time", System.currentTimeMillis() + i);
            context.getContentResolver().insert(NotificationProvider.getContentUri(context), values);
        }
        return context;
    }

    private static RecyclerView listOf(NotificationBlockedActivity activity, int items) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.notification_block_recyclerview);
        await(() -> list.getAdapter().getItemCount() == items);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void caughtNotificationsAreListedOpenedAndCleared() throws Exception {
        // One from an app since removed: it is not listed.
        prepare(new String[][]{{"com.gone.app", "Sale", "50% off"}, {"com.chat.app", "Ann", "See you at 8"}});
        NotificationBlockedActivity activity = Robolectric.buildActivity(NotificationBlockedActivity.class).setup().get();
        RecyclerView list = listOf(activity, 2);
        assertEquals("Ann", ((TextView) list.getChildAt(1).findViewById(R.id.title_text_view)).getText().toString());

        list.getChildAt(1).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.chat.app", opened.getComponent().getPackageName());

        activity.findViewById(R.id.notification_btn_delete).performClick();
        await(() -> NotificationProvider.getBlockedCount() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
    }

    /** A notification the user unchecked is still unchecked when the list opens again, and Clean leaves it. */
    @Test
    public void anUncheckedNotificationStaysUncheckedAndIsNotCleaned() throws Exception {
        prepare(new String[][]{{"com.chat.app", "Ann", "See you at 8"}, {"com.chat.app", "Bob", "Lunch?"}});
        RecyclerView list = listOf(Robolectric.buildActivity(NotificationBlockedActivity.class).setup().get(), 3);
        assertEquals("Ann", ((TextView) list.getChildAt(2).findViewById(R.id.title_text_view)).getText().toString());
        list.getChildAt(2).findViewById(R.id.check_box).performClick();

        NotificationBlockedActivity again = Robolectric.buildActivity(NotificationBlockedActivity.class).setup().get();
        list = listOf(again, 3);
        assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.check_box)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.check_box)).isChecked());
        again.findViewById(R.id.notification_btn_delete).performClick();
        await(() -> NotificationProvider.getBlockedCount() == 1);
        assertEquals("Ann", NotificationProvider.queryNotifications(true).get(0).title);
    }

    /** Uninstalling an app drops its caught notifications and its unblocked mark; an update keeps them. */
    @Test
    public void anUninstalledAppLeavesTheOrganizerButAnUpdatedOneStays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getContentResolver().delete(NotificationProvider.getContentUri(context), null, null);
        Bundle chat = new Bundle();
        chat.putString("EXTRA_APP_PACKAGE_NAME", "com.chat.app");
        Reply.call(NotificationProvider.getBaseUri(context), "METHOD_ADD_APP_TO_UNBLOCK_LIST", chat);
        for (String pkg : new String[]{"com.chat.app", "com.shop.app"}) {
            ContentValues values = new ContentValues();
            values.put("package_name", pkg);
            values.put("title", "Hi");
            values.put("post_time", System.currentTimeMillis());
            context.getContentResolver().insert(NotificationProvider.getContentUri(context), values);
        }

        // Handed to the receiver as the system does: Robolectric's manifest receivers match actions only, not the package: data.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.chat.app"));
        new PackageRemovedReceiver().onReceive(context, new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
        assertEquals(2, NotificationProvider.getBlockedCount());
        new PackageRemovedReceiver().onReceive(context, removed);
        await(() -> NotificationProvider.getBlockedPackageList().equals(java.util.Collections.singletonList("com.shop.app")));
        Bundle unblocked = Reply.call(NotificationProvider.getBaseUri(context), "METHOD_GET_UNBLOCKED_APP_LIST", null);
        assertEquals(0, unblocked.getStringArrayList("EXTRA_APP_PACKAGE_NAME_LIST").size());
    }
}
