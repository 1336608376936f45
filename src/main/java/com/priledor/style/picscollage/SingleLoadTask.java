/*
 * Runs one ad load for a vendor as an AsyncJob. It either receives an adapter that already won a
 * bid or creates one from the config in startLoad, then sets a listener on it and calls load. An
 * error fails the job; otherwise the ads are stored for getAds and the job completes. If no
 * adapter can be created, a TimeoutTimer logs adapter_failed and fails with error code 11. stop
 * cancels an adapter that is still loading.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SingleLoadTask extends AsyncJob {
    private AdAdapter adapter;
    private AdRequestConfig vendor;
    private Context context;
    protected List<AdObject> ads;
    private TimeoutTimer timeoutTimer;
    /**
     * Debug-only start delay shared by all instances; -1 means loads begin at once.
     */
    private static int timeoutMs = -1;

    public SingleLoadTask(AdAdapter adapter) {
        this.adapter = adapter;
        this.vendor = adapter.getConfig();
        this.context = adapter.appContext;
    }

    public SingleLoadTask(Context context, AdRequestConfig config) {
        this.vendor = config;
        this.context = context;
    }

    @Override
    public final void start() {
        AdLog.logAd("[SingleLoadTask:onStart]  " + vendor.describe());
        if (AdLog.isDebuggable() && timeoutMs > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Does nothing if the job finished during the wait.
                    if (getState() != LoadState.FINISHED) {
                        startLoad();
                    }
                }
            }, (long) timeoutMs);
        } else {
            startLoad();
        }
    }

    @Override
    public final void stop() {
        super.stop();
        if (adapter != null) {
            adapter.cancel();
            adapter = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Null until a load succeeds. It can be an empty list when the adapter reports neither an
     * error nor ads.
     */
    public final List<AdObject> getAds() {
        return ads;
    }

    protected final void startLoad() {
        // An adapter passed in by the bid constructor is reused instead of creating a new one.
        if (adapter == null) {
            adapter = AdAdapter.createAdapter(context, vendor);
        }
        if (adapter == null) {
            // Only one failure timer is scheduled, even if startLoad runs again.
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
                        AdLog.logAd("[SingleLoadTask:onStop]  " + vendor.describe() + ", failed:  " + error);
                        fail(AdErrors.byCode(11));
                    }
                });
            }
            return;
        }
        adapter.listener = new AdAdapter.AdLoadListener() {
            @Override
            public void onLoadResult(List<AdObject> ads, AdError2 error) {
                if (ads == null || ads.size() <= 0) {
                    AdLog.logAd("[SingleLoadTask:onStop]  " + vendor.describe() + ", failed:  " + error);
                } else {
                    AdLog.logAd("[SingleLoadTask:onStop]  " + vendor.describe() + ") loaded " + ads.size() + " ads");
                }
                if (error != null) {
                    fail(error);
                } else {
                    // The parameter shadows the field, hence the qualified assignment.
                    SingleLoadTask.this.ads = ads;
                    complete();
                }
                // Cleared once the result is in, so a later stop does not cancel an adapter that
                // has already finished.
                adapter = null;
            }
        };
        adapter.load();
    }
}
