/*
 * Runs one bid for a vendor as an AsyncJob. startBid creates the adapter, attaches a BidCallback
 * and starts it; success stores the price and completes the job, and failure fails it. If no
 * adapter can be created, a TimeoutTimer logs adapter_failed and fails the job with error code 11.
 * The created adapter stays in the package-visible field so BidTask can pass it on.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public final class SingleBidTask extends AsyncJob {
    private AdRequestConfig vendor;
    private Context context;
    AdAdapter adapter;
    private TimeoutTimer timeoutTimer;
    /**
     * Debug-only start delay shared by all instances; -1 leaves it off, so start normally bids at
     * once.
     */
    private static int timeoutMs = -1;
    private double bidPrice;

    public SingleBidTask(Context context, AdRequestConfig vendor) {
        this.vendor = vendor;
        this.context = context;
    }

    @Override
    public final void start() {
        AdLog.logAd("[SingleBidTask:onStart]  " + vendor.describe());
        if (AdLog.isDebuggable() && timeoutMs > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the bid if the job already finished during the wait.
                    if (getState() != LoadState.FINISHED) {
                        startBid();
                    }
                }
            }, (long) timeoutMs);
        } else {
            startBid();
        }
    }

    @Override
    public final void stop() {
        // Cancelling the timer stops a pending adapter-creation failure from firing after stop.
        super.stop();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    protected final void startBid() {
        adapter = AdAdapter.createAdapter(context, vendor);
        if (adapter == null) {
            // The null check keeps repeated startBid calls from scheduling a second failure timer.
            if (timeoutTimer == null) {
                timeoutTimer = new TimeoutTimer();
                timeoutTimer.start(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<>();
                        params.put("placement_name", vendor.placement);
                        params.put("vendor", vendor.setting.name);
                        AdStatistics.putIdParams(params, vendor.ids);
                        params.put("reason", "create_adapter_failed");
                        AdStatistics.logEventRepeatedly("adapter_failed", params, vendor.countPerLoad);
                        AdError2 error = AdErrors.byCode(11);
                        AdLog.logAd("[SingleBidTask:onStop]  " + vendor.describe() + ", failed:  " + error);
                        fail(error);
                    }
                });
            }
        } else {
            ((BidSource) this.adapter).setCallback(new BidCallback() {
                @Override
                public void onSuccess(double price) {
                    bidPrice = price;
                    AdLog.logAd("[SingleBidTask:onStop]  " + vendor.describe() + ", bidPrice = " + bidPrice);
                    complete();
                }

                @Override
                public void onFailure(AdError2 error) {
                    AdLog.logAd("[SingleBidTask:onStop]  " + vendor.describe() + ", failed:  " + error);
                    fail(error);
                }
            });
            ((BidSource) this.adapter).startLoadAfterInit();
        }
    }
}
