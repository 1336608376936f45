/*
 * Shows a dialog asking whether to turn the notification toggle off. The dialog can be shown over
 * the lock screen, and the system bars are translucent where the platform supports it. "Turn off"
 * stores the toggle as closed, logs the choice to analytics and remote config, then finishes. "Not
 * now" only dismisses the dialog and finishes. Both buttons close the screen without an exit
 * animation.
 */
package com.bridazo.test.module.notificationtoggle;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.EventLogger;
import com.priledor.style.picscollage.RemoteConfig;
import com.priledor.style.picscollage.StatusBarHelper;
import com.priledor.style.picscollage.ThemedActivity;
import com.bridazo.test.module.setting.SettingProvider;

public class NotificationToggleCloseAlertActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The translucent status and navigation flags exist only from API 19, so older versions
        // keep opaque bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        StatusBarHelper.applyStatusBar(this);
        dismissDialog();
        // The view is inflated with no parent because the dialog becomes its owner through
        // setView.
        View view = LayoutInflater.from(this).inflate(AppResources3.LayoutRes.layout_notification_toggle_close_alert, null);
        view.findViewById(AppResources3.ViewIds.turn_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setting is written before the dialog and activity close, so the toggle is
                // recorded as off even though the screen goes away right after.
                SettingProvider.setNotificationToggleOpened(NotificationToggleCloseAlertActivity.this, false);
                NotificationToggleCloseAlertActivity.this.dismissDialog();
                NotificationToggleCloseAlertActivity.this.finish();
                // Called right after finish() so that the closing activity has no exit animation.
                overridePendingTransition(0, 0);
                EventLogger.logEvent("Toggle_Off");
                RemoteConfig.reportValue("Toggle", "noti_toggle_close_confirmed");
            }
        });
        view.findViewById(AppResources3.ViewIds.not_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationToggleCloseAlertActivity.this.dismissDialog();
                NotificationToggleCloseAlertActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // Because the dialog is not cancelable, touching outside it does not close it. One of the
        // two buttons has to be pressed.
        builder.setCancelable(false);
        showDialog(builder.create());
    }

    @Override
    public final int getThemeResId() {
        return AppResources3.StyleRes.notification_toggle_switch_activity;
    }

    // Back is ignored; the user has to pick one of the dialog's buttons
    @Override
    public void onBackPressed() {
    }
}
