package com.priledor.style.picscollage;

import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;

/**
 * One tap clear of every app's cache, with no package: opens the storage settings, clicks "Cached
 * data", then "OK" in the dialog that asks.
 */
public class SettingsAccessibilityFlow extends SettingTask {

    @Override
    void openSettings(String packageName) {
        SettingLaunchpad.openStorageSettings();
    }

    @Override
    void onSettingsPage(AccessibilityNodeInfo root) {
        if (step == 0) {
            AccessibilityNodeInfo cachedData = findNode(root, null, "Cached data");
            if (cachedData != null && click(cachedData)) {
                step = 1;
            }
        } else {
            AccessibilityNodeInfo ok = findNode(root, ForceStopTask.DIALOG_OK_ID, "OK");
            if (ok != null && click(ok)) {
                goBack();
                succeed();
            }
        }
    }
}
