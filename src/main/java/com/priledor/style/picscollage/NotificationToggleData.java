/*
 * Holds the figures behind the notification toggles and decides whether each has crossed its
 * config alarm threshold. The figures are memory usage percent, CPU temperature, junk size, the
 * battery value and a running-app count. refreshData updates them in a fixed order. Right after a
 * real clean (within an hour, during a clean session, or shortly after one ends), most refreshes
 * pin the figure just below its threshold so no alarm shows. Otherwise they read live data. Junk
 * size and app count can arrive later through scan callbacks, so they may change after refreshData
 * returns.
 */
package com.priledor.style.picscollage;

import com.tormerio.device.common.HSAppUsageInfo;
import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;
import com.bridazo.test.module.cpucooler.CpuContentProvider;
import com.bridazo.test.module.memoryboost.normalboost.NormalBoostProvider;
import com.bridazo.test.module.setting.SettingProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class NotificationToggleData {
    /**
     * Default toggle order, filled by an instance initializer of an anonymous subclass.
     * setToggleIds replaces it.
     */
    public List<Integer> toggleIds = new ArrayList<Integer>() {
        {
            add(1);
            add(2);
            add(4);
            add(0);
            add(6);
        }
    };
    /**
     * When true, refreshBatteryAlarm returns at once and batteryLevel keeps its last value.
     */
    boolean batteryRefreshDisabled;
    public boolean junkScanEnabled;
    public int boostPercent;
    public long junkSize;
    public float batteryLevel;
    int appUsageCount;
    public int cpuTemperature;
    public boolean wifiEnabled;

    public final void refreshData() {
        refreshBoostPercent();
        refreshCpuTemperature();
        refreshJunkAlarm(junkScanEnabled);
        refreshBatteryAlarm();
        refreshAppUsage();
    }

    /**
     * The recent-clean test has three parts: the last real clean was under an hour ago, a clean is
     * running in this session, or the session ended within CleanExpireTime (default 120 s).
     */
    void refreshJunkAlarm(boolean isEnablePreScanJunk) {
        // Recently cleaned: keep the value just below the alarm threshold
        if (System.currentTimeMillis() - JunkCleanPrefs.getRealCleanTime() < 3600000L
                || JunkCleanPrefs.isRealCleanInSession()
                || System.currentTimeMillis() - JunkCleanPrefs.getRealCleanInSessionEndTime() < ConfigManager.getInt(120,
                "Application", "Modules", "MemoryBoost", "CleanExpireTime") * 1000) {
            // With the default JunkAlarm of 2 this gives 19999, one below the 20000 threshold, so
            // isJunkOverThreshold returns false.
            junkSize = ConfigManager.getInt(2, "Application", "Modules", "Toggle", "JunkAlarm") * 10000 - 1;
        } else if (junkSize <= ConfigManager.getInt(2, "Application", "Modules", "Toggle", "JunkAlarm") * 10000
                && isEnablePreScanJunk) {
            // The scan result arrives through this listener, so junkSize updates asynchronously,
            // not before this method returns.
            JunkScanManager.getInstance().addListener(new JunkScanManager.ScanListener() {
                @Override
                public final void onStateChanged(JunkScanManager.ScanState scanState) {
                }

                @Override
                public final void onResultChanged(JunkCacheState junkCacheState) {
                    if (junkSize != junkCacheState.getResult().getTotalSize()) {
                        junkSize = junkCacheState.getResult().getTotalSize();
                    }
                }
            });
        }
    }

    /**
     * Uses the same one-hour, in-session and two-minute tests as refreshAppUsage, all against the
     * battery saver provider.
     */
    void refreshBatteryAlarm() {
        if (batteryRefreshDisabled) {
            return;
        }
        if (System.currentTimeMillis() - BatterySaverContentProvider.getRealCleanTime() >= 3600000L
                && !BatterySaverContentProvider.getRealCleanInCurrentSession()
                && System.currentTimeMillis() - BatterySaverContentProvider.getRealCleanSessionEndTime() >= 120000L) {
            // The monitor is registered before its temperature field is read, and that field
            // becomes batteryLevel.
            BatteryMonitor.getInstance().register();
            float value = BatteryMonitor.getInstance().temperature;
            if (batteryLevel != value) {
                batteryLevel = value;
            }
        } else {
            // The default of 35 pins the value at 34, just under the threshold checked by
            // isBatteryOverThreshold.
            batteryLevel = ConfigManager.getInt(35, "Application", "Modules", "Toggle", "BatteryAlarm") - 1;
        }
    }

    private void refreshAppUsage() {
        if (System.currentTimeMillis() - BatterySaverContentProvider.getRealCleanTime() >= 3600000L
                && !BatterySaverContentProvider.getRealCleanInCurrentSession()
                && System.currentTimeMillis() - BatterySaverContentProvider.getRealCleanSessionEndTime() >= 120000L) {
            // The filter must be set before startScan so the scan uses it. appUsageCount is set
            // when results arrive. On a scan error it keeps its previous value.
            AppUsageScanner.ScannerHolder.getInstance().setAppFilter(AppFilters.buildBatterySaverFilter(false));
            AppUsageScanner.ScannerHolder.getInstance().startScan(new AppUsageScanner.ScanListener() {
                @Override
                public void onScanResult(List<HSAppUsageInfo> appsUseTimeList) {
                    appUsageCount = appsUseTimeList.size();
                }

                @Override
                public void onScanError(int errorCode, String errorMsg) {

                }
            });
        } else {
            // 4 minus 0 to 2 gives 2 to 4.
            appUsageCount = 4
                    - new Random().nextInt(3);
        }
    }


    /**
     * Inside the session window (default 120 s after the session ends), a value at or above the
     * threshold is pushed just below it. With a threshold of 60, 60 - nextInt(3) - 1 gives 57 to
     * 59. A value of 0 or less is replaced with real usage.
     */
    void refreshBoostPercent() {
        Logger.debug("NotificationToggleData", "updateBoostPercentData, boostPercent = " + boostPercent);

        int thresholdVal = getBoostAlarmThreshold();
        long intervalInSession = System.currentTimeMillis() - NormalBoostProvider.getSessionEndTime();
        if (intervalInSession < ConfigManager.getInt(120, "Application", "Modules", "MemoryBoost", "CleanExpireTime") * 1000) {
            if (boostPercent >= thresholdVal) {
                boostPercent = thresholdVal - new Random().nextInt(3) - 1;
            } else if (boostPercent <= 0) {
                boostPercent = NotificationToggleLauncher.getMemoryUsagePercent();
            }
        } else {
            // Outside the window the real usage is applied only when it differs from the stored
            // value. If the last real clean was under an hour ago, that new value is capped below
            // the threshold in the same way.
            int realBoostPercent = NotificationToggleLauncher.getMemoryUsagePercent();
            Logger.debug("NotificationToggleData", "updateBoostPercentData, RealBoostPercent = " + realBoostPercent);
            long interval = System.currentTimeMillis() - NormalBoostProvider.getRealCleanTime();
            Logger.debug("NotificationToggleData", "boostPercent = " + boostPercent + "Boost optimizerInterval = " + interval);
            if (realBoostPercent != boostPercent) {
                boostPercent = realBoostPercent;
                if (interval < 3600000L) {
                    if (boostPercent >= thresholdVal) {
                        boostPercent = thresholdVal - new Random().nextInt(3) - 1;
                    }
                }
            }
        }
    }

    private void refreshCpuTemperature() {
        long interval = System.currentTimeMillis() - CpuContentProvider.getLastCleanedTime();
        Logger.debug("NotificationToggleData", "cpuTemperature = " + cpuTemperature + " cpuTem optimizerInterval = " + interval);
        // After a recent clean the value is pinned at CPUAlarm - 1, which is 44 with the default
        // of 45.
        if (interval < 3600000L || CpuContentProvider.hasCleanedInSession()
                || System.currentTimeMillis() - CpuContentProvider.getLastCleanedSessionEndTime() < 120000L) {
            cpuTemperature = ConfigManager.getInt(45, "Application", "Modules", "Toggle", "CPUAlarm") - 1;
        } else {
            float currentTemp = CpuTemperatureProvider.getInstance().getCpuTemperature();
            // Convert to Fahrenheit when the Celsius unit is not selected
            if (!SettingProvider.isCelsiusTemperatureUnit(AppContext.getContext())) {
                // 40 °C becomes 104 °F. The alarm check converts the threshold to the same unit.
                currentTemp = 32.0f + currentTemp * 1.8f;
            }
            // The cast truncates, so 40.7 becomes 40.
            int temp = (int) currentTemp;
            if (cpuTemperature != temp) {
                cpuTemperature = temp;
            }
        }
    }

    public final void setBoostPercent(final int percent) {
        Logger.debug("NotificationToggleData", "setBoostPercent, boostPercent = " + percent);
        boostPercent = percent;
    }

    public static int getBoostAlarmThreshold() {
        // The config holds a fraction, so the default 0.6 gives a threshold of 60.
        return (int) (ConfigManager.getFloat(0.6f, "Application", "Modules", "Toggle", "BoostAlarm") * 100f);
    }

    public static int getCpuAlarmThreshold() {

        return ConfigManager.getInt(45, "Application", "Modules", "Toggle", "CPUAlarm");
    }

    public static int getJunkAlarmThreshold() {

        // The default of 2 gives 20000, the unit junkSize is compared in.
        return ConfigManager.getInt(2, "Application", "Modules", "Toggle", "JunkAlarm") * 10000;
    }

    public static int getBatteryAlarmThreshold() {

        return ConfigManager.getInt(35, "Application", "Modules", "Toggle", "BatteryAlarm");
    }

    /**
     * Clears the list and adds the ids in the order given. Duplicates are kept, and no arguments
     * leaves the list empty.
     */
    public final void setToggleIds(final int... ids) {
        toggleIds.clear();
        for (final int toggleId : ids) {
            toggleIds.add(toggleId);
        }
    }

    public final boolean isBoostOverThreshold() {
        // Strict comparison: a usage of exactly 60 against the default threshold is not over it,
        // unlike the other checks, which use >=.
        return boostPercent > getBoostAlarmThreshold();
    }

    public final boolean isCpuOverThreshold() {
        int threshold = getCpuAlarmThreshold();
        if (!SettingProvider.isCelsiusTemperatureUnit(AppContext.getContext())) {
            // The threshold is converted to match the stored value, so 45 °C becomes 113.
            threshold = (int) (32.0f + threshold * 1.8f);
        }
        return cpuTemperature >= threshold;
    }

    public final boolean isJunkOverThreshold() {
        return junkSize >= getJunkAlarmThreshold();
    }

    public final boolean isBatteryOverThreshold() {
        return batteryLevel >= getBatteryAlarmThreshold();
    }

}
