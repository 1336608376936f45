/*
 * Posts a promotion notification that opens OrganizerGuideActivity, but only when recommendations
 * are enabled and OrganizerPermission reports that the organizer is not yet supported. A remote
 * boolean from AutopilotFacade, read with the topic and flag key of the held NotificationData,
 * chooses between a big-picture style and a custom RemoteViews layout. Both layouts share one
 * PendingIntent. After posting, the receiver logs view events and records in SettingsStore that
 * the push was shown.
 */
package com.priledor.style.picscollage;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class NotificationOrganizerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if (!RecommendHelper.isRecommendEnabled()) {
            return;
        }

        // Once the organizer is supported the guide has nothing to offer, so no notification is
        // posted.
        if (OrganizerPermission.isSupported()) {
            return;
        }

        NotificationManager nm = (NotificationManager) AppContext.getContext().getSystemService(Context
                .NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }

        // The "push" extra marks where the guide was opened from. NEW_TASK is needed because a
        // receiver has no activity task, and CLEAR_TOP with SINGLE_TOP brings an existing guide
        // forward instead of stacking a new one.
        Intent showIntent = new Intent(AppContext.getContext(), OrganizerGuideActivity.class);
        showIntent.putExtra("INTENT_EXTRA_ENTRANCE", "push");
        showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent
                .FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, with
        // its extras refreshed.
        PendingIntent pendingIntent = PendingIntent.getActivity(AppContext.getContext(), 0, showIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        Resources resources = AppContext.getContext().getResources();

        // The channel id is applied only from API 26, where channels exist.
        String id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "organizer_notification_channel_id" : "";

        // Notification builder with small icon and content intent
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getContext())
                .setSmallIcon(AppResources3.DrawableIds.notification_organizer_small_icon);
        builder.setContentIntent(pendingIntent);
        // Auto-cancel removes the notification when it is tapped, and setWhen(0L) sets its
        // timestamp to 0.
        builder = builder.setAutoCancel(true).setWhen(0L);

        NotificationDataHolder.NotificationData data = NotificationDataHolder.getInstance().data;
        boolean bigPictureEnable;
        // Without held data the flag cannot be looked up, so the custom layout is used.
        if (data == null) {
            bigPictureEnable = false;
        } else {
            bigPictureEnable = AutopilotFacade.getBooleanVariation(data.getTopicId(), data.getFeatureFlagKey(), false);
        }

        if (bigPictureEnable) {
            NotificationCompat.Builder titledBuilder = builder.setContentTitle(resources.getString(AppResources3.StringRes
                    .notification_organizer_promote_title_test_2))
                    .setContentText(resources.getString(AppResources3.StringRes
                            .notification_organizer_promote_content))
                    .setLargeIcon(BitmapFactory.decodeResource(resources, AppResources3.DrawableIds.ic_launcher));

            // Big picture style showing the promoted image
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(BitmapFactory.decodeResource(resources, AppResources3.DrawableRes
                    .ic_organizer_push_large));
            titledBuilder.setStyle(bigPictureStyle);
        } else {
            // The custom layout shows a tinted shield icon, the promotion title and a button that
            // fires the same PendingIntent as tapping the notification.
            RemoteViews remoteViews = new RemoteViews(AppContext.getContext().getPackageName(),
                    AppResources3.LayoutRes.notification_organizer_recommend_layout);
            remoteViews.setImageViewBitmap(AppResources3.ViewIds.icon,
                    DisplayUtils2.createTintedBitmap(AppContext.getContext(), AppResources3.DrawableRes
                            .ic_notification_center_shield, DisplayUtils2.getDefaultColor(AppContext.getContext()),
                            DisplayUtils2.getDefaultColor(AppContext.getContext())));
            remoteViews.setTextViewText(AppResources3.ViewIds.desc_head, AppContext.getContext().getString
                    (AppResources3.StringRes.notification_organizer_promote_title_test_2));
            remoteViews.setTextViewText(AppResources3.ViewIds.clean_button, AppContext.getContext().getString
                    (AppResources3.StringRes.notification_organizer_promote_button));
            remoteViews.setOnClickPendingIntent(AppResources3.ViewIds.clean_button, pendingIntent);
            builder.setContent(remoteViews);
        }

        builder.setDefaults(-1).setPriority(NotificationCompat.PRIORITY_HIGH);

        // From API 26 a notification must name a channel, so a high-importance channel with this
        // id is created before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(id);
            NotificationChannel promoteChannel = new NotificationChannel(id,
                    "organizer_notification_channel_name", NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(promoteChannel);
        }

        try {
            // Cancelling the fixed id first removes any earlier copy before the new one is posted
            // under the same id.
            nm.cancel(103913);
            nm.notify(103913, builder.build());

            // Events are logged only when posting did not throw; any failure in this block is
            // swallowed.
            EventTracker.logEvent("noti_push_view");
            EventTracker.logEvent("noti_guide_show", "Entrance", "push");

            if (data != null) {
                AutopilotFacade.getBooleanVariation(data.getTopicId(), data.getFeatureFlagKey(), false);
                EventTracker.logTopicEvent(data.getTopicId(), data.getPushShownEvent());
                EventTracker.logTopicEvent(data.getTopicId(), data.getGuideShownEvent());
            }
        } catch (Exception ignore) {
        }

        NotificationDataHolder.getInstance();
        // Written even when posting failed, because it sits outside the try.
        SettingsStore.getInstance().putBoolean("hasOrganizerRecommendPushShowed", true);
    }

}
