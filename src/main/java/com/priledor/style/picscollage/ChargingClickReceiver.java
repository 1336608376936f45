/*
 * Handles the two charging click actions. Both log the configured push-click event when a config
 * exists. If the user is present, the manager's click handling runs at once. Otherwise a pending
 * unlock is flagged on the manager and the lock-screen dismissal activity is opened.
 */
package com.priledor.style.picscollage;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bridazo.test.module.notificationtoggle.DismissLockScreenActivity;
import com.bridazo.test.module.userpresent.UserPresentPlacementProvider;

public final class ChargingClickReceiver extends BroadcastReceiver {
    final ChargingReportManager owner;

    public ChargingClickReceiver(ChargingReportManager chargingReportManager) {
        this.owner = chargingReportManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ChargingReportManager manager;
        if (intent != null && (TextUtils.equals("charging.ACTION_CLICK", intent.getAction()) ||
                TextUtils.equals("charging.ACTION_OK_CLICK", intent.getAction()))) {
            // Only the OK action also closes system dialogs and cancels notification 103915; a
            // plain click skips both.
            if (!TextUtils.equals("charging.ACTION_CLICK", intent.getAction())) {
                AppContext.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                NotificationManager notificationManager = (NotificationManager) AppContext.get().
                        getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(103915);
                }
            }
            manager = this.owner;
            ChargeAssistantManager assistantManager = ChargeAssistantManager.getInstance();
            // With a null config, the tracking event is skipped but the click is still handled.
            if (assistantManager.config != null) {
                EventTracker.logTopicEvent(ChargeAssistantManager.getInstance().config.getCategory(),
                        ChargeAssistantManager.getInstance().config.getPushClickedEvent());
            }
            if (UserPresentPlacementProvider.isUserPresented()) {
                manager.onPushClicked();
                return;
            } else {
                // onPushClicked is not called on this path; unlockPending stays set on the manager
                // instead.
                manager.unlockPending = true;
                Intent dismissIntent = new Intent(AppContext.get(), DismissLockScreenActivity.class);
                dismissIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AppContext.get().startActivity(dismissIntent);
            }
        }
    }
}
