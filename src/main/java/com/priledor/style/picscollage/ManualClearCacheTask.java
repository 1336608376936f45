package com.priledor.style.picscollage;

import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;

/**
 * Opens an app's system app-details page and lets the user clear its cache: succeeds once the
 * page shows the "Clear cache" button disabled, that is once the cache is empty.
 */
public class ManualClearCacheTask extends SettingTask {

    @Override
    void openSettings(String packageName) {
        SettingLaunchpad.openAppDetails(packageName);
    }

    @Override
    void onSettingsPage(AccessibilityNodeInfo root) {
        AccessibilityNodeInfo button = findNode(root, ClearCacheTask.CLEAR_CACHE_BUTTON_ID, "Clear cache");
        if (button != null && !button.isEnabled()) {
            succeed();
        }
    }
}
