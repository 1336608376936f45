/*
 * Wraps a SingleBidTask as a queue task and reports to its BidListener at most once. stop passes
 * the adapter the bid built, fail passes the error with no adapter, and cancel drops the listener
 * without a call. Each path clears the listener before delegating to BaseTask.
 */
package com.priledor.style.picscollage;

import android.content.Context;

public final class BidTask extends BaseTask {
    BidListener listener;
    AdRequestConfig vendor;

    @Override
    public final void stop() {
        if (this.listener != null) {
            this.listener.onBidFinished(this, null, ((SingleBidTask) getTask()).adapter);
            this.listener = null;
        }
        super.stop();
    }

    protected BidTask(Context context, AdRequestConfig config) {
        super(new SingleBidTask(context, config));
        this.vendor = config;
    }

    @Override
    public final void fail(AdError2 error) {
        if (this.listener != null) {
            this.listener.onBidFinished(this, error, null);
            this.listener = null;
        }
        super.fail(error);
    }

    @Override
    public final void cancel() {
        if (this.listener != null) {
            this.listener = null;
        }
        super.cancel();
    }

    public interface BidListener {
        void onBidFinished(BidTask bidTask, AdError2 error, AdAdapter adapter);
    }
}
