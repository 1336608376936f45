package com.priledor.style.picscollage;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A view that shows the ads of one placement in turn (NativeAdView does the work). Callers hold
 * it by this type and hear about it through the listeners below.
 */
public abstract class ExpressAdView2 extends RelativeLayout {

    /**
     * onAdReady when an ad can be shown, onAdLoaded when a load ends, with the error when it
     * failed (null when it did not).
     */
    public interface SwitchListener {
        void onAdReady(ExpressAdView2 adView);

        void onAdLoaded(ExpressAdView2 adView, AdError2 error);
    }

    public interface ExpressAdViewListener {
        void onAdShown2(ExpressAdView2 adView);

        void onAdDisplayed(ExpressAdView2 adView);
    }

    public interface ExpressAdListener {
        void onAdClicked(ExpressAdView2 adView);

        void onAdShown(ExpressAdView2 adView);
    }

    protected ExpressAdView2(Context context) {
        super(context);
    }

    public abstract void destroy();

    public abstract void setCustomLayout(AdStatistics customLayout);

    public abstract void switchAdInitiative();

    /**
     * 0 switches only on request; other modes also switch on a timer or when the view shows.
     */
    public abstract void setAutoSwitchAd(int autoSwitchMode);

    public abstract boolean hasPendingAd();

    public abstract void setSwitchListener(SwitchListener listener);

    public abstract void setExpressAdViewListener(ExpressAdViewListener listener);
}
