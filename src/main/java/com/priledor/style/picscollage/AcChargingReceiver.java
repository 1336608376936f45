package com.priledor.style.picscollage;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * A tap on the charging notification ("enable" the charging screen): switches the charging screen
 * on and takes the notification away.
 */
public final class AcChargingReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || !TextUtils.equals("com.quatatro.charging.ac", intent.getAction())) {
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ChargingScreenHelper.setEnabled(true, "charging_notification");
        ChargingAlertManager.instance.registerScreenOffListener();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(19349);
        }
    }
}
