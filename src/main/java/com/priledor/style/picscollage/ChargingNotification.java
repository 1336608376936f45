/*
 * Builds one custom-layout notification whose body and enable button both fire a broadcast to
 * AcChargingReceiver. It re-posts that notification whenever the event bus reports a charging
 * state change. refreshNotification sets the title from getStatusText, which maps the
 * BatteryMonitor charging state to a string resource. It posts under a fixed id and records a show
 * in PushStats when posting succeeds.
 */
package com.priledor.style.picscollage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

public final class ChargingNotification {
    private Notification notification;
    public NotificationManager notificationManager =
            (NotificationManager) AppContext.get().getSystemService(Context.NOTIFICATION_SERVICE);
    private RemoteViews remoteViews;
    /**
     * Registered in the constructor under the charging-state event name; every such event re-runs
     * refreshNotification.
     */
    private Receiver updateListener = new Receiver() {
        @Override
        public final void onReceive(String eventName, Broadcast broadcast) {
            Logger.error("notifaction update received");
            ChargingNotification.this.refreshNotification();
        }
    };

    public ChargingNotification() {
        Intent intent = new Intent(AppContext.get(), AcChargingReceiver.class);
        intent.setAction("com.quatatro.charging.ac");
        // One PendingIntent, with request code 1000, serves the root view, the enable button and
        // the content intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AppContext.get(), 1000, intent, 0);
        this.remoteViews = new RemoteViews(AppContext.get().getPackageName(),
                R.layout.charging_module_notification_charging);
        this.remoteViews.setOnClickPendingIntent(R.id.root_view, pendingIntent);
        this.remoteViews.setOnClickPendingIntent(R.id.tv_enable, pendingIntent);
        int priority;
        // PRIORITY_MAX is used from Jelly Bean on; older levels get the raw value 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            priority = NotificationCompat.PRIORITY_MAX;
        } else {
            priority = 16;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.get());
        builder.setOngoing(false);
        NotificationCompat.Builder iconBuilder = builder.setSmallIcon(R.mipmap.charging_module_notify_charging_small_icon);
        iconBuilder.setPriority(priority);
        NotificationCompat.Builder contentBuilder = iconBuilder.setContent(this.remoteViews);
        contentBuilder.setContentIntent(pendingIntent);
        // Built once; later refreshes change the text on remoteViews and post this same
        // Notification object again.
        this.notification = contentBuilder.setColor(Color.WHITE).
                setWhen(0L).
                build();
        EventBus.register("com.tormerio.chargingscreen.SYSTEM_BATTERY_CHARGING_STATE_CHANGED",
                this.updateListener);
    }

    public final void refreshNotification() {
        // Nothing is posted while ChargingAlertManager wants its alert shown, or on API level 19
        // exactly.
        if (!ChargingAlertManager.instance.shouldShowAlert() && Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            String statusText = getStatusText();
            // An empty status text posts nothing.
            if (!TextUtils.isEmpty(statusText)) {
                this.remoteViews.setTextViewText(R.id.txt_title, statusText);
                this.remoteViews.setTextViewText(R.id.txt_left_time_indicator,
                        AppContext.get().getResources().getString(R.string.enable_charging_detail));
                try {
                    // The same id 19349 is used each time, so a refresh replaces the earlier
                    // notification instead of adding one. Show stats are recorded only if notify
                    // does not throw.
                    this.notificationManager.notify(19349, this.notification);
                    PushStats.recordShow();
                    PushStats.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getStatusText() {
        Context context = AppContext.get();
        BatteryMonitor.ChargingState state = BatteryMonitor.getInstance().getChargingState();
        // Any state the switch does not list returns this empty string, which refreshNotification
        // treats as nothing to show.
        String resultStr = "";
        switch (state) {
            case STATE_DISCHARGING:
                resultStr = context.getResources().getString(R.string.charging_module_charging_state_unknown);
                break;
            case STATE_CHARGING_CONTINUOUS:
            case STATE_CHARGING_TRICKLE:
            case STATE_CHARGING_SPEED:
                resultStr = context.getResources().getString(R.string.charger_connected_title_disabled);
                break;
            case STATE_CHARGING_FULL:
                resultStr = context.getResources().getString(R.string.charging_module_charging_state_finish);
                break;
        }
        return resultStr;
    }
}
