package com.priledor.style.picscollage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

import java.util.List;

/**
 * The frame a native ad is bound into (AdItemWrapper.bindAdView). release gives the ad back and
 * empties the frame; list tiles call it when their view is recycled. A screen may instead give it
 * a layout (with the ad_title, ad_subtitle, ad_icon, ad_image_container, ad_action and ad_choice
 * views it has) and a placement: loadAd binds the placement's first native ad into that layout
 * and tells the listener once the frame holds it.
 */
public class AdContainerView extends FrameLayout {
    NativeAdBase2 nativeAd;
    private View adLayoutView;
    private OnAdLoadedListener onAdLoadedListener;

    public interface OnAdLoadedListener {
        void onAdLoaded(AdContainerView view);
    }

    public AdContainerView(Context context) {
        super(context);
    }

    public void setAdLayoutView(View adLayoutView) {
        this.adLayoutView = adLayoutView;
    }

    public void setOnAdLoadedListener(OnAdLoadedListener listener) {
        this.onAdLoadedListener = listener;
    }

    /** A failed load, or one without a native ad, leaves the frame empty and the listener untold. */
    public void loadAd(String placement) {
        NativeAdManager.createRequest(placement).startLoad(new PlacementRequest.RequestCallback() {
            @Override
            public void onError(AdError2 error) {
            }

            @Override
            public void onAdsLoaded(List<NativeAdBase2> ads) {
                if (ads.isEmpty() || adLayoutView == null || nativeAd != null) {
                    return;
                }
                NativeAdContainer adContainer = new NativeAdContainer(getContext());
                adContainer.setContentView(adLayoutView);
                adContainer.setAdTitleView((TextView) adLayoutView.findViewById(R.id.ad_title));
                adContainer.setAdSubTitleView((TextView) adLayoutView.findViewById(R.id.ad_subtitle));
                adContainer.setAdIconView((AcbNativeAdIconView) adLayoutView.findViewById(R.id.ad_icon));
                adContainer.setAdPrimaryView((AcbNativeAdPrimaryView) adLayoutView.findViewById(R.id.ad_image_container));
                adContainer.setAdActionView(adLayoutView.findViewById(R.id.ad_action));
                adContainer.setAdChoiceView((ViewGroup) adLayoutView.findViewById(R.id.ad_choice));
                adContainer.fillAd(ads.get(0));
                addView(adContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                nativeAd = ads.get(0);
                if (onAdLoadedListener != null) {
                    onAdLoadedListener.onAdLoaded(AdContainerView.this);
                }
            }
        });
    }

    public void release() {
        if (nativeAd != null) {
            nativeAd.release();
            nativeAd = null;
        }
        removeAllViews();
    }
}
