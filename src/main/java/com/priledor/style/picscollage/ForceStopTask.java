package com.priledor.style.picscollage;

import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;

/**
 * Stops an app from its system app-details page: clicks "Force stop", then "OK" in the dialog
 * that asks. An app whose button is disabled is already stopped: nothing to do.
 */
public class ForceStopTask extends SettingTask {
    static final String FORCE_STOP_BUTTON_ID = "com.android.settings:id/force_stop_button";
    static final String DIALOG_OK_ID = "android:id/button1";

    @Override
    void openSettings(String packageName) {
        SettingLaunchpad.openAppDetails(packageName);
    }

    @Override
    void onSettingsPage(AccessibilityNodeInfo root) {
        if (step == 0) {
            AccessibilityNodeInfo button = findNode(root, FORCE_STOP_BUTTON_ID, "Force stop");
            if (button == null) {
                return;
            }
            if (!button.isEnabled()) {
                goBack();
                fail(ERROR_NOTHING_TO_DO, "already stopped:" + packageName);
            } else if (click(button)) {
                step = 1;
            }
        } else {
            AccessibilityNodeInfo ok = findNode(root, DIALOG_OK_ID, "OK", "Force stop");
            if (ok != null && click(ok)) {
                goBack();
                succeed();
            }
        }
    }
}
