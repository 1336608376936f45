package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton that periodically starts an AppUsageMonitor2 collection on its own handler thread
 * while monitoring is on.
 */
public final class AppUsageMonitor {
    private static final String PREFS_NAME = "AppUsageMonitor";
    private static final String KEY_APP_USAGE_ENABLE = "AppUsage_Monitor_Enable";
    private static final int MESSAGE_QUERY_SCANNING_APP_USAGE = 100;

    public AppUsageMonitor2 currentMonitor;
    public final AtomicBoolean isMonitoring = new AtomicBoolean(false);
        private HandlerThread handlerThread;
    public Handler handler;
            
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (isMonitoring.get()) {
                    // Clearing the queue leaves at most one periodic message pending.
                    handler.removeCallbacksAndMessages(null);
                    Logger.info("libDevice", "isMonitoring:" + isMonitoring);
                    // A new run is created here only when none is under way; the next periodic
                    // message is scheduled either way.
                    if (currentMonitor == null || !currentMonitor
                        .running.get()) {
                        currentMonitor = new AppUsageMonitor2();
                        AppUsageMonitor2.AppUsageCallback callback = new
                            AppUsageCallback(AppUsageMonitor.this);

                        currentMonitor.listeners.put(callback,
                            DeviceUtils.orMainLooperHandler(null));
                        AppUsageMonitor2 monitor = currentMonitor;
                        if (monitor.running.compareAndSet(false, true)) {
                            monitor.tasks.clear();
                            Logger.info("libDevice", "appUsageMonitor start：");
                            new Thread(new UsageCollectTask(monitor)).start();
                        }
                    }
                    // Config value in minutes, default 30, giving 1,800,000 ms.
                    handler.sendEmptyMessageDelayed(MESSAGE_QUERY_SCANNING_APP_USAGE,
                        ConfigManager.getValue(30, new String[]{"AppUsageMonitor", "MonitorFrequencyInMin"}) * 60 * 1000);
            }
            return true;
        }
    };

    /**
     * Only persists the flag, which the constructor reads. Nothing starts or stops now.
     */
    public static void setEnabled(boolean enable) {
        SettingsStore.createWithName(AppContext.get(), PREFS_NAME).putBoolean
            (KEY_APP_USAGE_ENABLE, enable);
    }
    
    /**
     * compareAndSet makes repeated calls do nothing.
     */
    public final void start() {
        if (!isMonitoring.compareAndSet(false, true)) {
            return;
        }
        Logger.info(TAG, "start AppUsage Monitor --------->");
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MESSAGE_QUERY_SCANNING_APP_USAGE));
        }
    }
    
    private static final String TAG = "libDevice";
    /**
     * Runs once through SingletonHolder and resumes monitoring if the persisted flag is set.
     */
    private AppUsageMonitor() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread(getClass().getName());
        }
        if (!handlerThread.isAlive()) {
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), callback);
        }
        boolean isAppUsageEnable = SettingsStore.createWithName(AppContext.get
            (), PREFS_NAME).getBoolean(KEY_APP_USAGE_ENABLE, false);
        Logger.info(TAG, "isAppUsageEnable:" + isAppUsageEnable);
        if (isAppUsageEnable) {
            start();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                PowerState.init();
            }
        }).start();
                
        // Called so the BatteryInfo singleton is created alongside this one.
        BatteryInfo.SingletonHolder.getInstance();
    }
    
    public static final class SingletonHolder {
        private static final AppUsageMonitor INSTANCE = new AppUsageMonitor();
        public static AppUsageMonitor getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }
}
