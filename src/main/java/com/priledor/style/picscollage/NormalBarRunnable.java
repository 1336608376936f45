/*
 * Redraws the organizer bar with its normal white background and posts it under the shared bar id,
 * following the same layout steps as the highlight pass. The work runs on TaskExecutor's executor
 * and reads the blocked count and package list from NotificationProvider. Unlike
 * updateNotificationOrganizerBar, it posts the bar even when nothing is blocked, showing the
 * empty-list message. In that empty case it schedules a full update one minute later on the
 * manager's handler. That update cancels the bar if the count is still zero.
 */
package com.priledor.style.picscollage;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

final class NormalBarRunnable implements Runnable {
    /**
     * Supplies the handler for the delayed update and the isBarShowing flag set after posting.
     */
    final NotificationOrganizerBarManager manager;

    NormalBarRunnable(NotificationOrganizerBarManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Hops to the executor so provider reads and bitmap work stay off the main-looper thread
        // that runs this as a follow-up.
        TaskExecutor.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                // The count decides visibility, texts and the delayed cancel; the list is used
                // only for icons.
                int blockedCount = NotificationProvider.getBlockedCount();
                final List<String> blockedPackageLists = NotificationProvider.getBlockedPackageList();
                RemoteViews remoteViews = new RemoteViews(AppContext.getContext().getPackageName(), AppResources.LayoutRes.layout_notification_bar);

                Bitmap bitmap = DensityUtil.toBitmap
                        (AppContext.getContext(), AppResources.DrawableRes.ic_notification_bar_block_icon_blue);
                remoteViews.setImageViewBitmap(AppResources.IdRes.protect_image, bitmap);

                // With a count of 0 the bar is still built and shown, displaying only the
                // empty-list text.
                remoteViews.setViewVisibility(AppResources.IdRes.block_notifications_not_empty_layout, blockedCount > 0 ? View.VISIBLE : View
                        .GONE);
                remoteViews.setTextViewText(AppResources.IdRes.block_notifications_empty_textview,
                        AppContext.getContext().getString(AppResources.StringRes
                                .block_notification_list_empty));
                remoteViews.setViewVisibility(AppResources.IdRes.block_notifications_empty_textview, blockedCount > 0 ? View.GONE : View.VISIBLE);

                remoteViews.setViewVisibility(AppResources.IdRes.notification_button, View
                        .VISIBLE);
                remoteViews.setViewVisibility(AppResources.IdRes.notification_icon_red_dot, blockedCount > 0 ? View.VISIBLE : View.GONE);
                // Button label is the remove text when something is blocked and the enter text
                // when the list is empty.
                String remove = AppContext.getContext().getString(blockedCount > 0 ?
                        AppResources.StringRes.remove_lower_case_text :
                        AppResources.StringRes.notification_bar_enter);

                // Language comes from the stored locale preference, or the device default when
                // that is empty. Only English uppercases, using Locale.ENGLISH.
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
                    // Badge text is the count padded with spaces below 100 (42 becomes " 42 ") and
                    // " 99+ " from 100 upward.
                    remoteViews.setTextViewText(AppResources.IdRes.notification_icon_red_dot,

                            blockedCount < 100 ?
                                    ' ' + String.format(Locale.ENGLISH, "%d",
                                            blockedCount) + ' ' : " 99+ ");
                    remoteViews.setTextViewText(AppResources.IdRes.block_title_text, AppContext
                            .getContext().getResources().getQuantityString(AppResources
                                    .PluralRes.notification_organizer_bar_blocked_description, blockedCount, blockedCount));

                    // Reset every icon slot so that icons left over from an earlier pass do not
                    // stay visible.
                    for (int resId : NotificationOrganizerBarManager.notificationIcons) {
                        remoteViews.setViewVisibility(resId, View.GONE);
                    }

                    List<Drawable> drawables = new ArrayList<>();
                    // At most six lookups. Packages without an icon are dropped, so later icons
                    // shift left.
                    for (int i = 0; i < blockedPackageLists.size() && i < NotificationOrganizerBarManager.notificationIcons.length; ++i) {
                        Drawable appIcon = AppIcons.getAppIcon(blockedPackageLists.get(i));
                        if (appIcon != null) {
                            drawables.add(appIcon);
                        }
                    }
                    for (int i = 0; i < drawables.size(); ++i) {
                        remoteViews.setViewVisibility(NotificationOrganizerBarManager.notificationIcons[i], View.VISIBLE);
                        remoteViews.setImageViewBitmap(NotificationOrganizerBarManager.notificationIcons[i], DensityUtil
                                .toBitmap(drawables.get(i)));
                    }

                    // The "more" drawable overwrites slot 5 only when the list exceeds six and all
                    // six icons were found.
                    if (blockedPackageLists.size() > NotificationOrganizerBarManager.notificationIcons.length && drawables.size() == NotificationOrganizerBarManager.notificationIcons.length) {
                        remoteViews.setImageViewBitmap(NotificationOrganizerBarManager.notificationIcons[NotificationOrganizerBarManager.notificationIcons.length-
                                        1], DensityUtil.toBitmap(AppContext.getContext(),
                                AppResources.DrawableRes.ic_more_horiz_black));
                    }
                    drawables.clear();
                }

                // The white selector drawable replaces the highlight color that
                // HighlightBarRunnable set 500 ms earlier.
                remoteViews.setInt(AppResources.IdRes.notification_bar_background, "setBackgroundResource", AppResources
                        .DrawableRes.selector_notification_bar_white);

                try {
                    Notification notification = NotificationOrganizerBarManager.buildNotification(remoteViews, null);
                    NotificationManager notificationManager = (NotificationManager) AppContext
                            .getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notification != null && notificationManager != null) {
                        notificationManager.notify(NotificationOrganizerBarManager
                                .NOTIFICATION_ORGANIZER_BAR_ID, notification);
                        // Stays unchanged when the notification or the system service is null.
                        manager.isBarShowing = true;
                    }

                    Logger.debug(NotificationOrganizerBarManager.TAG, "displayHighlightNotificationOrganizerBar(), " +
                            "normalNotificationBarRunnable");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty bar is left on screen for 60,000 ms. Then a full update runs, which
                // cancels the bar at a count of zero or redraws it if items have arrived.
                if (blockedCount <= 0) {
                    manager.handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            manager.updateNotificationOrganizerBar(false);
                        }
                    }, 60000);
                }
            }
        });
    }

}
