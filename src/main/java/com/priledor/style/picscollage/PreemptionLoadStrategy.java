/*
 * Load strategy that queues the tasks of all groups, in priority order, onto one dispatcher
 * created with a count of 1, ignoring each group's parallelCount. When a task returns ads they are
 * passed on and the rest of the queue is cancelled. The round counts as filled only if the best
 * loaded cpm reaches the highest cpm configured across groups. An unfilled round repeats after
 * roundGapInSecond while roundNumber stays below maxRetryNumber, and the first round waits
 * startDelayInSecond.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

public final class PreemptionLoadStrategy extends AdStrategy {

    private boolean roundFilled = false;
    private AdPlacementConfig.PreemptionConfig preemptionConfig;


    @Override
    protected final long getDelay() {
        // Converts seconds to milliseconds, e.g. 3 gives 3000.
        return preemptionConfig.startDelayInSecond * 1000;
    }

    @Override
    public final void onLoadResult(LoadTask task, List<AdObject> ads, AdError2 error) {

        if (ads != null && ads.size() != 0) {
            AdLog.logInfoWithTag("AcbAdPreemptionStrategy", "SingleVendorLoadTask  onLoadFinish");
            AdLog.logDebugWithTag("AcbAdPreemptionStrategy", "load Ad(" + task.vendor.setting.name + ") : " + ads);
            onAdsLoaded(ads);

            // startTasks creates exactly one dispatcher, so index 0 is always it. Cancelling it
            // drops every request still queued once any ad arrives.
            TaskDispatcher dispatcher = dispatchers.get(0);
            dispatcher.cancelAll();

            float maxPrice = getMaxPrice(ads);

            // Example: a top configured cpm of 2.0 and a best loaded cpm of 1.5 leave the round
            // unfilled, so onRoundComplete may schedule another round.
            if (maxPrice >= getTopPrice()) {
                roundFilled = true;
            } else {
                roundFilled = false;
            }
        }
    }

    @Override
    protected final boolean startTasks() {

        FirebaseEventLogger.logFirebaseEvent("AcbAdPreemption", "preemptionStartRound", sourceInfo.getName());

        groups = sourceInfo.mixingPool;

        dispatchers = new ArrayList<>();

        dispatchers.add(new TaskDispatcher(1));

        boolean dispatched = false;

        // Reset each round, so only a result from the current round can mark it filled.
        roundFilled = false;

        for (int index = 0; index < groups.size(); index++) {
            if (addTasks(context, dispatchers.get(0), groups.get(index))) {
                dispatched = true;
            }
        }

        return dispatched;
    }

    @Override
    protected final long getGroupDelay(int groupIndex) {
        return -1;//不需要按组延迟
    }

    /**
     * Takes index 0 of each group as its maximum, which holds because parseIdsList sorts by
     * descending cpm. Empty groups are skipped, and the result is 0 when there are no groups.
     */
    private float getTopPrice() {
        float top = 0;
        if (groups != null) {
            for (AdPlacementConfig.MixingPoolItem item : groups) {
                if (item.itemList.size() > 0) {
                    top = Math.max(item.itemList.get(0).cpm, top);
                }
            }
        }
        return top;
    }

    /**
     * Returns 0 for a null or empty list.
     */
    private static float getMaxPrice(List<AdObject> ads) {
        if (ads == null) {
            return 0;
        }
        float max = 0;
        for (AdObject ad : ads) {
            max = Math.max(ad.cpm, max);
        }
        return max;
    }

    @Override
    protected final void onRoundComplete() {
        AdLog.logDebugWithTag("AcbAdPreemptionStrategy", "handleRoundFinished");
        // With maxRetryNumber 5, an unfilled round reschedules only while roundNumber is below 5;
        // a filled round always finishes.
        if (!roundFilled && roundNumber < preemptionConfig.maxRetryNumber) {
            final int period = preemptionConfig.roundGapInSecond * 1000;

            startAfterDelay(period);
        } else {
            onLoadFinished(lastError);
        }
    }

    public PreemptionLoadStrategy(AdPlacementConfig.PoolConfig config, AdPlacementConfig.PreemptionConfig preemptionConfig) {
        super(config, "AcbAdPreemptionStrategy");
        this.context = AppContext2.getContext();
        this.preemptionConfig = preemptionConfig;
        this.strategyType = "preemption";
    }

    public final void updateConfig(AdPlacementConfig.PoolConfig poolConfig, AdPlacementConfig.PreemptionConfig preemptionConfig) {
        sourceInfo = poolConfig;
        this.preemptionConfig = preemptionConfig;
    }

}
