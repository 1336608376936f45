/*
 * Delivers one bid outcome to a BidCallback on the handler's thread, and logs a bid_success or
 * bid_failed event built from the adapter's report params.
 */
package com.priledor.style.picscollage;

import android.os.Handler;

import java.util.Map;

public final class BidReporter {
    /**
     * Created lazily by setCallback with new Handler(), which binds to the calling thread's Looper
     * and throws if that thread has none.
     */
    private Handler handler;
    BidCallback callback;

    /**
     * Does nothing before setCallback has created the handler. The callback is read and then
     * nulled inside the runnable, so only the first report that runs after a setCallback reaches
     * it; a later success or failure finds it null and also skips logging.
     */
    public final void reportSuccess(final AdAdapter adapter, final double price) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(price);
                    if (adapter != null) {
                        Map<String, String> eventParams = adapter.buildReportParams();
                        eventParams.put("adtype", adapter.config.listener.placementName);
                        eventParams.put("bidprice", String.valueOf(price));
                        // Elapsed time runs from adapter.startTime to when this runnable
                        // executes, not to when the report was called.
                        eventParams.put("elapsed_time", AdStatistics.getFineSecondRange(System.currentTimeMillis() - adapter.startTime));
                        AdStatistics.logEventRepeatedly("bid_success", eventParams, 1);
                    }
                    callback = null;
                }
            }
        });
    }

    public final void reportFailure(final AdAdapter adapter, final AdError2 error) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(error);
                    if (adapter != null) {
                        Map<String, String> eventParams = adapter.buildReportParams();
                        // A null error is logged as "errornull" but is still passed to onFailure
                        // as null.
                        eventParams.put("reason", error == null ? "errornull" : AdErrors.toLogString(error));
                        eventParams.put("adtype", adapter.config.listener.placementName);
                        eventParams.put("elapsed_time", AdStatistics.getFineSecondRange(System.currentTimeMillis() - adapter.startTime));
                        AdStatistics.logEventRepeatedly("bid_failed", eventParams, 1);
                    }
                    callback = null;
                }
            }
        });
    }

    /**
     * Keeps the first handler across calls, so every later report posts to the thread of the first
     * setCallback; setting a new callback makes reports deliverable again.
     */
    public final void setCallback(BidCallback callback) {
        if (handler == null) {
            handler = new Handler();
        }

        this.callback = callback;
    }
}
