/*
 * Load strategy that starts every mixing-pool group at once, each on its own dispatcher sized by
 * the group's parallelCount, and passes every non-empty ad result to the base class. When a round
 * completes it reports lastError through onLoadFinished without starting another round.
 * updateConfig swaps the pool, and the change is picked up by the next startTasks.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

public final class HigherCpmLoadStrategy extends AdStrategy {

    private AdPlacementConfig.RetryConfig retryConfig;

    /**
     * All dispatchers are created before any task is added, so dispatchers index i always belongs
     * to groups index i. Returns true when at least one group queued a task.
     */
    @Override
    protected final boolean startTasks() {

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

    /**
     * Errors and empty results are ignored here; only loaded ads are forwarded.
     */
    @Override
    public final void onLoadResult(LoadTask task, List<AdObject> ads, AdError2 error) {
        if (ads != null && ads.size() != 0) {
            AdLog.logInfoWithTag("AcbAdLoadHigherCPMStrategy", "SingleVendorLoadTask  onLoadFinish");
            AdLog.logDebugWithTag("AcbAdLoadHigherCPMStrategy", "load Ad(" + task.vendor.setting.name + ") : " + ads);
            onAdsLoaded(ads);
        }
    }

    public HigherCpmLoadStrategy(AdPlacementConfig.PoolConfig config, AdPlacementConfig.RetryConfig retryConfig) {
        super(config, "AcbAdLoadHigherCPMStrategy");
        this.retryConfig = retryConfig;
        strategyType = "higherCPM";
    }

    public final void updateConfig(AdPlacementConfig.PoolConfig poolConfig, AdPlacementConfig.RetryConfig retryConfig) {
        sourceInfo = poolConfig;
        this.retryConfig = retryConfig;
    }

    @Override
    protected final void onRoundComplete() {
        onLoadFinished(lastError);
    }
}
