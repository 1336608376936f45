package com.priledor.style.picscollage;

import android.os.Handler;

import java.util.List;

/**
 * Starts a run on the controller. It claims running, stores the listener, loads the packages,
 * picks a SettingTask by action and starts the first package inline. Later packages go through
 * message 1 on messageHandler.
 */
public final class StartCleanRunnable implements Runnable {
    final int action;
    final Handler callbackHandler;
    final int userId;
    final CleanController controller;
    final AccessibilityProcessListener listener;
    final List packages;

    public StartCleanRunnable(CleanController cleanController, AccessibilityProcessListener callback, int type, List paths, int numExtra) {
        controller = cleanController;
        // callbackHandler is always null, so every post goes to whatever orMainLooperHandler
        // returns for null.
        callbackHandler = null;
        listener = callback;
        action = type;
        packages = paths;
        userId = numExtra;
    }

    @Override
    public final void run() {
        // If the claim fails, this start only gets error 2. The active run's listener and package
        // list are left untouched.
        if (!controller.running.compareAndSet(false, true)) {
            DeviceUtils.orMainLooperHandler(callbackHandler).post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        try {
                            listener.onError(2, "already running:" + action);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            return;
        }

        // The listener is stored only after the claim succeeds, so a rejected start cannot replace
        // the active run's listener.
        controller.listener = listener;
        controller.listenerHandler = DeviceUtils.orMainLooperHandler(callbackHandler);

        // Action 3 works without a package list
        if (action != 3) {
            if (packages != null && !packages.isEmpty()) {
                // Replaces any earlier list and resets the counters. Example: 3 packages produce
                // events 1/3, 2/3 and 3/3.
                controller.pendingPackages.clear();
                controller.pendingPackages.addAll(packages);
                controller.totalCount = controller.pendingPackages.size();
                controller.processedCount = 0;
            } else {
                // A null or empty list ends the run with error 3 before any task is created, so
                // onStart is never sent.
                if (controller.running.compareAndSet(true, false)) {
                    com.tormerio.device.clean.accessibility.task.SettingLaunchpad.finishLaunchpad();
                    controller.messageHandler.removeCallbacksAndMessages(null);
                    final AccessibilityProcessListener endedListener = controller.listener;
                    controller.listenerHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (endedListener != null) {
                                try {
                                    endedListener.onError(3, "toProcessList is empty");
                                    if (!controller.running.get()) {
                                        controller.listener = null;
                                        controller.listenerHandler = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    controller.cleaner = null;
                }
                return;
            }
        }

        controller.userId = userId;
        switch (action) {
            case 1:
                controller.cleaner = new ForceStopTask();
                // The task's timeout is set from userId.
                controller.cleaner.setTimeoutSeconds(userId);
                // onStart is posted before the first package starts, so it reaches the listener
                // ahead of any onEvent.
                if (controller.running.get()) {
                    controller.listenerHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (controller.listener != null) {
                                try {
                                    controller.listener.onStart();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                // Rechecked because a cancel or an accessibility error may have cleared running
                // since the claim.
                if (controller.running.get()) {
                    if (controller.pendingPackages.isEmpty()) {
                        controller.stop();
                    } else {
                        final String pkgName = controller.pendingPackages.get(0);
                        controller.processedCount++;
                        Logger.debug("libDevice", "processedCount：" + controller.processedCount + "/" + controller.totalCount + " pkgName :-----------------" + pkgName);
                        // This callback repeats the one in the controller's message handler. Both
                        // must keep the same rules for counting, removing the head and handling
                        // error 6.
                        controller.cleaner.start(pkgName, new SettingTask.Callback() {
                            @Override
                            public final void onSuccess() {
                                finishPackage(pkgName);
                            }

                            // Counts are captured now, so the event shows the values at completion
                            // even if they change before the post runs.
                            private void finishPackage(String pkgName) {
                                final int finishedCount = controller.processedCount;
                                final int maxCount = controller.totalCount;
                                if (controller.running.get()) {
                                    controller.listenerHandler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            if (controller.listener != null) {
                                                try {
                                                    controller.listener.onEvent(finishedCount, maxCount, pkgName);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                                controller.pendingPackages.remove(0);
                                controller.messageHandler.sendEmptyMessage(1);
                            }

                            @Override
                            public final void onError(final int errorCode, final String failMsg) {
                                Logger.debug("libDevice", "code:" + errorCode + " failMsg:" + failMsg);
                                // Error 6 counts as finished, and the run moves on to the next
                                // package.
                                if (errorCode != 6) {
                                    if (controller.running.compareAndSet(true, false)) {
                                        com.tormerio.device.clean.accessibility.task.SettingLaunchpad.finishLaunchpad();
                                        controller.messageHandler.removeCallbacksAndMessages(null);
                                        final AccessibilityProcessListener endedListener = controller.listener;
                                        controller.listenerHandler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                if (endedListener != null) {
                                                    try {
                                                        endedListener.onError(errorCode, failMsg);
                                                        if (!controller.running.get()) {
                                                            controller.listener = null;
                                                            controller.listenerHandler = null;
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                        controller.cleaner = null;
                                    }
                                } else {
                                    finishPackage(pkgName);
                                }
                            }
                        });
                    }
                }
                break;

            case 2:
                // Same flow as action 1, with a cache-clearing task.
                controller.cleaner = new ClearCacheTask();
                controller.cleaner.setTimeoutSeconds(userId);
                if (controller.running.get()) {
                    controller.listenerHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (controller.listener != null) {
                                try {
                                    controller.listener.onStart();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                if (controller.running.get()) {
                    if (controller.pendingPackages.isEmpty()) {
                        controller.stop();
                    } else {
                        final String pkgName = controller.pendingPackages.get(0);
                        controller.processedCount++;
                        Logger.debug("libDevice", "processedCount：" + controller.processedCount + "/" + controller.totalCount + " pkgName :-----------------" + pkgName);
                        controller.cleaner.start(pkgName, new SettingTask.Callback() {
                            @Override
                            public final void onSuccess() {
                                finishPackage(pkgName);
                            }

                            private void finishPackage(String pkgName) {
                                final int finishedCount = controller.processedCount;
                                final int maxCount = controller.totalCount;
                                if (controller.running.get()) {
                                    controller.listenerHandler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            if (controller.listener != null) {
                                                try {
                                                    controller.listener.onEvent(finishedCount, maxCount, pkgName);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                                controller.pendingPackages.remove(0);
                                controller.messageHandler.sendEmptyMessage(1);
                            }

                            @Override
                            public final void onError(final int errorCode, final String failMsg) {
                                Logger.debug("libDevice", "code:" + errorCode + " failMsg:" + failMsg);
                                if (errorCode != 6) {
                                    if (controller.running.compareAndSet(true, false)) {
                                        com.tormerio.device.clean.accessibility.task.SettingLaunchpad.finishLaunchpad();
                                        controller.messageHandler.removeCallbacksAndMessages(null);
                                        final AccessibilityProcessListener endedListener = controller.listener;
                                        controller.listenerHandler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                if (endedListener != null) {
                                                    try {
                                                        endedListener.onError(errorCode, failMsg);
                                                        if (!controller.running.get()) {
                                                            controller.listener = null;
                                                            controller.listenerHandler = null;
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                        controller.cleaner = null;
                                    }
                                } else {
                                    finishPackage(pkgName);
                                }
                            }
                        });
                    }
                }
                break;

            case 3:
                // Action 3 runs a single step with no package.
                controller.cleaner = new SettingsAccessibilityFlow();
                controller.cleaner.setTimeoutSeconds(userId);
                if (controller.running.get()) {
                    controller.listenerHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (controller.listener != null) {
                                try {
                                    controller.listener.onStart();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                if (controller.running.get()) {
                    Logger.debug("libDevice", "processOneTapClearCache");
                    // The task is started with null. Success ends the run through stop, without
                    // any onEvent.
                    controller.cleaner.start(null, new SettingTask.Callback() {
                        @Override
                        public final void onSuccess() {
                            Logger.debug("libDevice", "processOneTapClearCache process onSucceeded");
                            controller.stop();
                        }

                        @Override
                        public final void onError(final int errorCode, final String failMsg) {
                            Logger.debug("libDevice", "processOneTapClearCache process onFailed");
                            if (controller.running.compareAndSet(true, false)) {
                                com.tormerio.device.clean.accessibility.task.SettingLaunchpad.finishLaunchpad();
                                controller.messageHandler.removeCallbacksAndMessages(null);
                                final AccessibilityProcessListener endedListener = controller.listener;
                                controller.listenerHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (endedListener != null) {
                                            try {
                                                endedListener.onError(errorCode, failMsg);
                                                if (!controller.running.get()) {
                                                    controller.listener = null;
                                                    controller.listenerHandler = null;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                controller.cleaner = null;
                            }
                        }
                    });
                }
                break;
        }
    }
}
