package com.priledor.style.picscollage;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame a native ad is bound into (AdItemWrapper.bindAdView). release gives the ad back and
 * empties the frame; list tiles call it when their view is recycled.
 */
public class AdContainerView extends FrameLayout {
    NativeAdBase2 nativeAd;

    public AdContainerView(Context context) {
        super(context);
    }

    public void release() {
        if (nativeAd != null) {
            nativeAd.release();
            nativeAd = null;
        }
        removeAllViews();
    }
}
