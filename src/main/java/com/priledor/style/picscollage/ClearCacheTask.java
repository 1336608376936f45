package com.priledor.style.picscollage;

import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;

/**
 * Clears an app's cache from its system app-details page: opens "Storage", then clicks "Clear
 * cache". An app whose button is disabled has no cache: nothing to do.
 */
public class ClearCacheTask extends SettingTask {
    static final String CLEAR_CACHE_BUTTON_ID = "com.android.settings:id/clear_cache_button";

    @Override
    void openSettings(String packageName) {
        SettingLaunchpad.openAppDetails(packageName);
    }

    @Override
    void onSettingsPage(AccessibilityNodeInfo root) {
        if (step == 0) {
            AccessibilityNodeInfo storage = findNode(root, null, "Storage", "Storage & cache");
            if (storage != null && click(storage)) {
                step = 1;
            }
        } else {
            AccessibilityNodeInfo button = findNode(root, CLEAR_CACHE_BUTTON_ID, "Clear cache");
            if (button == null) {
                return;
            }
            if (!button.isEnabled()) {
                goBack();
                goBack();
                fail(ERROR_NOTHING_TO_DO, "no cache:" + packageName);
            } else if (click(button)) {
                goBack();
                goBack();
                succeed();
            }
        }
    }
}
