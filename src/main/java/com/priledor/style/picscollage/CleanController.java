package com.priledor.style.picscollage;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class CleanController {
    public final AtomicBoolean running = new AtomicBoolean(false);
    final List<String> pendingPackages = new CopyOnWriteArrayList<>();
    public SettingTask cleaner;
    volatile int processedCount = 0;
    volatile int totalCount;
    int userId = 5;
    AccessibilityProcessListener listener;
    Handler listenerHandler;
    public Handler messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            // Message 1 processes the next pending package
            if (msg.what == 1) {
                // A message still queued after the run ended is ignored.
                if (!running.get()) {
                    return true;
                }
                if (pendingPackages.isEmpty()) {
                    stop();
                } else {
                    final String pkgName = pendingPackages.get(0);
                    // Counts the package being started, so the first event reports 1/total.
                    processedCount++;
                    Logger.debug("libDevice", "processedCount：" + processedCount + "/" + totalCount + " pkgName :-----------------" + pkgName);
                    cleaner.start(pkgName, new SettingTask.Callback() {
                        @Override
                        public final void onSuccess() {
                            finishPackage(pkgName);
                        }

                        private void finishPackage(String pkgName) {
                            final int finishedCount = processedCount;
                            final int maxCount = totalCount;
                            if (running.get()) {
                                listenerHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (listener != null) {
                                            try {
                                                listener.onEvent(finishedCount, maxCount, pkgName);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                            // The head is removed only after its event is posted. The next message
                            // 1 then starts the new head.
                            pendingPackages.remove(0);
                            messageHandler.sendEmptyMessage(1);
                        }

                        @Override
                        public final void onError(final int errorCode, final String failMsg) {
                            Logger.debug("libDevice", "code:" + errorCode + " failMsg:" + failMsg);
                            // Error code 6 skips the package instead of aborting the whole run
                            if (errorCode != 6) {
                                if (running.compareAndSet(true, false)) {
                                    com.tormerio.device.clean.accessibility.task.SettingLaunchpad.finishLaunchpad();
                                    // Dropping queued messages keeps any further package from
                                    // starting after the error.
                                    messageHandler.removeCallbacksAndMessages(null);
                                    final AccessibilityProcessListener endedListener = listener;
                                    listenerHandler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            if (endedListener != null) {
                                                try {
                                                    endedListener.onError(errorCode, failMsg);
                                                    if (!running.get()) {
                                                        listener = null;
                                                        listenerHandler = null;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                    // Cleared so accessibility events no longer reach a finished
                                    // task.
                                    cleaner = null;
                                }
                            } else {
                                finishPackage(pkgName);
                            }
                        }
                    });
                }
            }
            return true;
        }
    });

    private CleanController() {
        AccessibilityListenerHub.InstanceHolder.getInstance().registerListener(new AccessibilityListenerHub.AccessibilityListener() {
            @Override
            public final void onReady() {
                Logger.debug("libDevice", "Accessibility Available");
            }

            @Override
            public final void onEvent(final AccessibilityEvent event) {
                if (event == null) {
                    return;
                }
                int t = event.getEventType();
                // Only window changes are forwarded. They are posted to messageHandler, the same
                // handler that starts steps and handles message 1.
                if (t == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED || t == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (cleaner != null) {
                                cleaner.onAccessibilityEvent(event);
                            }
                        }
                    });
                }
            }

            @Override
            public final void onError(final int code, final String message) {
                Logger.debug("libDevice", "Accessibility unavailable");
                // Accessibility loss ends an active run with error 4, with the original code
                // included in the message.
                if (running.compareAndSet(true, false)) {
                    com.tormerio.device.clean.accessibility.task.SettingLaunchpad.finishLaunchpad();
                    messageHandler.removeCallbacksAndMessages(null);
                    final AccessibilityProcessListener endedListener = listener;
                    listenerHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (endedListener != null) {
                                try {
                                    endedListener.onError(4,
                                            "Accessibility unavailable:" + message + " code:" + code);
                                    if (!running.get()) {
                                        listener = null;
                                        listenerHandler = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    cleaner = null;
                }
            }
        });
    }

    final void stop() {
        // Normal end: onEnd is delivered at most once, and only if no error or cancel got there
        // first.
        if (running.compareAndSet(true, false)) {
            com.tormerio.device.clean.accessibility.task.SettingLaunchpad.finishLaunchpad();
            messageHandler.removeCallbacksAndMessages(null);
            final AccessibilityProcessListener endedListener = listener;
            listenerHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (endedListener != null) {
                        try {
                            endedListener.onEnd();
                            if (!running.get()) {
                                listener = null;
                                listenerHandler = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            cleaner = null;
        }
    }

    /**
     * Singleton instance holder
     */
    public static final class Holder {
        private static final CleanController INSTANCE = new CleanController();

        public static CleanController getInstance() {
            return INSTANCE;
        }
    }
}
