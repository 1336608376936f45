// Stand-in for the InMobi SDK's native ad (com.inmobi.ads.InMobiNative), which is not served here;
// the app names it InmobiNativeAd. A load has no ad server to reach: the listener hears
// onAdLoadFailed (network unreachable) on the main thread, or onAdLoadSucceeded (a test ad) when the system
// property "standin.ads.fill" is "true".
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InmobiNativeAd {
    private final Context context;
    private final long placementId;
    private final InmobiNativeListener listener;
    public boolean shouldLoad;
    private boolean loaded;

    public InmobiNativeAd(Context context, long placementId, InmobiNativeListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        if (!shouldLoad) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (Boolean.getBoolean("standin.ads.fill")) {
                    loaded = true;
                    listener.onAdLoadSucceeded(InmobiNativeAd.this);
                } else {
                    listener.onAdLoadFailed(InmobiNativeAd.this, new InmobiRequestStatus(InmobiRequestStatus.NETWORK_UNREACHABLE, "Network unreachable"));
                }
            }
        });
    }

    public String getAdTitle() {
        return loaded ? "Test Ad" : null;
    }

    public String getAdDescription() {
        return loaded ? "This is a test ad." : null;
    }

    public String getAdIconUrl() {
        return null;
    }

    public String getAdCtaText() {
        return loaded ? "Install Now" : null;
    }

    /** The user tapped the ad: the SDK reports the click to the listener. */
    public void reportAdClickAndOpenLandingPage() {
        if (loaded && listener != null) {
            listener.onAdClicked(this);
        }
    }

    public void destroy() {
        loaded = false;
    }
}
