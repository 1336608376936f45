package com.priledor.style.picscollage;

import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationProvider extends ContentProvider {

    private static volatile boolean paused;

    public static Uri getBaseUri(Context context) {
        return OrganizerDataProvider.getBaseUri(context);
    }

    public static Uri getContentUri(Context context) {
        return OrganizerDataProvider.getNotificationsUri(context);
    }

    public static Uri getNotificationsUri(Context context) {
        return OrganizerDataProvider.getNotificationsUri(context);
    }

    public static Uri getUnblockedUri(Context context) {
        return OrganizerDataProvider.getUnblockedUri(context);
    }

    public static Uri getToastTimeUri(Context context) {
        return OrganizerDataProvider.getToastTimeUri(context);
    }

    public static Uri getSettingsUri(Context context) {
        return OrganizerDataProvider.getSettingsUri(context);
    }

    public static boolean isEnabled() {
        return OrganizerState.isOrganizerEnabled();
    }

    public static boolean isOrganizerEnabled() {
        return OrganizerState.isOrganizerEnabled();
    }

    /** Shows the organizer bar for the notifications already blocked. */
    public static void initialize() {
        NotificationOrganizerProvider.requestUpdate();
    }

    /** The blocked list screen pauses the organizer while it is in the background. */
    public static void setPaused(boolean isPaused) {
        paused = isPaused;
    }

    /** Drops the pending activation once the guide is closed. */
    public static void reset() {
        OrganizerState.clearPending();
    }

    /** The blocked notifications, newest first when newestFirst is set. */
    public static List<NotificationInfo> queryNotifications(boolean newestFirst) {
        List<NotificationInfo> infos = OrganizerDataProvider.queryNotifications(AppContext.getContext());
        if (!newestFirst) {
            java.util.Collections.reverse(infos);
        }
        return infos;
    }

    public static List<NotificationInfo> getNotificationInfos(boolean newestFirst) {
        return queryNotifications(newestFirst);
    }

    public static int getBlockedCount() {
        return OrganizerDataProvider.queryNotifications(AppContext.getContext()).size();
    }

    /** The apps with blocked notifications, most recent first, each once. */
    public static List<String> getBlockedPackageList() {
        List<String> packages = new ArrayList<>();
        for (NotificationInfo info : OrganizerDataProvider.queryNotifications(AppContext.getContext())) {
            if (!packages.contains(info.packageName)) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();

        if (NotificationMonitor.getInstance() == null) {
            return result;
        }

        switch (method) {
            case "METHOD_GET_NOTIFICATIONS":
                List<StatusBarNotification> unblockedNotifications = getUnblockedNotifications();
                if (unblockedNotifications.size() > 0) {
                    result.putParcelableArrayList("EXTRA_KEY_NOTIFICATIONS", (ArrayList<StatusBarNotification>) unblockedNotifications);
                }
                break;
            case "METHOD_GET_NOTIFICATION_COUNT":
                unblockedNotifications = getUnblockedNotifications();
                if (unblockedNotifications.size() > 0) {
                    result.putInt("EXTRA_KEY_NOTIFICATIONS", unblockedNotifications.size());
                }
                break;
            case "METHOD_REMOVE_NOTIFICATIONS":
                StatusBarNotification sbn = extras.getParcelable("EXTRA_KEY_STATUS_BAR_NOTIFICATION");
                if (sbn != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(sbn.getKey())) {
                        NotificationMonitor.getInstance().cancelNotification(sbn.getKey());
                    } else if (sbn.getPackageName() != null && sbn.getTag() != null) {
                        NotificationMonitor.getInstance().cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                    }
                }
                break;
            case "METHOD_REMOVE_ALL_NOTIFICATIONS":
                List<StatusBarNotification> unblock = getUnblockedNotifications();
                if (unblock.size() > 0) {
                    for (StatusBarNotification item : unblock) {
                        if (NotificationMonitor.getInstance() != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                NotificationMonitor.getInstance().cancelNotification(item.getKey());
                            } else {
                                NotificationMonitor.getInstance().cancelNotification(item.getPackageName(), item.getTag(), item.getId());
                            }
                        }
                    }
                }
                break;
        }

        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    private static List<StatusBarNotification> getUnblockedNotifications() {
        List<StatusBarNotification> notifications = new ArrayList<>();
        Bundle result = Reply.call(OrganizerState.getUri(AppContext.get()), "METHOD_GET_UNBLOCKED_APP_LIST", null);
        if (result == null) {
            return notifications;
        }

        List<String> unblockedAppPackageNames = result.getStringArrayList("EXTRA_APP_PACKAGE_NAME_LIST");
        if (unblockedAppPackageNames == null || unblockedAppPackageNames.isEmpty()) {
            return notifications;
        }

        if (NotificationMonitor.getInstance() != null) {
            StatusBarNotification[] activeNotifications = null;
            try {
                activeNotifications = NotificationMonitor.getInstance().getActiveNotifications();
            } catch (SecurityException | NullPointerException ignored) {}

            if (activeNotifications != null && activeNotifications.length > 0) {
                for (StatusBarNotification sbn : activeNotifications) {
                    if (!unblockedAppPackageNames.contains(sbn.getPackageName())) {
                        continue;
                    }

                    if (!PackageUtils2.isLaunchable(sbn.getPackageName()) || !sbn.isClearable()) {
                        continue;
                    }

                    if (AppContext.get().getPackageName().equals(sbn.getPackageName())) {
                        continue;
                    }

                    boolean allowed;
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // API 18 has no notification extras, so title and text are extracted separately
                        String[] parts = OrganizerPermission.extractTitleAndText(sbn.getNotification());
                        allowed = !TextUtils.isEmpty(parts[0]) && !TextUtils.isEmpty(parts[1]);
                    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        allowed = isAllowed(sbn.getNotification());
                    } else {
                        allowed = false;
                    }
                    if (allowed) {
                        notifications.add(sbn);
                    }
                }
            }
        }

        return notifications;
    }

    // A notification qualifies only when it has both a title and some body text
    private static boolean isAllowed(Notification notification) {
        Bundle extras = notification.extras;

        String title = null;
        CharSequence titleSeq = extras.getCharSequence(Notification.EXTRA_TITLE_BIG);
        if (TextUtils.isEmpty(titleSeq)) {
            titleSeq = extras.getCharSequence(Notification.EXTRA_TITLE);
            if (!TextUtils.isEmpty(titleSeq)) {
                title = titleSeq.toString();
            }
        } else {
            title = titleSeq.toString();
        }

        String body = null;
        CharSequence bodySeq = extras.getCharSequence(Notification.EXTRA_TEXT);
        if (!TextUtils.isEmpty(bodySeq)) {
            body = bodySeq.toString();
        } else {
            bodySeq = extras.getCharSequence(Notification.EXTRA_TEXT_LINES);
            if (!TextUtils.isEmpty(bodySeq)) {
                body = bodySeq.toString();
            } else {
                bodySeq = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
                if (!TextUtils.isEmpty(bodySeq)) {
                    body = bodySeq.toString();
                }
            }
        }

        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(body);
    }
}
