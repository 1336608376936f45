/*
 * Wraps a SingleLoadTask as a queue task and reports to its LoadListener at most once: stop passes
 * the loaded ads, fail the error, and cancel drops the listener silently. One constructor loads
 * from a vendor config. The other takes an adapter that already won a bid, reads vendor from its
 * config, and keeps the adapter so AdStrategy can rank the task by its price.
 */
package com.priledor.style.picscollage;

import android.content.Context;

import java.util.List;

public final class LoadTask extends BaseTask {
    AdRequestConfig vendor;
    AdAdapter adapter;
    LoadListener listener;

    protected LoadTask(AdAdapter adapter) {
        super(new SingleLoadTask(adapter));
        this.vendor = adapter.getConfig();
        this.adapter = adapter;
    }

    protected LoadTask(Context context, AdRequestConfig config) {
        super(new SingleLoadTask(context, config));
        this.vendor = config;
    }

    @Override
    public final void fail(AdError2 error) {
        if (this.listener != null) {
            this.listener.onTaskFinished(this, null, error);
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

    @Override
    public final void stop() {
        if (this.listener != null) {
            this.listener.onTaskFinished(this, ((SingleLoadTask) getTask()).getAds(), null);
            this.listener = null;
        }
        super.stop();
    }

    public interface LoadListener {
        void onTaskFinished(LoadTask loadTask, List<AdObject> list, AdError2 error);
    }
}
