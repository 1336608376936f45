package com.priledor.style.picscollage;

import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;

/**
 * Opens an app's system app-details page and lets the user stop it: succeeds once the page shows
 * the "Force stop" button disabled, that is once the app is stopped.
 */
public class ManualForceStopTask extends SettingTask {

    @Override
    void openSettings(String packageName) {
        SettingLaunchpad.openAppDetails(packageName);
    }

    @Override
    void onSettingsPage(AccessibilityNodeInfo root) {
        AccessibilityNodeInfo button = findNode(root, ForceStopTask.FORCE_STOP_BUTTON_ID, "Force stop");
        if (button != null && !button.isEnabled()) {
            succeed();
        }
    }
}
