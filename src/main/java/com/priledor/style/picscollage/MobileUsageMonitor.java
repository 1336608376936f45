package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tormerio.device.monitor.usage.query.AppUsageProvider;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton that runs mobile-data usage queries on its own handler thread and checks a user-set
 * monthly data threshold. Its settings live in the "AppUsageMonitor" store, which
 * MobileUsageCallback and AppUsageMonitor also use, so key strings must stay in step across those
 * classes.
 */
public final class MobileUsageMonitor {
    
    private static final String PREFS_NAME = "AppUsageMonitor";
    private static final String KEY_MOBILE_DATA_THRESHOLD_BYTES = "MobileDataThresholdBytes";
    private static final String KEY_MOBILE_DATA_THRESHOLD_DATE_IN_MONTH = "MobileDataThresholdDateInMonth";
    private static final String KEY_MOBILE_DATA_THRESHOLD_START_TIME = "MobileDataThresholdStartTime";
    private static final String KEY_MOBILE_USAGE_MONITOR_ENABLE = "MobileUsage_Monitor_Enable";
    private static final String KEY_MOBILE_THRESHOLD_ENABLE = "MobileUsage_Threshold_Enable";
    private static final String KEY_MOBILE_DATA_STEAL_ENABLE = "MobileUsage_Data_Steal_Enable";
    private static final int MESSAGE_QUERY_MOBILE_USAGE = 100;
    
    /**
     * Start and stop go through compareAndSet on this flag, so repeated startMonitor or
     * stopMonitor calls do nothing.
     */
    public final AtomicBoolean isMonitoring = new AtomicBoolean(false);
    public boolean isMobileOnly = false;
    public boolean isBackground = false;
    /**
     * Only the first query after construction runs with trafficEnabled set, because handleMessage
     * clears this right after copying it.
     */
    boolean isFirstLaunch = true;
    
    private HandlerThread handlerThread;
    /**
     * Stays null if the handler thread never started, so every sender checks for null first.
     */
    public Handler handler;
            
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                Logger.info(TAG, "broadcastReceiver--------->:" + action
                                + " isMonitoring:" + isMonitoring + " isMobileOnly:" +
                                isMobileOnly);
                // Keep the old values so a query is queued only when one of the flags actually
                // changed.
                boolean origMobileOnly = isMobileOnly;
                boolean origIsBackground = isBackground;
                isBackground = DeviceUtils.isScreenOn2();
                isMobileOnly = DeviceUtils.isNetworkTypeAllowed();
                if (origMobileOnly != isMobileOnly || origIsBackground != isBackground) {
                    // A change counts only if mobile-only was true before or after it, so a switch
                    // between two non-mobile states queues nothing.
                    if (origMobileOnly || isMobileOnly) {
                        if (isMonitoring.get()) {
                            if (handler != null) {
                                handler.sendMessage(handler.obtainMessage(MESSAGE_QUERY_MOBILE_USAGE,
                                            new UsageDataHelper.UsageOptions(isBackground, isMobileOnly)));
                            }
                        }
                    }
                }
                }
            };
    
    /**
     * Replaced when null or not running. Both callbacks set it back to null when a run ends, so
     * the next message can start a new run.
     */
    UsageTaskRunner currentTask;
            
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message message) {
                    // Every sender of MESSAGE_QUERY_MOBILE_USAGE attaches a UsageOptions, so this
                    // cast holds.
                    UsageDataHelper.UsageOptions usageExtraInfo = (UsageDataHelper.UsageOptions) message.obj;
            if (isMonitoring.get()) {
                        // Drops all queued and delayed queries. A burst of broadcasts collapses
                        // into one run, and a pending delayed recheck is discarded.
                        handler.removeCallbacksAndMessages(null);
                        Logger.info(TAG, "isMonitoring:" + isMonitoring + " isMobileOnly:" +
                                    isMobileOnly + " isBackground:" + isBackground);
                        // While a run is in progress the message is consumed and no thread starts.
                        if (currentTask == null || !currentTask.running.get()) {
                            currentTask = new UsageTaskRunner();
                        MobileUsageCallback mobileUsageCallback = new MobileUsageCallback(
                                        MobileUsageMonitor.this, usageExtraInfo);
                        currentTask.listeners.put(mobileUsageCallback, DeviceUtils.orMainLooperHandler
                                            (null));
                            // This changes the options object that the callback created above also
                            // holds, so the callback sees the same value.
                            usageExtraInfo.trafficEnabled = isFirstLaunch;
                            isFirstLaunch = false;
                            UsageTaskRunner task = currentTask;
                            Logger.info(TAG, "isRunning:" + task.running);
                            // compareAndSet ensures a fresh runner starts exactly one query
                            // thread.
                            if (task.running.compareAndSet(false, true)) {
                                task.tasks.clear();
                                Logger.info(TAG, "AppMobile UsageMonitor start：");
                                new Thread(new AppUsageQueryTask(task, usageExtraInfo)).start();
                            }
                        }
                    }
            return true;
        }
    };
    
    /**
     * Also starts monitoring. MobileUsageCallback reads the flag again on every result.
     */
    public final void setDataStealEnabled(boolean enable) {
        SettingsStore.createWithName(AppContext.get(), PREFS_NAME).putBoolean
            (KEY_MOBILE_DATA_STEAL_ENABLE, enable);
        startMonitor();
    }
    
    /**
     * 0 means no threshold, and checkThreshold does nothing unless this is positive.
     */
    private synchronized long getThresholdBytes() {
        return SettingsStore.createWithName(AppContext.get(), PREFS_NAME).getLong
            (KEY_MOBILE_DATA_THRESHOLD_BYTES, 0L);
    }
    
    /**
     * -1 when unset. checkThreshold takes the larger of this and the current cycle start, so an
     * unset or stale value falls back to the cycle start.
     */
    private synchronized long getThresholdStartTime() {
        return SettingsStore.createWithName(AppContext.get(), PREFS_NAME).getLong
            (KEY_MOBILE_DATA_THRESHOLD_START_TIME, -1L);
    }
    
    private synchronized void setThresholdStartTime(long value) {
        SettingsStore.createWithName(AppContext.get(), PREFS_NAME).putLong
            (KEY_MOBILE_DATA_THRESHOLD_START_TIME, value);
    }
    
    private synchronized int getThresholdDateInMonth() {
        return SettingsStore.createWithName(AppContext.get(), PREFS_NAME).getInt
            (KEY_MOBILE_DATA_THRESHOLD_DATE_IN_MONTH, -1);
    }
    
    private static void setMonitorEnabled(boolean enable) {
        SettingsStore.createWithName(AppContext.get(), PREFS_NAME).putBoolean
            (KEY_MOBILE_USAGE_MONITOR_ENABLE, enable);
    }
    
    private static void setThresholdEnabled(boolean enable) {
        SettingsStore.createWithName(AppContext.get(), PREFS_NAME).putBoolean
            (KEY_MOBILE_THRESHOLD_ENABLE, enable);
    }
    
    /**
     * The flag is persisted so the constructor resumes monitoring in a later process.
     * sendStartMessage does nothing if monitoring is already on.
     */
    public final synchronized void startMonitor() {
        setMonitorEnabled(true);
        sendStartMessage();
    }
    
    /**
     * Only the call that flips isMonitoring from true cancels work and clears the persisted flag.
     */
    public final synchronized void stopMonitor() {
        Logger.info(TAG, "stop Mobile Monitor --------->");
        if (isMonitoring.compareAndSet(true, false)) {
            pauseMonitor();
            setMonitorEnabled(false);
        }
    }
    
    /**
     * dateInMonth is the day each monthly cycle begins. A day past the month's end is clamped to
     * its last day. The stored start time is midnight of the current cycle's start.
     */
    public final synchronized void setThreshold(int dateInMonth, long thresholdBytes) {
        SettingsStore.createWithName(AppContext.get(), PREFS_NAME).putInt
            (KEY_MOBILE_DATA_THRESHOLD_DATE_IN_MONTH, dateInMonth);
        SettingsStore.createWithName(AppContext.get(), PREFS_NAME).putLong
            (KEY_MOBILE_DATA_THRESHOLD_BYTES, thresholdBytes);
        setThresholdStartTime(getCycleStartTime(dateInMonth));
        setThresholdEnabled(true);
        startMonitor();
    }
    
    /**
     * Resets the stored values to their unset defaults without stopping monitoring.
     */
    public final synchronized void clearThreshold() {
        SettingsStore.createWithName(AppContext.get(), PREFS_NAME).putLong
            (KEY_MOBILE_DATA_THRESHOLD_BYTES, 0L);
        SettingsStore.createWithName(AppContext.get(), PREFS_NAME).putInt
            (KEY_MOBILE_DATA_THRESHOLD_DATE_IN_MONTH, -1);
        SettingsStore.createWithName(AppContext.get(), PREFS_NAME).putInt
            (KEY_MOBILE_DATA_THRESHOLD_START_TIME, -1);
        setThresholdEnabled(false);
    }
    
    /**
     * If handler is null, isMonitoring still becomes true but nothing is queued, and later starts
     * return early.
     */
    private synchronized void sendStartMessage() {
        if (!isMonitoring.compareAndSet(false, true)) {
            return;
        }
        Logger.info(TAG, "start Mobile Monitor --------->");
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MESSAGE_QUERY_MOBILE_USAGE, new UsageDataHelper.UsageOptions
                    (isBackground, isMobileOnly)));
        }
    }
    
    /**
     * Cancelling a runner that is still running sends its listeners onFailed(1, "Cancelled").
     */
    private synchronized void pauseMonitor() {
        Logger.info(TAG, "Pause Mobile Monitor  --------->");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (currentTask != null) {
            currentTask.cancelAll();
            currentTask = null;
        }
    }

    /**
     * Runs after a successful query. Both the cycle day and the byte threshold must be positive.
     * Usage is summed from the effective cycle start up to now.
     */
    final synchronized void checkThreshold() {
        int startDateInMonth = getThresholdDateInMonth();
        long thresholdBytes = getThresholdBytes();
        Logger.info(TAG, "checkThreshold." + "startDateInMonth:" + startDateInMonth + " " +
                    "thresholdBytes:" + thresholdBytes);
        if (startDateInMonth > 0) {
            if (thresholdBytes > 0) {
                // After a threshold broadcast the stored start moves to the next cycle, so max
                // keeps startTime in the future and suppresses repeats until then.
                long startTime = Math.max(getThresholdStartTime(),
                        getCycleStartTime(startDateInMonth));
                Logger.info(TAG, "checkThreshold." + "curStartTime:" + startTime + " now:"
                        + System.currentTimeMillis());
                if (startTime < System.currentTimeMillis()) {
                    AppUsageScanner.getInstance();
                    long endTime = System.currentTimeMillis();
                    long mobileUsageSize = 0;
                    Bundle in = new Bundle();
                    in.putLong("startTime", startTime);
                    in.putLong("endTime", endTime);
                    Bundle out = Reply.call(ProviderUris
                        .buildProviderUri(AppUsageProvider.class), "GET_MOBILE_USAGE_TOTAL", in);
                    if (out != null) {
                        mobileUsageSize = out.getLong("GET_MOBILE_USAGE_TOTAL");
                    }
                    Logger.info(TAG, "checkThreshold." + "mobileUsageSize:" + mobileUsageSize
                            + " thresholdBytes:" + thresholdBytes);
                    // When the threshold is reached, broadcast inside this package and move the
                    // stored start to the next cycle start, so it fires once per cycle.
                    if (mobileUsageSize >= thresholdBytes) {
                        Logger.info(TAG, "checkThreshold.SendBroadcast: " +
                                    "BROADCAST_ACTION_MOBILE_DATA_THRESHOLD:" +
                                    mobileUsageSize);
                        Intent intent = new Intent("com.tormerio.device.monitor.usage.MOBILE_DATA_THRESHOLD");
                        intent.putExtra("threshold", mobileUsageSize);
                        intent.setPackage(AppContext.get().getPackageName());
                        AppContext.get().sendBroadcast(intent);
                        Calendar nextStartCalendar = Calendar.getInstance();
                        nextStartCalendar.set(Calendar.MILLISECOND, 0);
                        nextStartCalendar.set(Calendar.SECOND, 0);
                        nextStartCalendar.set(Calendar.MINUTE, 0);
                        nextStartCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        // Clamp to the month length, for example cycle day 31 in April becomes
                        // April 30.
                        nextStartCalendar.set(Calendar.DATE, Math.min(startDateInMonth,
                                nextStartCalendar.getActualMaximum(Calendar.DATE)));
                        // If this month's cycle day has already begun, use next month and clamp
                        // again for its length. For example, cycle day 31 on March 31 after
                        // midnight gives April 30.
                        if (nextStartCalendar.getTimeInMillis() < System.currentTimeMillis()) {
                            nextStartCalendar.add(Calendar.MONTH, 1);
                            nextStartCalendar.set(Calendar.DATE, Math.min(startDateInMonth,
                                    nextStartCalendar.getActualMaximum(Calendar.DATE)));
                        }
                        setThresholdStartTime(nextStartCalendar.getTimeInMillis());
                    } else {
                        long thresholdCriticalValue;
                        // Config value in MB, default 10, converted to bytes: 10 gives 10,485,760.
                        long highFrequencyAbsoluteValueMB = ConfigManager.getValue(10, new String[]{
                                "Application", "Modules",
                                "ThievesAndMonitor", "DataMonitor", "HighFrequencyAbsoluteValueMB"}) * 1024 * 1024;
                        // The near-threshold level is 90% of the user threshold when that
                        // threshold is larger than the absolute value, otherwise the absolute
                        // value. A 100 MB threshold gives about 90 MB, and a 5 MB threshold gives
                        // 10 MB.
                        if (thresholdBytes > highFrequencyAbsoluteValueMB) {
                            thresholdCriticalValue = (long) (thresholdBytes * 0.9f);
                        } else {
                            thresholdCriticalValue = highFrequencyAbsoluteValueMB;
                        }
                        Logger.info(TAG, "checkThreshold." + "highFrequencyAbsoluteValueMB:" +
                                    highFrequencyAbsoluteValueMB + " thresholdBytesByUser:" +
                                    thresholdBytes + " thresholdCriticalValue:" + thresholdCriticalValue);
                        // Once usage is near the threshold, another query is queued 60000 ms later
                        // so a crossing is caught sooner. Any message handled before then removes
                        // it.
                        if (mobileUsageSize >= thresholdCriticalValue) {
                            long detectFrequencySecond = (long) (ConfigManager.getValue(60, new String[] {
                                    "Application", "Modules",
                                    "ThievesAndMonitor", "DataMonitor", "DetectFrequencySecond"}) * 1000);
                            Logger.info(TAG, "checkThreshold." + "detectFrequencySecond:" +
                                        detectFrequencySecond);
                            handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_QUERY_MOBILE_USAGE,
                                        new UsageDataHelper.UsageOptions(isBackground, isMobileOnly)), 60000L);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns midnight of the latest cycle start that is not after now. With day 15: on March 10
     * it gives February 15, and on March 20 it gives March 15.
     */
    private static long getCycleStartTime(int startDateInMonth) {
        Calendar nextStartCalendar = Calendar.getInstance();
        nextStartCalendar.set(Calendar.MILLISECOND, 0);
        nextStartCalendar.set(Calendar.SECOND, 0);
        nextStartCalendar.set(Calendar.MINUTE, 0);
        nextStartCalendar.set(Calendar.HOUR_OF_DAY, 0);
        nextStartCalendar.set(Calendar.DATE, Math.min(startDateInMonth, nextStartCalendar
                .getActualMaximum(Calendar.DATE)));
        // Same clamping as in checkThreshold, but going back one month when this month's day is
        // still ahead.
        if (nextStartCalendar.getTimeInMillis() > System.currentTimeMillis()) {
            nextStartCalendar.add(Calendar.MONTH, -1);
            nextStartCalendar.set(Calendar.DATE, Math.min(startDateInMonth, nextStartCalendar
                    .getActualMaximum(Calendar.DATE)));
        }
        return nextStartCalendar.getTimeInMillis();
    }

    /**
     * Static so callbacks can read the flag without an instance.
     */
    static boolean isMobileDataStealEnable() {
        return SettingsStore.createWithName(AppContext.get(), PREFS_NAME).getBoolean
            (KEY_MOBILE_DATA_STEAL_ENABLE, false);
    }
    
    private static final String TAG = "libDevice";
    
    /**
     * Runs once through SingletonHolder. onReceive runs on the receiver thread, so isMobileOnly
     * and isBackground are written and read from different threads.
     */
    private MobileUsageMonitor() {
        isMobileOnly = DeviceUtils.isNetworkTypeAllowed();
        isBackground = !DeviceUtils.isScreenOn2();
        if (handlerThread == null) {
            handlerThread = new HandlerThread(getClass().getName());
        }
        if (!handlerThread.isAlive()) {
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), messageCallback);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver gets its own handler thread, so broadcasts are not handled on the main
        // thread.
        AppContext.get().registerReceiver(screenReceiver, intentFilter, null,
            new Handler(ReceiverThreadHolder.getReceiverThread().getLooper()));

        boolean isMobileUsageEnable = SettingsStore.createWithName(AppContext.get(), PREFS_NAME)
            .getBoolean(KEY_MOBILE_USAGE_MONITOR_ENABLE, false);
        Logger.info(TAG, "isMobileUsageEnable:" + isMobileUsageEnable);
        // Resume monitoring if it was left enabled.
        if (isMobileUsageEnable) {
            sendStartMessage();
        }
        // PowerState.init runs on a separate thread so the constructor does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PowerState.init();
            }
        }).start();
    }
    
    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation makes that thread-safe.
     */
    public static final class SingletonHolder {
        private static final MobileUsageMonitor INSTANCE = new MobileUsageMonitor();
        public static MobileUsageMonitor getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }
}
