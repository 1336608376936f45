package com.priledor.style.picscollage;

import android.content.Intent;

import com.tormerio.device.common.HSAppUsageInfo;

import java.util.List;

/**
 * Handles one query result for MobileUsageMonitor. A new instance is made per run and carries that
 * run's UsageOptions. Key strings must match MobileUsageMonitor's.
 */
final class MobileUsageCallback implements AppUsageMonitor2.AppUsageCallback {
    private static final String KEY_MOBILE_THRESHOLD_ENABLE = "MobileUsage_Threshold_Enable";
    private static final String KEY_DATA_THIEVES_PUSH_TIME = "DataThievesPushTime";

    final MobileUsageMonitor owner;

    MobileUsageCallback(MobileUsageMonitor owner, UsageDataHelper.UsageOptions usageInfo) {
        this.owner = owner;
        this.usageInfo = usageInfo;
    }

    final UsageDataHelper.UsageOptions usageInfo;

    @Override
    public final void onSucceeded(List<HSAppUsageInfo> list, long dataSize) {
        Logger.info("libDevice", "DataThieves:" + dataSize + " apps.size():" + list.size());
        // With no options, the steal and threshold checks are skipped, but cleanup below still
        // runs.
        if (usageInfo != null) {
            Logger.info("libDevice", "DataThieves,isBackground：" + usageInfo.background +
                " usageExtraInfo.isMobileOnly:" + usageInfo.mobileEnabled
                    + " isMobileDataStealEnable()：" + MobileUsageMonitor.isMobileDataStealEnable()
                    + " isMobileDataStealEnable():" + MobileUsageMonitor.isMobileDataStealEnable());
            if (MobileUsageMonitor.isMobileDataStealEnable()) {
                // The steal check runs only when the flag is on and the run was queued while in
                // background with mobile allowed.
                if (usageInfo.background && usageInfo.mobileEnabled) {
                    // Config value in KB, default 100, giving 102,400 bytes.
                    long thievesCriticalValue = ConfigManager.getValue(100, new String[] {
                        "Application", "Modules", "ThievesAndMonitor",
                        "ThievesPushCriticalValueKB"}) * 1024;
                    Logger.info("libDevice", "DataThieves." + "thievesCriticalValue:" +
                        thievesCriticalValue);
                    if (dataSize > thievesCriticalValue) {
                        Logger.info("libDevice", "DataThieves." + "dataSize > thievesCriticalValue");
                        long currTime = System.currentTimeMillis();
                        SettingsStore.createWithName(AppContext.get(), "AppUsageMonitor")
                            .putLong(KEY_DATA_THIEVES_PUSH_TIME, currTime);
                        int stealThirdAppCount = 0;
                        int stealSysAppCount = 0;
                        for (HSAppUsageInfo app : list) {
                            // Only apps with positive lastUsedTime are counted. The broadcast
                            // carries only the third-party count; analytics gets both counts.
                            if (app.lastUsedTime > 0) {
                                if (PackageUtils2.isSystemPackage(app.getPackageName())) {
                                    stealSysAppCount++;
                                } else {
                                    stealThirdAppCount++;
                                }
                            }
                        }
                        Intent intent = new Intent("com.tormerio.device.monitor.usage.MOBILE_DATA_STEAL");
                        intent.putExtra("stealSize", dataSize);
                        intent.putExtra("stealAppCount",
                            stealThirdAppCount);
                        intent.setPackage(AppContext.get().getPackageName());
                        AppContext.get().sendBroadcast(intent);
                        Logger.info("libDevice", "DataThieves."
                            + "sendBroadcast:BROADCAST_ACTION_MOBILE_DATA_STEAL,datasize:" +
                            dataSize + " stealSysAppCount:" + stealSysAppCount + " " +
                            "stealThirdAppCount:" + stealThirdAppCount);
                        Analytics3.logEventWithPairs("DataThieves", "StealDataSize",
                            String.valueOf(dataSize),
                            "DataThievesSysAppCount", String.valueOf(stealSysAppCount),
                            "DataThievesThirdAppCount", String.valueOf(stealThirdAppCount));
                    }
                }
            }
            if (SettingsStore.createWithName(AppContext.get(), "AppUsageMonitor").getBoolean
                (KEY_MOBILE_THRESHOLD_ENABLE, false)) {
                // The threshold is checked if mobile is allowed now or was allowed when the run
                // was queued.
                if (owner.isMobileOnly || usageInfo.mobileEnabled) {
                    owner.checkThreshold();
                }
            }
        }
        try {
            UsageDataHelper.getInstance().cleanOldRecords();
        } catch (Exception e) { /* ignored */ }
        // Clearing this lets the next message start a new run.
        owner.currentTask = null;
        DeviceUtils.triggerGc();
    }

    @Override
    public final void onFailed(int i, String s) {
        Logger.info("libDevice", "code:" + i + " msg:" + s);
        // A failed or cancelled run also releases the slot, so monitoring does not stall.
        owner.currentTask = null;
    }
}
