/*
 * Runs an ad-loading strategy in rounds for one pool. startWithCpm resets the per-load state and
 * starts a round, either at once or after getDelay. startRound has the subclass fill the
 * dispatchers through startTasks and addTasks, and dispatchAt runs them one after another, each
 * bounded by its group's timeout. After the last one, finishRound ends the load if stopLoad was
 * called, or hands control to onRoundComplete. state goes to LOADING on start and back to IDLE in
 * onLoadFinished, while FINISHED blocks any new start.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 策略执行
 */
public abstract class AdStrategy {
    /**
     * One of the StrategyState values; only IDLE lets startWithCpm begin a new load.
     */
    protected int state;
    public StrategyListener listener;
    /**
     * True whenever no load should run. stopLoad and onLoadFinished set it, startWithCpm clears
     * it, and startRound, finishRound and the bid callback check it.
     */
    protected boolean stopped;

    /**
     * Start of the current load for elapsed_time. It is reset to -1 once the result is logged, so
     * each load logs a single outcome.
     */
    protected long startTime = -1;
    protected boolean loadSucceeded = false;
    /**
     * The value "preemption" adds a Firebase event for each finished task.
     */
    protected String strategyType;
    String tag = "AcbAdStrategy";

    protected Context context;
    protected AdPlacementConfig placement;
    protected AdPlacementConfig.PoolConfig sourceInfo;
    protected List<AdPlacementConfig.MixingPoolItem> groups;
    /**
     * A vendor needs a CPM strictly above this to get tasks. A negative value also makes the first
     * round start without delay.
     */
    protected float minCpm;
    /**
     * Run in index order. Dispatcher i is timed by groups[i], so both lists must line up.
     */
    protected List<TaskDispatcher> dispatchers;
    protected TimeoutTimer delayTimer;
    /**
     * The most recent error from any task or bid, reported when the load ends.
     */
    protected AdError2 lastError;
    // rounds started since the last start
    protected int roundNumber;

    protected abstract void onRoundComplete();

    protected abstract boolean startTasks();

    protected abstract void onLoadResult(LoadTask loadTask, List<AdObject> list, AdError2 adError);

    protected AdStrategy(AdPlacementConfig.PoolConfig poolConfig, String tag) {
        this.tag = tag;

        this.context = AppContext2.getContext();
        this.sourceInfo = poolConfig;

        state = StrategyState.IDLE;
        stopped = true;
    }

    public final void setPlacement(AdPlacementConfig placement) {
        this.placement = placement;
    }

    protected long getDelay() {
        return 0L;
    }

    /**
     * Each task gets a new listener. onLoadResult runs before lastError is updated, so the
     * subclass still sees the previous error there.
     */
    final LoadTask.LoadListener createTaskListener() {
        return new LoadTask.LoadListener() {
            @Override
            public void onTaskFinished(LoadTask task, List<AdObject> ads, AdError2 error) {
                if (ads == null || ads.size() == 0) {
                    AdLog.logDebugWithTag(tag, "load Ad(" + task.vendor.setting.name + ") fail : " + error);
                }
                if ("preemption".equals(strategyType)) {
                    FirebaseEventLogger.logFirebaseEvent("AcbAdPreemption", "preemptionloadfinish", sourceInfo.getName() + "$" + task.vendor.setting.name);
                }
                onLoadResult(task, ads, error);
                if (error != null) {
                    lastError = error;
                }
            }
        };
    }

    /**
     * Ends the load: marks it stopped and idle, and logs success or failure once per start. It
     * then calls onStrategyFailed on the listener whatever the outcome; loaded ads reach the
     * listener separately through onAdsLoaded.
     */
    protected final void onLoadFinished(AdError2 lastError) {
        AdLog.logDebugWithTag(tag, "onAdLoadFinished : " + (lastError == null ? null : lastError.errorMessage));
        stopped = true;
        state = StrategyState.IDLE;
        if (startTime != -1) {
            Map<String, String> params;
            if (loadSucceeded) {
                params = new HashMap<>();
                params.put("placement_name", placement.placementId);
                params.put("elapsed_time", AdStatistics.getCoarseSecondRange(System.currentTimeMillis() - startTime));
                params.put("strategy_type", strategyType);
                AdStatistics.logEventRepeatedly("strategy_success", params, 1);
            } else {
                params = new HashMap<>();
                params.put("placement_name", placement.placementId);
                params.put("elapsed_time", AdStatistics.getCoarseSecondRange(System.currentTimeMillis() - startTime));
                // The reason field is left out when the error has no message.
                if (lastError != null && !TextUtils.isEmpty(lastError.errorMessage)) {
                    params.put("reason", AdErrors.toLogString(lastError));
                }
                params.put("strategy_type", strategyType);
                AdStatistics.logEventRepeatedly("strategy_failed", params, 1);
            }
            startTime = -1;
        }
        if (listener != null) {
            listener.onStrategyFailed(this, lastError);
        }
    }

    /**
     * Chains dispatchers through their callbacks. Dispatcher index runs with its group's timeout,
     * and its completion starts index + 1 or, after the last one, finishRound.
     */
    protected final void dispatchAt(final int index) {
        dispatchers.get(index).dispatch(getGroupDelay(index), new TaskDispatcher.DispatchCallback() {
            @Override
            public void onDispatched() {
                AdLog.logInfoWithTag(tag, "onDispacherFinished   " + index + "   dispatcherList size   " + dispatchers.size());
                if (index + 1 < dispatchers.size()) {
                    dispatchAt(index + 1);
                    return;
                }
                finishRound();
            }
        });
    }

    protected boolean isIdle() {
        return state == StrategyState.IDLE;
    }

    public final void startDefault() {
        startWithCpm(-1);
    }

    /**
     * Each round counts itself first. It then dispatches from index 0, or ends the load with error
     * code 3 if startTasks added nothing.
     */
    protected final void startRound() {
        if (stopped) {
            if (AdLog.isDebuggable()) {
                throw new AssertionError("should not be stopped");
            }
            onLoadFinished(AdErrors.create(0, "StopLoad has been called"));
            return;
        }
        roundNumber++;
        AdLog.logDebugWithTag(tag, "Start one round : " + roundNumber);
        if (startTasks()) {
            dispatchAt(0);
            return;
        }
        AdLog.logDebugWithTag(tag, "No load task started");
        state = StrategyState.IDLE;
        // Posted on a Handler for the current thread, so the failure arrives after startRound
        // returns rather than inside the caller.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                onLoadFinished(AdErrors.byCode(3));
            }
        });
    }

    /**
     * stopped here means stopLoad ran during the round, so the load ends with the last error.
     */
    protected final void finishRound() {
        AdLog.logDebugWithTag(tag, "adLoadFinish : " + lastError);
        if (AdLog.isDebuggable()) {
            AdLog.logDebugWithTag(tag, "adLoadFinish : " + lastError);
        }
        if (stopped) {
            onLoadFinished(lastError);
        } else {
            onRoundComplete();
        }
    }

    /**
     * Cancels every queued task. The strategy returns to IDLE only if every dispatcher is empty
     * afterwards, or if no dispatchers exist.
     */
    public void cleanPendingTasks() {
        AdLog.logDebugWithTag(tag, "cleanPendingTask");
        if (dispatchers == null) {
            this.state = StrategyState.IDLE;
            return;
        }
        boolean noPendingTask = true;
        for (int i = 0; i < dispatchers.size(); i++) {
            dispatchers.get(i).cancelAll();
            if (dispatchers.get(i).size() != 0) {
                noPendingTask = false;
            }
        }
        if (noPendingTask) {
            this.state = StrategyState.IDLE;
        }
    }

    /**
     * Does not end the load by itself; the next finishRound or startRound sees stopped and calls
     * onLoadFinished.
     */
    public final void stopLoad() {
        AdLog.logDebugWithTag(tag, "stopLoad");
        cleanPendingTasks();
        this.stopped = true;
        if (this.delayTimer != null) {
            this.delayTimer.cancel();
            this.delayTimer = null;
        }
    }

    /**
     * While a load runs, a call only updates minCpm for later addTasks calls. From IDLE it resets
     * the per-load fields and starts. A negative cpmLimit, as from startDefault, starts at once;
     * any other value waits getDelay() milliseconds, which is 0 by default.
     */
    public final void startWithCpm(float cpmLimit) {
        if (state == StrategyState.FINISHED) {
            return;
        }
        if (isIdle()) {
            state = StrategyState.LOADING;
            Map<String, String> params = new HashMap<>();
            params.put("placement_name", placement.placementId);
            params.put("strategy_type", strategyType);
            AdStatistics.logEventRepeatedly("strategy_start", params, 1);
            if (this.delayTimer != null) {
                this.delayTimer.cancel();
                this.delayTimer = null;
            }
            this.startTime = System.currentTimeMillis();
            this.loadSucceeded = false;
            this.minCpm = cpmLimit;
            this.lastError = null;
            this.roundNumber = 0;
            this.stopped = false;
            if (this.minCpm < 0.0f) {
                startRound();
                return;
            } else {
                startAfterDelay(getDelay());
                return;
            }
        }
        this.minCpm = cpmLimit;
    }

    /**
     * A zero or negative delay starts the round at once. Otherwise the timer clears the field
     * before starting, so a later call finds no pending timer.
     */
    protected final void startAfterDelay(long delayMs) {
        if (this.delayTimer != null) {
            if (AdLog.isDebuggable()) {
                throw new AssertionError("DelayStartRoundTimer should be null in delayStartPreemptionRound");
            }
            this.delayTimer.cancel();
        }
        if (delayMs > 0) {
            this.delayTimer = new TimeoutTimer();
            this.delayTimer.start(new Runnable() {
                @Override
                public void run() {
                    delayTimer = null;
                    startRound();
                }
            }, delayMs);
            return;
        }
        startRound();
    }

    /**
     * For each vendor config, adds loadCount tasks when its CPM beats minCpm, or none, since the
     * check does not change inside the loop. Example: loadCount 2 and cpm 1.5 give two tasks at
     * minCpm 1.0 and none at 2.0. Vendors that AdapterLoader reports as available get a BidTask,
     * and the others a plain LoadTask. Returns whether any task was added.
     */
    protected final synchronized boolean addTasks(Context appContext, TaskDispatcher dispatcher, AdPlacementConfig.MixingPoolItem mixinUnit) {
        boolean added = false;
        for (AdRequestConfig config : mixinUnit.itemList) {
            int i = 0;
            while (i < config.loadCount) {
                AdLog.logAd("[" + tag + ":addtask] add vendor whose CPM is greater than  " + this.minCpm + ": " + config.describe());
                if (config.cpm > this.minCpm) {
                    if (AdapterLoader.isAvailable(config.setting.name)) {
                        BidTask task = new BidTask(appContext, config);
                        task.listener = new BidTask.BidListener() {
                            @Override
                            public void onBidFinished(BidTask task, AdError2 error, AdAdapter adapter) {
                                if (!stopped) {
                                    if (adapter != null) {
                                        AdStrategy.insertTaskByPrice(task.queue, adapter, AdStrategy.this.createTaskListener());
                                    } else {
                                        AdLog.logDebugWithTag(AdStrategy.this.tag, "load Ad(" + task.vendor.setting.name + ") fail : " + error);
                                    }
                                    if (error != null) {
                                        AdStrategy.this.lastError = error;
                                    }
                                }
                            }
                        };
                        dispatcher.add(task);
                    } else {
                        LoadTask loadTask = new LoadTask(appContext, config);
                        loadTask.listener = this.createTaskListener();
                        dispatcher.add(loadTask);
                    }
                    i++;
                    added = true;
                } else {
                    break;
                }
            }
        }
        return added;
    }

    // Re-queues the waiting tasks with a load task for the bid adapter placed before the first task of equal or lower CPM.
    protected static void insertTaskByPrice(TaskQueue queue, AdAdapter adapter, LoadTask.LoadListener listener) {
        List<BaseTask> tasks = new ArrayList<>();
        for (List<BaseTask> bucket : queue.pendingGroups) {
            tasks.addAll(bucket);
        }
        AdLog.logVerbose("AcbAdStrategy", "There are " + tasks.size() + " tasks waiting behind.");
        queue.pendingGroups.clear();
        LoadTask loadTask = new LoadTask(adapter);
        loadTask.listener = listener;
        int index = 0;
        for (BaseTask task : tasks) {
            float cpm;
            if (task instanceof LoadTask) {
                LoadTask queuedTask = (LoadTask) task;
                // A queued task for an already-bid adapter is ranked by its bid price; any other
                // LoadTask is ranked by its configured CPM.
                cpm = queuedTask.adapter != null && (queuedTask.adapter instanceof BidSource) ? (float) ((BidSource) queuedTask.adapter).getPrice() : queuedTask.vendor.cpm;
            } else if (task instanceof BidTask) {
                cpm = ((BidTask) task).vendor.cpm;
            } else {
                // Tasks of other types are passed over but still count toward the insert position.
                index++;
                continue;
            }
            // The adapter must be a BidSource for this cast. Ties end up behind the new task:
            // waiting CPMs 3.0, 2.0 and 1.0 with a bid of 2.0 give index 1, so the order becomes
            // 3.0, bid, 2.0, 1.0.
            if (cpm <= ((BidSource) adapter).getPrice()) {
                break;
            }
            index++;
        }
        tasks.add(index, loadTask);
        for (BaseTask task : tasks) {
            queue.add(task);
        }
    }

    protected long getGroupDelay(int index) {
        return groups.get(index).loadTimeoutInMillisecond;
    }

    public final int getState() {
        return state;
    }

    public interface StrategyListener {
        void onStrategyFailed(AdStrategy strategy, AdError2 error);

        void onStrategySucceeded(AdStrategy strategy, List<AdObject> list);
    }

    public static final class StrategyState {
        public static final int LOADING = 1;
        public static final int IDLE = 2;
        public static final int FINISHED = 3;

        protected StrategyState() {
        }

        private static final int[] VALUES = {LOADING, IDLE, FINISHED};
    }

    /**
     * Marks the load as successful for the strategy_success log and forwards the ads. It neither
     * ends the load nor changes state.
     */
    protected final void onAdsLoaded(List<AdObject> ads) {
        this.loadSucceeded = true;
        if (this.listener != null) {
            this.listener.onStrategySucceeded(this, ads);
        }
    }
}
