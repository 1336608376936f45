/*
 * Acts as a NotificationMonitor filter that removes and records notifications from apps not on the
 * unblocked list. The constructor registers the filter, loads that list through Reply.call, and
 * keeps it fresh with a ContentObserver. It also deletes stored records older than
 * DateHelper.getLastWeekEndMillis() on a low-priority thread. accept() skips work while the
 * organizer is disabled, for unblocked packages, and for notifications with neither title nor
 * text. Otherwise it cancels the notification, may show a rate-limited toast, inserts a record on
 * a new thread, and returns true.
 */
package com.priledor.style.picscollage;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Filters posted notifications: cancels those from apps that are not unblocked
 * and records them.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class OrganizerNotificationListener implements NotificationMonitor.NotificationFilter {
    /**
     * Reloads the unblocked list on each change and swaps in a new list instead of editing the old
     * one; no handler is given.
     */
    private ContentObserver observer = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Bundle bundle = Reply.call(NotificationProvider.getBaseUri(AppContext.getContext()),
                    "METHOD_GET_UNBLOCKED_APP_LIST",
                    null);
            if (bundle != null) {
                // Replacing the volatile reference means accept() sees either the whole old list
                // or the whole new list.
                unblockedPackages = new CopyOnWriteArrayList<>(bundle.getStringArrayList("EXTRA_APP_PACKAGE_NAME_LIST"));
            }
        }
    };

    public static volatile OrganizerNotificationListener instance;

    /**
     * Copy-on-write, so accept() can call contains while the constructor or observer updates the
     * list.
     */
    volatile List<String> unblockedPackages = new CopyOnWriteArrayList<>();

    public OrganizerNotificationListener() {
        // Below API 18 nothing is registered, and the list stays empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        // Touching the singleton registers the bar manager's observers before any notification is
        // filtered.
        NotificationOrganizerBarManager.getInstance();
        NotificationMonitor.addListener(this);
        Bundle bundle = Reply.call(NotificationProvider.getBaseUri(AppContext.getContext()),
                "METHOD_GET_UNBLOCKED_APP_LIST", null);
        if (bundle != null) {
            // The constructor fills the list in place, while the observer replaces it.
            unblockedPackages.clear();
            unblockedPackages.addAll(bundle.getStringArrayList("EXTRA_APP_PACKAGE_NAME_LIST"));
        }
        AppContext.getContext().getContentResolver().registerContentObserver(NotificationProvider.getUnblockedUri(AppContext.getContext()), true,
                observer);
        // Prunes records posted before the end of last week; an IllegalArgumentException from the
        // provider is swallowed.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppContext.getContext().getContentResolver().delete(NotificationProvider.getNotificationsUri
                                    (AppContext.getContext()), "post_time<?",
                            new String[]{String.valueOf(
                                    DateHelper.getLastWeekEndMillis())});
                } catch (IllegalArgumentException e) {
                    //ignore
                }
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();

        if (NotificationProvider.isEnabled()) {
            NotificationProvider.initialize();
        }
    }

    @Override
    public final boolean accept(StatusBarNotification sbn) {
        // The checks run from cheapest to most expensive, and any check that fails returns false
        // before the notification is cancelled or stored.
        if (!NotificationProvider.isEnabled()) {
            return false;
        }
        if (unblockedPackages.contains(sbn.getPackageName())) {
            return false;
        }

        final NotificationInfo info = NotificationMonitor.parseNotification(sbn);

        // A notification with neither title nor text is left alone.
        if (TextUtils.isEmpty(info.title) && TextUtils.isEmpty(info.text)) {
            return false;
        }

        // Lollipop and later cancel by key when one exists; otherwise the package, tag and id
        // triple is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(info.key)) {
            NotificationMonitor.getInstance().cancelNotification(info.key);
        } else {
            NotificationMonitor.getInstance().cancelNotification(info.packageName, info.tag,
                    info.id);
        }

        Bundle bundle = Reply.call(NotificationProvider.getToastTimeUri(AppContext.getContext
                ()), "METHOD_GET_LAST_MAKING_TOAST_TIME", null);
        if (bundle != null) {
            // A null bundle or a stored time of -1 skips both the toast and the timestamp update,
            // so toasts start only after some time has been stored.
            long lastTime = bundle.getLong("EXTRA_KEY_TIME_MILLIS", -1);
            if (lastTime != -1) {
                long currentTimeMillis = System.currentTimeMillis();
                int toastGapSecond = ConfigManager.getInt(10, new String[]{"Application", "Modules",
                        "NotificationOrganizer", "ToastGap"});
                // The gap is in seconds, with a default of 10, and the elapsed time must strictly
                // exceed it. For example, 10 s requires more than 10,000 ms since the last toast.
                if (currentTimeMillis - lastTime > toastGapSecond * 1000) {
                    Bundle keyTimeMillis = new Bundle();
                    keyTimeMillis.putLong("EXTRA_KEY_TIME_MILLIS",
                            System.currentTimeMillis());
                    Reply.call(NotificationProvider.getToastTimeUri(AppContext.getContext()),
                            "METHOD_SET_LAST_MAKING_TOAST_TIME", keyTimeMillis);

                    // The toast is shown on the main looper, and nothing is shown when the app
                    // name is null.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String appName = AppInfoManager.AppInfoProvider.getInstance().getAppName(info.packageName);
                            if (appName != null) {
                                String appName2 = appName;
                                ToastUtil.showToast(AppContext.getContext().getString(AppResources
                                        .StringRes
                                        .notification_organizer_blocked_app_toast, appName2));
                            }
                        }
                    });
                }
            }
        }

        // The insert runs on its own thread, so accept() returns before the record exists.
        new Thread(new Runnable() {
            @Override
            public void run() {


                ContentValues values = new ContentValues();
                values.put("package_name", info.packageName);
                values.put("title", info.title);
                values.put("text", info.text);
                values.put("post_time", info.postTime);

                Uri result = null;
                try {
                    result = AppContext.getContext().getContentResolver().insert(NotificationProvider
                                    .getNotificationsUri(AppContext.getContext()),
                            values);
                } catch (IllegalArgumentException ignored) {
                    // ignore
                }

                if (result == null) {
                    return;
                }

                // Copies the provider's row id into info only when the returned Uri carries one
                // other than -1.
                long id = ContentUris.parseId(result);
                if (id != -1) {
                    info.rowId = id;
                }
            }
        }).start();

        return true;
    }
}
