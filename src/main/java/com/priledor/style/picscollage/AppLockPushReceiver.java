/*
 * Handles any non-null broadcast by posting one recommendation notification with a custom layout
 * whose Detail button and body both open the app-protection guide screen as a push entrance. The
 * checks run first and leave without side effects. Once past them, the receiver builds a
 * PendingIntent, the RemoteViews content and a high-priority builder, and registers a notification
 * channel on Android O and later. It then replaces any earlier notification with the same id and
 * logs view and guide-show events, including topic events when promotion info is present. The
 * "shown" preference is written after the try block, so it is set even when posting throws.
 */
package com.priledor.style.picscollage;

import android.support.v4.app.NotificationCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * Posts the app-lock recommendation notification, but only when a recommendation is due and the
 * app lock has not been set up yet.
 */
public class AppLockPushReceiver extends BroadcastReceiver {

    public AppLockPushReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent ends handling before any check or notification work.
        if (intent == null) {
            return;
        }

        if (!AppLockRecommendHelper.isRecommendRuleEnabled()) {
            return;
        }

        // Once a password exists the user has already set up the lock, so nothing is posted.
        if (AppLockProvider.isPasswordAlreadySet()) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) AppContext.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the system service there is nothing to post to, so handling stops quietly.
        if (notificationManager == null) {
            return;
        }

        // The extras tell the guide screen it was opened from the push; CLEAR_TOP with SINGLE_TOP
        // reuses a running instance, and NEW_TASK is needed because the start comes from the
        // application context.
        Intent pushIntent = new Intent(AppContext.get(), GuideAppProtectedActivity.class);
        pushIntent.putExtra("EXTRA_FROM_PUSH", true);
        pushIntent.putExtra("INTENT_EXTRA_ENTRANCE", "push");
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each post.
        PendingIntent pi = PendingIntent.getActivity(AppContext.get(), 0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews notificationLayout = new RemoteViews(AppContext.get().getPackageName(), R.layout.notification_organizer_recommend_layout);
        notificationLayout.setImageViewBitmap(R.id.icon, DisplayUtils.decodeScaledBitmap(AppContext.get(), R.drawable.ic_notification_applock, DisplayUtils.getIconSize(AppContext.get()), DisplayUtils.getIconSize(AppContext.get())));
        // Quantity 10 selects the plural form, and the same 10 fills the format argument.
        notificationLayout.setTextViewText(R.id.desc_head, AppContext.get().getResources().getQuantityString(R.plurals.notification_recommend_app_protected_description, 10, 10));
        notificationLayout.setTextViewText(R.id.clean_button, AppContext.get().getString(R.string.detail));
        // The button and the whole notification (setContentIntent below) fire the same
        // PendingIntent.
        notificationLayout.setOnClickPendingIntent(R.id.clean_button, pi);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.get())
                .setSmallIcon(R.mipmap.notification_organizer_small_icon)
                .setContent(notificationLayout);
        builder.setContentIntent(pi);
        // setDefaults(-1) is DEFAULT_ALL (sound, vibration, lights); setWhen(0) gives a fixed
        // timestamp.
        NotificationCompat.Builder notificationBuilder = builder
                .setAutoCancel(true)
                .setWhen(0L)
                .setDefaults(-1);
        // 1 is PRIORITY_HIGH, which older Android versions use; from O on the channel importance
        // set below takes its place.
        notificationBuilder.setPriority(1);
        // From API 26 a notification without a channel is not shown; creating a channel whose id
        // already exists does not make a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "appLock_notification_channel_id";
            String channelName = "appLock_notification_channel_name";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            notificationBuilder.setChannelId(channelId);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Any exception here is swallowed, so a failed post skips the event logging but not the
        // preference write below.
        try {
            // Cancel then notify with the same fixed id, so at most one such notification exists
            // and a repeat post alerts again.
            notificationManager.cancel(103914);
            notificationManager.notify(103914, notificationBuilder.build());
            EventTracker.logEvent("applock_push_view");
            EventTracker.logEvent("applock_guide_show", "Entrance","push");
            AppLockManager.PromotionInfo promotionInfo = AppLockManager.getInstance().promotionInfo;
            if(promotionInfo != null) {
                AutopilotFacade.getBooleanVariation(promotionInfo.getTopic(), promotionInfo.getSwitchEvent(), false);
                EventTracker.logTopicEvent(promotionInfo.getTopic(), promotionInfo.getPushViewEvent());
                EventTracker.logTopicEvent(promotionInfo.getTopic(), promotionInfo.getGuideShowEvent());
            }
        } catch (Exception e) {
        }
        AppLockManager.getInstance();
        AppPrefs.getDefault().putBoolean("hasAppLockRecommendPushShowed", true);
    }
}
