package com.priledor.style.picscollage;

import com.tormerio.device.common.HSAppUsageInfo;

import java.util.List;

/**
 * Ends an AppUsageMonitor run. Clearing currentMonitor on success or failure lets the next
 * periodic message start a new run.
 */
final class AppUsageCallback implements AppUsageMonitor2.AppUsageCallback {
    final AppUsageMonitor owner;

    AppUsageCallback(AppUsageMonitor owner) {
        this.owner = owner;
    }

    @Override
    public final void onSucceeded(List<HSAppUsageInfo> list, long dataSize) {
        try {
            UsageDataHelper.getInstance().cleanOldRecords();
        } catch (Exception e) { /* ignored */ }
        owner.currentMonitor = null;
        DeviceUtils.triggerGc();
    }

    @Override
    public final void onFailed(int i, String s) {
        Logger.info("libDevice", "code:" + i + " msg:" + s);
        owner.currentMonitor = null;
    }
}
