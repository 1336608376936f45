/*
 * Relays accessibility force-stop events into BatterySaverActivity. Each event queues the next
 * package's icon with the previous package's save time. onStarted queues the null end marker with
 * the last package's time and records the session in BatterySaverContentProvider. Errors close the
 * screen through dismissDialog.
 */
package com.bridazo.test.module.batterysaver;

import com.tormerio.device.common.HSAppUsageInfo;
import com.priledor.style.picscollage.AccessibilityTaskManager;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.SafeAppRegistry;

final class ForceStopTaskListener implements AccessibilityTaskManager.TaskListener {

    final BatterySaverActivity activity;

    ForceStopTaskListener(BatterySaverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(int action, int index, String s) {
        for (HSAppUsageInfo usageInfo : SafeAppRegistry.getInstance().getUsageInfos()) {
            if (usageInfo.getPackageName().equals(s)) {
                SafeAppRegistry.getInstance().getUsageInfos().remove(usageInfo);
                break;
            }
        }
        // For action 2 and index 5, queues package 2 with saveTimes[1], the time of the package
        // just handled.
        if (action < index) {
            activity.onItemCleaned(BatterySaverActivity.cleanPackageNames.get(action), BatterySaverActivity.cleanSaveTimes.get(action - 1));
        }
    }

    @Override
    public void onStarted() {
        // With 4 packages this adds saveTimes[3], the last entry, with the end marker.
        activity.onItemCleaned(null, BatterySaverActivity.cleanSaveTimes.get(BatterySaverActivity.cleanPackageNames.size() - 1));
        BatterySaverContentProvider.setRealCleanInCurrentSession(true);
        BatterySaverContentProvider.setCleanValidInCurrentSession(true);
        BatterySaverContentProvider.setRealCleanTime(System.currentTimeMillis());
    }

    @Override
    public void onError(int i, String s) {
        Logger.error("Battery force stop clean failed i = " + i + ", s = " + s);
        activity.dismissDialog();
    }
}
