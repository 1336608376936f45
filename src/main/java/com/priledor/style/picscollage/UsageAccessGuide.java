package com.priledor.style.picscollage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.view.FlashButton;

public class UsageAccessGuide {

    private static volatile UsageAccessGuide instance;

    public static UsageAccessGuide getInstance() {
        if (instance == null) {
            synchronized (UsageAccessGuide.class) {
                if (instance == null) instance = new UsageAccessGuide();
            }
        }

        return instance;
    }

    private UsageAccessGuide() {
    }

    /**
     * Public so callers can post 10086 with a Runnable to poll usage access every 2000 ms, and
     * 10087 to stop the poll.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 10086:
                    Runnable runnable = (Runnable) msg.obj;
                    // Runs the runnable once and stops rescheduling as soon as usage access is
                    // granted.
                    if (AccessibilityUtils.isUsageAccessGranted()) {
                        runnable.run();
                        return;
                    }
                    Message message = Message.obtain();
                    message.what = 10086;
                    message.obj = runnable;
                    sendMessageDelayed(message, 2000L);
                    return;
                case 10087:
                    // Falls into default, which does nothing.
                    removeMessages(10086);
                default:
            }
        }
    };

    /**
     * Opens usage-access settings, then shows the hint tip. A failed launch is logged and the tip
     * is still shown.
     */
    public static void openUsageSettings(Activity activity) {
        String description = AppContext.getContext().getString(R.string.permission_hint_tip_usage_access_text, AppContext.getContext().getString(R.string.app_name));

        if (activity instanceof Activity) {
            try {
                // CLEAR_TOP with SINGLE_TOP brings an existing settings screen to the front
                // instead of stacking a new one.
                activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            } catch (SecurityException | ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // NEW_TASK is added for starts from outside an activity.
                activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            } catch (SecurityException | ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        PermissionTipManager.getInstance().show(AppContext.getContext(), description, 1001);
    }

    public final void showEnforceDialog(final BaseActivity2 activity, final Runnable afterClick) {
        // Without usage-access support the dialog is not shown and afterClick never runs.
        if (!AccessibilityUtils.isUsageAccessSupported()) {
            return;
        }

        View dialogView = View.inflate(AppContext.getContext(), R.layout.dialog_enforce_usage_access, null);
        final Dialog dialog = new AlertDialog.Builder(activity).setView(dialogView).create();
        final FlashButton flashButton = (FlashButton) dialogView.findViewById(R.id.dialog_fragment_enforce_usage_access_enable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flashButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            flashButton.setTypeface(Typeface.SANS_SERIF);
        }
        flashButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // afterClick runs right after the settings launch, not after the permission is
                // granted.
                dialog.dismiss();
                openUsageSettings(activity);
                if (afterClick != null) {
                    afterClick.run();
                }
            }
        });
        // The flash effect repeats five times.
        flashButton.setRepeatCount(5);
        flashButton.startFlash();

        // Title and body wording differ when the permission had been granted before and was lost.
        boolean hasExist = AppLockProvider.isHaveBeenGivenUsageAccessPermission();
        TextView titleText = (TextView) dialogView.findViewById(R.id.dialog_fragment_enforce_usage_access_title);
        titleText.setText(activity.getResources().getString(
                hasExist ? R.string.dialog_fragment_enforce_permission_after_lose_title :
                        R.string.dialog_fragment_enforce_permission_title));
        TextView bodyText = (TextView) dialogView.findViewById(R.id.dialog_fragment_enforce_usage_access_body);
        bodyText.setText(activity.getResources().getString(
                hasExist ? R.string.dialog_fragment_enforce_permission_after_lose_body :
                        R.string.dialog_fragment_enforce_permission_body, AppContext.getContext().getResources().getString(R.string.app_name)));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Finishes the activity on Back but returns false, so the dialog still
                        // handles the key itself.
                        activity.finish();
                    default:
                        return false;
                }
            }
        });
        // Only the button or Back closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        activity.showDialog(dialog);
    }
}
