/*
 * Default load strategy that runs every group on its own dispatcher, forwards loaded ads, and
 * repeats rounds according to RetryConfig. A vendor whose name contains "mopub" and fails with
 * error code 22 gets a retry task queued on a lazily created queue. That queue is dispatched when
 * the SDK-initialize-finished broadcast arrives, with the work posted through the handler. If that
 * queue still holds tasks when the rounds end, the finish report is deferred via pendingLoad and
 * sent once the queue dispatches. isIdle treats that waiting state as idle.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class StandardLoadStrategy extends AdStrategy {

    TaskDispatcher taskQueue;
    private AdPlacementConfig.RetryConfig retryConfig;

    Handler handler;

    /**
     * Runs on the broadcast; posting to the handler moves the work to the thread that created it
     * in onLoadResult. Nothing happens once the strategy is stopped.
     */
    private EventListener mopubInitListener = new EventListener() {
        @Override
        public final void onEvent(final String eventName) {
            if (handler != null) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.logDebugWithTag("AcbAdLoadStrategy", eventName);
                        AdLog.logDebugWithTag("AcbAdLoadStrategy", "mopub initialize success load again");
                        if (taskQueue != null && !stopped) {
                            taskQueue.dispatch(-1, new TaskDispatcher.DispatchCallback() {

                                @Override
                                public void onDispatched() {
                                    if(pendingLoad) {
                                        onLoadFinished(lastError);
                                        pendingLoad = false;
                                    }
                                }
                            });

                        }
                    }
                });
            }

        }
    };

    boolean pendingLoad = false;

    @Override
    protected final boolean startTasks() {

        // Cleared each round, so a deferral from an earlier round cannot leak into this one.
        pendingLoad = false;
        groups = sourceInfo.mixingPool;

        dispatchers = new ArrayList<>();

        for (int index = 0; index < groups.size(); index++) {
            dispatchers.add(new TaskDispatcher(groups.get(index).parallelCount));
        }

        boolean dispatched = false;

        for (int index = 0; index < groups.size(); index++) {
            if (addTasks(context, dispatchers.get(index), groups.get(index))) {
                dispatched = true;
            }
        }

        return dispatched;
    }

    @Override
    public final void onLoadResult(LoadTask task, List<AdObject> ads, AdError2 error) {
        if (ads != null && ads.size() != 0) {
            AdLog.logInfoWithTag("AcbAdLoadStrategy", "SingleVendorLoadTask  onLoadFinish");
            AdLog.logDebugWithTag("AcbAdLoadStrategy", "load Ad(" + task.vendor.setting.name + ") : " + ads);
            onAdsLoaded(ads);
        }

        if (error != null) {
            Context context = this.context;
            // The vendor name is lower-cased with the English locale, so "MoPub" also matches.
            // Stopped strategies do not queue retries.
            if (22 == error.errorCode && task.vendor.setting.name.toLowerCase(Locale.ENGLISH).contains("mopub") && !stopped) {
                AdLog.logDebugWithTag("AcbAdLoadStrategy", "mopub initialize failed");
                // Only the first such failure creates the queue and the handler and registers the
                // listener; later failures reuse them. new Handler() binds to the calling thread's
                // Looper.
                if (taskQueue == null) {
                    taskQueue = new TaskDispatcher(1);
                    handler = new Handler();
                    BroadcastRegistry2.register("net.vallara.ads.adadapter.MOPUB_INITIALIZESDK_FINISH", mopubInitListener);
                }
                // The retry task reports back through onLoadResult, so a retry that fails again
                // with code 22 enqueues yet another retry. Its error is also kept as lastError for
                // the final report.
                LoadTask retryTask = new LoadTask(context, task.vendor);
                retryTask.listener = new LoadTask.LoadListener() {
                    @Override
                    public final void onTaskFinished(LoadTask task, List<AdObject> ads, AdError2 error) {
                        if (ads == null || ads.size() == 0) {
                            AdLog.logDebugWithTag("AcbAdLoadStrategy", "load Ad(" + task.vendor.setting.name + ") fail : " + error);
                        }
                        StandardLoadStrategy.this.onLoadResult(task, ads, error);

                        if (error != null) {
                            if (22 == error.errorCode) {
                                FirebaseEventLogger.logFirebaseEvent("AcbAdLoadStrategy", "mopubDispatcher", task.vendor.ids[0]);
                            }
                            lastError = error;
                        }
                    }
                };
                taskQueue.enqueue(retryTask);
            }
        }
    }

    @Override
    protected final void onRoundComplete() {
        // With maxLoadCount 2, a round whose roundNumber is 2 starts another round because 2 > 1,
        // while roundNumber 3 stops because 2 > 2 fails. A stopped strategy never retries.
        if (retryConfig != null && retryConfig.maxLoadCount > roundNumber - 1 && !stopped) {
            startAfterDelay(retryConfig.delayInMillisecond);
        } else {
            // Retries are still waiting for the broadcast, so the finish report is held until the
            // queue dispatches.
            if(taskQueue != null && taskQueue.size() != 0) {
                pendingLoad = true;
            } else {
                onLoadFinished(lastError);
            }
        }
    }





    public StandardLoadStrategy(AdPlacementConfig.PoolConfig config, AdPlacementConfig.RetryConfig retryConfig) {
        super(config, "AcbAdLoadStrategy");
        this.retryConfig = retryConfig;
    }

    public final void updateConfig(AdPlacementConfig.PoolConfig poolConfig, AdPlacementConfig.RetryConfig retryConfig) {
        sourceInfo = poolConfig;
        this.retryConfig = retryConfig;
    }

    /**
     * The constructor leaves strategyType unset; only this setter assigns it.
     */
    public final void setStrategyName(String strategyName) {
        this.strategyType = strategyName;
    }

    /**
     * LOADING with a deferred report counts as idle, because all regular rounds are over and only
     * the broadcast-gated retries remain.
     */
    @Override
    protected final boolean isIdle() {
        return getState() == StrategyState.IDLE || (getState() == StrategyState.LOADING && pendingLoad);
    }

    /**
     * Cancels queued retries and unregisters the broadcast listener before the base cleanup runs.
     */
    @Override
    public final void cleanPendingTasks() {
        AdLog.logDebugWithTag("AcbAdLoadStrategy", "cleanPendingTask");
        if (taskQueue != null){
            taskQueue.cancelAll();
            BroadcastRegistry2.unregister(mopubInitListener);
        }
        super.cleanPendingTasks();
    }
}
