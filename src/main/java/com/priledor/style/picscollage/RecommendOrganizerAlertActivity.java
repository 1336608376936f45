/*
 * Shows a dialog-style prompt to grant notification-listener access. The confirm button either
 * goes straight to NotificationBlockedActivity if access is already granted, or opens the system
 * listener settings, shows a tip and starts AlertHandler polling. When polling sees the grant, it
 * restarts this activity with a success extra. CLEAR_TOP and SINGLE_TOP deliver that intent to the
 * existing instance, whose onNewIntent reports activation. onResume covers a grant noticed on
 * return, and onDestroy undoes the app-lock exemption and any pending polls.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tormerio.keyboardutils.view.FlashFrameLayout;

import java.lang.ref.WeakReference;

public class RecommendOrganizerAlertActivity extends SessionTrackingActivity {

    /**
     * AlertHandler keeps only a weak reference, so delayed messages queued here do not keep a
     * finished activity alive.
     */
    private Handler handler = new AlertHandler(this);

    /**
     * Records that startIgnoreLockOnApp was called, so onDestroy calls stopIgnoreLockOnApp only in
     * that case, and only once.
     */
    private boolean settingsOpened;

    @Override
    public void onResume() {
        super.onResume();
        // This catches a grant made in settings when the user comes back without the poll firing.
        // OrganizerState.markPending from the confirm click is what makes the case count.
        if (AccessibilityChecker.isNotificationAccessGranted(this) && OrganizerState.isPending()) {
            OrganizerGuideActivity.onActivationSuccess(this, "alert");
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        Logger.info("RecommendOrganizerAlertActivity", "RecommendOrganizerAlertActivity onNewIntent() Start!");
        // Only AlertHandler's message 100 puts this extra on an intent.
        if (intent != null && intent.getBooleanExtra("EXTRA_IS_AUTHORIZATION_SUCCESS", false)) {
            OrganizerGuideActivity.onActivationSuccess(this, "alert");
            Logger.info("RecommendOrganizerAlertActivity", "RecommendOrganizerAlertActivity onNewIntent() Active Successfully");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not close it, so the close button and the confirm flow
        // stay the ways out.
        setFinishOnTouchOutside(false);
        EventTracker.logEvent("noti_unlock_alert_view");
        EventTracker.logEvent("noti_guide_show", "Entrance", "alert");
        final NotificationDataHolder.NotificationData data = NotificationDataHolder.getInstance().data;
        if (data != null) {
            AutopilotFacade.getBooleanVariation(data.getTopicId(), data.getFeatureFlagKey(), false);
            EventTracker.logTopicEvent(data.getTopicId(), data.getAlertShownEvent());
            EventTracker.logTopicEvent(data.getTopicId(), data.getGuideShownEvent());
        }
        setContentView(AppResources3.LayoutRes.activity_recommend_organizer);
        // The width is 85% of the screen, truncated to int; for example, 1080 px gives 918 px.
        getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        final FlashFrameLayout flash = (FlashFrameLayout) findViewById(AppResources3.ViewIds.confirm_btn_container);
        flash.setDuration(1500);
        flash.setAutoStart(true);
        flash.setRepeatMode(0);
        findViewById(AppResources3.ViewIds.confirm_btn_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marked pending before settings open, so onResume can later tell that this prompt
                // started the activation.
                OrganizerState.markPending();
                EventTracker.logEvent("noti_guide_clicked", "Entrance", "alert");
                EventTracker.logEvent("noti_unlock_alert_enable_click");
                if (data != null) {
                    EventTracker.logTopicEvent(data.getTopicId(), data.getAlertClickedEvent());
                    EventTracker.logTopicEvent(data.getTopicId(), data.getGuideClickedEvent());
                }
                if (AccessibilityChecker.isNotificationAccessGranted(RecommendOrganizerAlertActivity.this)) {
                    startActivity(new Intent(RecommendOrganizerAlertActivity.this, NotificationBlockedActivity.class));
                    finish();
                    EventLogger.logEvent("NotiOrganizer_ActivateSuccessfully", "Entrance", "alert");
                } else {
                    AppLockProvider.startIgnoreLockOnApp("com.android.settings");
                    settingsOpened = true;
                    // startActivity throws if nothing handles the settings action. The error is
                    // logged and the tip and polling still start.
                    try {
                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.info("RecommendOrganizerAlertActivity", "OrganizerGuideActivity initViews() start system setting error! e = " + e.toString());
                    }
                    OrganizerPermission.showAccessibilityTip(AppContext.getInstance());
                    // Queued messages are cleared before new ones are sent, so repeated clicks do
                    // not run two polling loops or an early stop.
                    handler.removeMessages(100);
                    handler.removeMessages(101);
                    // The first check comes after 1 s, and message 101 stops the loop after 120 s,
                    // roughly 120 checks at most.
                    handler.sendEmptyMessageDelayed(100, 1000);
                    handler.sendEmptyMessageDelayed(101, 120 * 1000);
                }
                EventLogger.logEvent("Content_Clicked", "Placement_Content", "DonePage_NotificationOrganizer");
            }
        });

        findViewById(AppResources3.ViewIds.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is returned as unhandled without reaching super.onKeyDown, where Activity begins
        // its default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (settingsOpened) {
            settingsOpened = false;
            AppLockProvider.stopIgnoreLockOnApp("com.android.settings");
        }
        // Pending checks are dropped so polling stops with the activity.
        handler.removeMessages(101);
        handler.removeMessages(100);
    }

    static final class AlertHandler extends Handler {

        private final WeakReference<RecommendOrganizerAlertActivity> activityRef;

        AlertHandler(RecommendOrganizerAlertActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        // Message 100 polls every second for notification access; message 101 stops the polling.
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // On a grant the loop is not rescheduled, so it ends here. The flags route the
                    // intent to the running instance's onNewIntent instead of stacking a new copy,
                    // and the tip is dismissed.
                    if (AccessibilityChecker.isNotificationAccessGranted(activityRef.get())) {
                        Intent intent = new Intent(activityRef.get(), RecommendOrganizerAlertActivity.class);
                        intent.putExtra("EXTRA_IS_AUTHORIZATION_SUCCESS", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activityRef.get().startActivity(intent);
                        PermissionTipManager.getInstance().dismiss();
                    } else {
                        sendEmptyMessageDelayed(100, 1000);
                    }
                    break;
                case 101:
                    // The 120-second timeout removes the next queued poll, which ends the loop
                    // without a grant.
                    removeMessages(100);
                    break;
                default:
                    break;
            }
        }
    }

}
