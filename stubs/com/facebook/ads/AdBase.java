// Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here.
// The shared request work: a load is answered through the listener, on the looper of the thread
// that asked (the main thread when it has none), after the call returns, as a network answer
// would: a test ad when AdSettings.isTestMode(), else NETWORK_ERROR (no network here).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

abstract class AdBase implements Ad {
    protected final Context context;
    protected final String placementId;
    protected AdListener listener;
    protected boolean loaded;
    protected boolean destroyed;

    AdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }

    public void loadAd() {
        new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (AdSettings.isTestMode()) {
                    loaded = true;
                    listener.onAdLoaded(AdBase.this);
                } else {
                    listener.onError(AdBase.this, AdError.NETWORK_ERROR);
                }
            }
        });
    }

    public void loadAdFromBid(String bidPayload) {
        loadAd();
    }
}
