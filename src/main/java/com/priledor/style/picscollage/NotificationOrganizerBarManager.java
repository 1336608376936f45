/*
 * Keeps an ongoing status-bar notification in sync with the store of blocked notifications. The
 * lazily created singleton checks for EMUI via getprop and then registers three observers: the
 * enabled setting, the language preference, and the notifications table. Each observer funnels
 * into updateNotificationOrganizerBar. That method checks permission on the caller's thread, then
 * on TaskExecutor's executor either cancels the bar when nothing is blocked or rebuilds it. It can
 * add a custom heads-up view, which is posted under the bar id plus one and replaced by the plain
 * bar three seconds later. isBarShowing and handler are also used directly by
 * HighlightBarRunnable, NormalBarRunnable and NotificationOrganizerProvider.
 */
package com.priledor.style.picscollage;

import android.support.v4.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows, updates and cancels the ongoing notification organizer bar that lists
 * blocked notifications.
 */
public final class NotificationOrganizerBarManager {

    /**
     * Log tag shared with the runnables and the provider.
     */
    static final String TAG = "NOTIFICATION_ORGANIZER_BAR_MGR";

    /**
     * Id of the plain bar. The heads-up variant uses this value plus one, and PendingIntent uses
     * it as its request code. NotificationOrganizerProvider cancels with the literal 17061, so
     * both must stay equal.
     */
    static final int NOTIFICATION_ORGANIZER_BAR_ID = 17061;

    /**
     * Six image slots, filled in the order of NotificationProvider's blocked package list.
     */
    static final int[] notificationIcons = {AppResources.IdRes.recentest_notification_icon_0,
            AppResources.IdRes.recentest_notification_icon_1,
            AppResources.IdRes.recentest_notification_icon_2,
            AppResources.IdRes.recentest_notification_icon_3,
            AppResources.IdRes.recentest_notification_icon_4,
            AppResources.IdRes.recentest_notification_icon_5};

    /**
     * Cached copy of NotificationProvider.isEnabled(), refreshed by the settings observer and read
     * by the notifications observer.
     */
    private boolean notificationEnabled;
    /**
     * True after a bar is posted and false after a cancel. The language observer redraws only
     * while it is true.
     */
    boolean isBarShowing;
    /**
     * When true, custom heads-up views are never built.
     */
    private boolean isEmui;

    /**
     * Main-looper handler. It runs the two handler-bound observers' callbacks and every delayed
     * re-render.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: the instance is created on the first getInstance() call, and class
     * initialization guarantees it is created once.
     */
    static final class InstanceHolder {
        private final static NotificationOrganizerBarManager instance = new NotificationOrganizerBarManager();
    }

    public static NotificationOrganizerBarManager getInstance() {
        return InstanceHolder.instance;
    }

    private NotificationOrganizerBarManager() {
        String emuiVersion = null;
        BufferedReader bufferedReader = null;
        try {
            // Any failure, a missing property, or empty output leaves emuiVersion null or empty,
            // which yields isEmui false.
            Process process = Runtime.getRuntime().exec("getprop ro.build.version.emui");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()),
                    1024);
            emuiVersion = bufferedReader.readLine();
            bufferedReader.close();
        } catch (Exception e) {
            Logger.error(TAG, "Unable to read prop ro.build.version.emui, exception msg = " + e
                    .getMessage());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Any non-empty getprop output counts as EMUI.
        isEmui = !TextUtils.isEmpty(emuiVersion);
        notificationEnabled = NotificationProvider.isEnabled();
        // Observes the enabled setting; callbacks arrive on the main looper because the handler is
        // passed.
        AppContext.getContext().getContentResolver().registerContentObserver(NotificationProvider
                .getSettingsUri(AppContext.getContext()), true, new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                notificationEnabled = NotificationProvider.isEnabled();
                // On disable, all stored notifications are deleted before the update in the same
                // executor task, so the update runs after the deletion has finished.
                if (!notificationEnabled) {
                    TaskExecutor.getInstance().executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            AppContext.getContext().getContentResolver().delete(NotificationProvider.getNotificationsUri(AppContext.getContext()),
                                    null, null);
                            updateNotificationOrganizerBar(false);
                        }
                    });
                } else {
                    updateNotificationOrganizerBar(false);
                }
            }
        });
        // Passes no handler. A language change redraws the bar only when one is showing, so a
        // cancelled bar is not brought back.
        SettingsStore.registerObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                if (!isBarShowing) {
                    return;
                }

                updateNotificationOrganizerBar(false);
            }
        }, "optimizer_setting_language", "PREF_KEY_LANGUAGE_LOCALE");
        // Store changes while enabled allow a heads-up (true). While disabled, the showing bar is
        // cancelled directly without touching the executor.
        AppContext.getContext().getContentResolver().registerContentObserver(NotificationProvider.getNotificationsUri(AppContext.getContext()), true,
                new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        if (notificationEnabled) {
                            updateNotificationOrganizerBar(true);
                        } else {
                            if (isBarShowing) {
                                NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService
                                        (Context.NOTIFICATION_SERVICE);
                                if (notificationManager != null) {
                                    notificationManager.cancel(NOTIFICATION_ORGANIZER_BAR_ID);
                                    isBarShowing = false;
                                    Logger.debug(TAG, "updateNotificationOrganizerBar(), cancel " +
                                            "notification organizer bar");
                                }
                            }
                        }
                    }
                });
        // Initial sync so the bar matches the current state as soon as the singleton exists.
        updateNotificationOrganizerBar(false);
    }

    /**
     * @param isCustomHeadsUp Whether bar has custom heads up.
     */
    final void updateNotificationOrganizerBar(final boolean isCustomHeadsUp) {
        Logger.debug(TAG, "updateNotificationOrganizerBar(), isCustomHeadsUp = " + isCustomHeadsUp);

        // Without organizer support, the bar is cancelled synchronously on the caller's thread and
        // no executor work is queued.
        if (!OrganizerPermission.isSupported()) {
            NotificationManager notificationManager = (NotificationManager) AppContext.getContext
                    ().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(NOTIFICATION_ORGANIZER_BAR_ID);
                isBarShowing = false;
                Logger.debug(TAG, "updateNotificationOrganizerBar(), cancel notification organizer bar");
            }
            return;
        }

        // Everything from the provider reads to notify runs on the executor.
        TaskExecutor.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                int blockedCount = NotificationProvider.getBlockedCount();

                final List<String> blockedPackageLists = NotificationProvider.getBlockedPackageList();

                // Nothing blocked means the bar is cancelled and no heads-up is considered,
                // regardless of isCustomHeadsUp.
                if (blockedCount <= 0) {
                    NotificationManager notificationManager = (NotificationManager)
                            AppContext.getContext
                                    ().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(NOTIFICATION_ORGANIZER_BAR_ID);
                        isBarShowing = false;
                        Logger.debug(TAG, "updateNotificationOrganizerBar(), cancel " +
                                "notification organizer bar");
                    }
                    return;
                }

                RemoteViews headsUp = null;
                // Heads-up requires Lollipop or later, a non-EMUI device, a caller that asked for
                // it, and the organizer enabled. The blockedCount check is already guaranteed by
                // the return above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isEmui && isCustomHeadsUp && blockedCount > 0 && NotificationProvider.isOrganizerEnabled()) {
                    String firstBlockedNotificationPackageName = "";
                    int countFirstBlockedNotificationPkg = 0;

                    // Counts how many entries share the package of the first entry returned by
                    // getNotificationInfos(false); an empty list leaves the count at 0.
                    List<NotificationInfo> notificationInfoList = NotificationProvider
                            .getNotificationInfos(false);
                    if (!notificationInfoList.isEmpty()) {
                        NotificationInfo firstBlockedInfo = notificationInfoList.get(0);
                        firstBlockedNotificationPackageName = firstBlockedInfo.packageName;

                        for (NotificationInfo info : notificationInfoList) {
                            if (TextUtils.equals(firstBlockedNotificationPackageName, info
                                    .packageName)) {
                                countFirstBlockedNotificationPkg++;
                            }
                        }
                    }

                    // Config value with a default of 5 controls how often the popup repeats for
                    // one app.
                    int pushCount = ConfigManager.getInt(5, new String[]{"Application", "Modules",
                            "NotificationOrganizer", "CleanPushPopUpEveryPushCount"});
                    SessionManager.SessionData sessionData = SessionManager.getInstance().session;
                    // Needs a session whose variation is true. The per-app count must be 1 or a
                    // non-zero multiple of pushCount: with pushCount 5 the popup shows at counts
                    // 1, 5, 10, 15…; with pushCount 0 it shows only at 1.
                    if (sessionData != null && AutopilotFacade.getBooleanVariation(sessionData
                            .getKey(), sessionData.getValue(), false) &&
                            (countFirstBlockedNotificationPkg == 1 || (pushCount != 0 &&
                                    countFirstBlockedNotificationPkg % pushCount == 0))) {

                        headsUp = new RemoteViews(AppContext.getContext().getPackageName(),
                                AppResources.LayoutRes.layout_notification_blocked_push);

                        Drawable appIcon = AppIcons.getAppIcon
                                (firstBlockedNotificationPackageName);
                        // If the app has no icon, the image view receives a null bitmap.
                        Bitmap bitmap = null;

                        if (appIcon != null) {
                            bitmap = DensityUtil.toBitmap(appIcon);
                        }

                        headsUp.setImageViewBitmap(AppResources.IdRes.protect_image, bitmap);

                        // Format arguments are the count as a string and the app name, in that
                        // order.
                        String notificationBlockedBrief = AppContext.getContext().getResources()
                                .getQuantityString(AppResources.PluralRes
                                                .notification_one_app_blocked,
                                        countFirstBlockedNotificationPkg,
                                        String.format(Locale.ENGLISH, "%d",
                                                countFirstBlockedNotificationPkg),
                                        AppInfoManager.AppInfoProvider.getInstance().getAppName
                                                (firstBlockedNotificationPackageName));

                        SpannableString spanableInfo = new SpannableString
                                (notificationBlockedBrief);
                        // The unformatted quantity string locates the "%1$s" placeholder, and the
                        // span length is the count's digit count. For example, a placeholder at 0
                        // with a count of 12 spans 0–2. The offset carries over only when no other
                        // placeholder precedes "%1$s".
                        String originString = AppContext.getContext().getResources()
                                .getQuantityString(AppResources.PluralRes
                                        .notification_one_app_blocked, countFirstBlockedNotificationPkg);

                        int startIndex = originString.indexOf("%1$s");
                        int endIndex = startIndex + String.format(Locale
                                .ENGLISH, "%d", countFirstBlockedNotificationPkg).length();

                        // Skips the span when the placeholder is absent (index -1) or when it
                        // would reach the end of the text.
                        if (startIndex >= 0 && endIndex > startIndex && endIndex < notificationBlockedBrief.length()) {
                            spanableInfo.setSpan(new ForegroundColorSpan(0xfff44336), startIndex,
                                    endIndex,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        headsUp.setTextViewText(AppResources.IdRes
                                .block_notifications_empty_textview, spanableInfo);

                        // Both events are logged each time a heads-up view is built, even if
                        // posting it fails later.
                        EventTracker.logEvent("noti_clean_push_popup");
                        EventTracker.logTopicEvent(
                                sessionData.getKey(),
                                sessionData.getTrackId());
                    }
                }

                // Same plain-bar construction as the runnables, except that no background is set
                // here.
                RemoteViews remoteViews = new RemoteViews(AppContext.getContext().getPackageName(),
                        AppResources.LayoutRes.layout_notification_bar);

                Bitmap bitmap = DensityUtil.toBitmap
                        (AppContext.getContext(), AppResources.DrawableRes.ic_notification_bar_block_icon_blue);
                remoteViews.setImageViewBitmap(AppResources.IdRes.protect_image, bitmap);

                remoteViews.setViewVisibility(AppResources.IdRes.block_notifications_not_empty_layout, blockedCount > 0 ? View.VISIBLE : View
                        .GONE);
                remoteViews.setTextViewText(AppResources.IdRes.block_notifications_empty_textview,
                        AppContext.getContext().getString(AppResources.StringRes
                                .block_notification_list_empty));
                remoteViews.setViewVisibility(AppResources.IdRes.block_notifications_empty_textview, blockedCount > 0 ? View.GONE : View.VISIBLE);

                remoteViews.setViewVisibility(AppResources.IdRes.notification_button, View
                        .VISIBLE);
                remoteViews.setViewVisibility(AppResources.IdRes.notification_icon_red_dot, blockedCount > 0 ? View.VISIBLE : View.GONE);
                String remove = AppContext.getContext().getString(blockedCount > 0 ?
                        AppResources.StringRes.remove_lower_case_text :
                        AppResources.StringRes.notification_bar_enter);
                String targetLanguage = SettingsStore.createWithName(AppContext.getContext(),
                        "optimizer_setting_language")
                        .getStringOrDefault(
                                "PREF_KEY_LANGUAGE_LOCALE", "");
                String localLanguage = TextUtils.isEmpty(targetLanguage) ?
                        Locale.getDefault().getLanguage() : targetLanguage;

                if (TextUtils.equals(localLanguage, "en")) {
                    remove = remove.toUpperCase(Locale.ENGLISH);
                }

                remoteViews.setTextViewText(AppResources.IdRes.notification_button, remove);

                if (blockedCount > 0) {
                    remoteViews.setTextViewText(AppResources.IdRes.notification_icon_red_dot,
                            blockedCount < 100 ?
                                    ' ' + String.format(Locale.ENGLISH, "%d",
                                            blockedCount) + ' ' : " 99+ ");

                    remoteViews.setTextViewText(AppResources.IdRes.block_title_text, AppContext
                            .getContext().getResources().getQuantityString(AppResources
                                    .PluralRes.notification_organizer_bar_blocked_description, blockedCount, blockedCount));

                    for (int resId : notificationIcons) {
                        remoteViews.setViewVisibility(resId, View.GONE);
                    }

                    List<Drawable> drawables = new ArrayList<>();

                    for (int i = 0; i < blockedPackageLists.size() && i < notificationIcons
                            .length; ++i) {
                        Drawable appIcon = AppIcons.getAppIcon(blockedPackageLists.get(i));
                        if (appIcon != null) {
                            drawables.add(appIcon);
                        }
                    }
                    for (int i = 0; i < drawables.size(); ++i) {
                        remoteViews.setViewVisibility(notificationIcons[i], View.VISIBLE);
                        remoteViews.setImageViewBitmap(notificationIcons[i], DensityUtil
                                .toBitmap(drawables.get(i)));
                    }

                    if (blockedPackageLists.size() > notificationIcons.length && drawables.size() ==
                            notificationIcons.length) {
                        remoteViews.setImageViewBitmap(notificationIcons[notificationIcons.length -
                                        1], DensityUtil.toBitmap(AppContext.getContext(),
                                AppResources.DrawableRes.ic_more_horiz_black));
                    }
                    drawables.clear();
                }

                try {
                    Notification notification = buildNotification(remoteViews, headsUp);
                    if (notification != null) {
                        NotificationManager notificationManager = (NotificationManager)
                                AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {

                            try {
                                // A heads-up cancels the plain bar and posts under id+1; a plain
                                // update cancels id+1 and posts under the id. Either way only one
                                // of the two ids stays active. Cancel failures are ignored so that
                                // notify still runs.
                                if (headsUp != null) {
                                    notificationManager.cancel(NOTIFICATION_ORGANIZER_BAR_ID);

                                } else {
                                    notificationManager.cancel(NOTIFICATION_ORGANIZER_BAR_ID + 1);
                                }
                            } catch (Exception ignored) {
                            }
                            notificationManager.notify(headsUp != null ? NOTIFICATION_ORGANIZER_BAR_ID + 1 :
                                    NOTIFICATION_ORGANIZER_BAR_ID, notification);
                            isBarShowing = true;
                            Logger.debug(TAG, "updateNotificationOrganizerBar(), notify notification" +
                                    " organizer bar");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Scheduled whenever a heads-up view was built, even if posting threw. After 3000
                // ms, an update with false restores the plain bar under the main id and removes
                // id+1.
                if (headsUp != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateNotificationOrganizerBar(false);
                        }
                    }, 3000);
                }
            }
        });
    }

    /**
     * Shared by all bar paths. Tapping opens NotificationBlockedActivity with the organizer-detail
     * extras; the notification is ongoing and has when set to 0. A non-null headsUp replaces the
     * bar content and gets its own channel on Android O and later.
     */
    static Notification buildNotification(RemoteViews remoteViews, RemoteViews headsUp) {
        Intent clickIntent = new Intent(AppContext.getContext(), NotificationBlockedActivity.class);
        clickIntent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_NOTIFICATION_ORGANIZER_DETAIL");
        clickIntent.putExtra("EXTRA_KEY_JUMP_TO_ORGANIZER_DETAIL_ORIGIN_NAME", "Toggle");
        clickIntent.putExtra("EXTRA_KEY_JUMP_TO_ORGANIZER_DETAIL_IS_FROM_NOTIFICATION_BAR", true);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Using the bar id as the request code with FLAG_UPDATE_CURRENT reuses one PendingIntent
        // and refreshes its extras on every build.
        PendingIntent pendingIntent = PendingIntent.getActivity(AppContext.getContext(),
                NOTIFICATION_ORGANIZER_BAR_ID, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext
                .getContext());
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        builder.setSmallIcon(AppResources.MipmapRes.notification_organizer_small_icon)
                .setContent(remoteViews).setWhen(0);

        if (headsUp != null) {
            // Overwrites the content set just above, so a heads-up notification carries only the
            // heads-up layout.
            builder.setContent(headsUp).setColor(0xFFFFFFFF);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                builder.setPriority(Notification.PRIORITY_MAX);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(TAG, "builder.setPriority(NotificationCompat.PRIORITY_MAX) " +
                        "EXCEPTION");
            }
        }
        // Heads-up and plain bars use separate channels with high and default importance. The
        // channel is created on every build; for an id that already exists, the system keeps that
        // channel's existing importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = headsUp != null ? "organizer_bar_channel_id_hu" : "organizer_bar_channel_id";
            String channelName = headsUp != null ? "organizer_bar_channel_name_hu" : "organizer_bar_channel_name";
            int importance = headsUp != null ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT;
            builder.setChannelId(channelId);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        return builder.build();
    }
}
