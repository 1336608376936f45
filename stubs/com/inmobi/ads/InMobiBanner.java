// Stand-in for the InMobi SDK's banner view (com.inmobi.ads.InMobiBanner), which is not served
// here. A load has no ad server to reach: the listener hears onAdLoadFailed (network unreachable)
// on the main thread, or onAdLoadSucceeded when the system property "standin.ads.fill" is "true".
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class InMobiBanner extends FrameLayout {
    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, String message);

        void onAdClicked(InMobiBanner banner);
    }

    private final long placementId;
    private BannerAdListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public long getPlacementId() {
        return placementId;
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (Boolean.getBoolean("standin.ads.fill")) {
                    listener.onAdLoadSucceeded(InMobiBanner.this);
                } else {
                    listener.onAdLoadFailed(InMobiBanner.this, "Network unreachable");
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null) {
            listener.onAdClicked(this);
        }
        return true;
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
