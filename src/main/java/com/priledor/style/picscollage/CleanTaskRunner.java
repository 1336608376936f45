package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Force-stops packages one at a time through TaskService. The head of pendingPackages is the
 * package currently in flight.
 */
public final class CleanTaskRunner {
    public final AtomicBoolean running = new AtomicBoolean(false);
    TaskService taskService;
    long endTime;
    long startTime;
    public List<String> pendingPackages = new ArrayList<>();
    public int action;
    public int maxCount;
    public int userId;
    public int finishedCount;
    public AccessibilityTaskManager.TaskListener callback;
    public Handler handler;

    /**
     * Returns without reporting anything when the list is empty. finishedCount is incremented
     * before the request, so it includes the package in flight.
     */
    public final void processNext() throws RemoteException {
        if (pendingPackages.isEmpty()) {
            Logger.debug("libDevice", "processNext toCleanList is empty");
            return;
        }
        if (taskService != null) {
            finishedCount++;
            startTime = System.currentTimeMillis();
            taskService.forceStopApp(action, pendingPackages.get(0), userId, new ManualListener.Stub() {
                @Override
                public final void onSucceeded() {
                    Logger.debug("libDevice", "onSucceeded() packageName = " + pendingPackages.get(0));
                    // Example: a 400 ms step with maxCount 10 and finishedCount 5 delays the next
                    // report by 400 * 5 / 20 = 100 ms.
                    endTime = System.currentTimeMillis();
                    // For action 16 the next report waits a twentieth of the last step's duration per remaining package
                    callbackProgress(action == 16 ? (endTime - startTime) * (maxCount - finishedCount) / 20L : 0L, -1, "Succeed");
                }

                @Override
                public final void onFailed(int err, String errMsg) {
                    Logger.debug("libDevice", "onFailed() packageName = " + pendingPackages.get(0));
                    endTime = System.currentTimeMillis();
                    callbackProgress(0L, err, errMsg);
                }

                private void callbackProgress(long delayTime, final int err, final String errMsg) {
                    // The head is removed here, before the delayed report. The log lines above
                    // read get(0) first, so they must stay ahead of this call.
                    final String packageName = pendingPackages.get(0);
                    pendingPackages.remove(0);
                    Logger.debug("libDevice", "callbackProgress delayTime = " + delayTime);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            final int progress = finishedCount;
                            final int total = maxCount;
                            // Progress is posted only while running, but the end-of-list handling
                            // below runs either way.
                            if (running.get()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (callback != null) {
                                            callback.onEvent(progress, total, packageName);
                                        }
                                    }
                                });
                            }

                            // Last package handled: finish once the settings activity has been destroyed
                            if (pendingPackages.isEmpty()) {
                                // The observer removes itself on the first destroy event, so it
                                // cancels at most once.
                                EventBus.addObserver("ACTIVITY_DESTROY_ACTION", new Receiver() {
                                    @Override
                                    public final void onReceive(String eventId, Broadcast eventData) {
                                        CleanTaskRunner.this.cancel();
                                        EventBus.removeObserver(this);
                                    }
                                });
                                EventBus.sendEvent("action_finish_activity");
                            } else if (running.get()) {
                                try {
                                    processNext();
                                } catch (RemoteException e) {
                                    fail(4, "processNext exception : " + e);
                                }
                            }
                        }
                    }, delayTime);

                }
            });
        } else {
            fail(4, "processNext exception : iAccessibilityTaskService is null");
        }
    }

    /**
     * compareAndSet lets only the first of cancel or fail notify. Callback and handler are cleared
     * afterwards, so later posts find nothing to call.
     */
    public final void cancel() {
        if (running.compareAndSet(true, false)) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (callback != null) {
                        callback.onStarted();
                        callback = null;
                        handler = null;
                    }
                }
            });
        }
    }

    /**
     * Reports the error at most once per run, then drops the callback and handler.
     */
    public final void fail(final int err, final String msg) {
        if (running.compareAndSet(true, false)) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (callback != null) {
                        callback.onError(err, msg);
                        callback = null;
                        handler = null;
                    }
                }
            });
        }
    }
}
