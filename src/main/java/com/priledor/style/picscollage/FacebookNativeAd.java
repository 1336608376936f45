/*
 * Wraps a Facebook NativeAd for the shared native-ad base. Text getters read straight from the ad.
 * bindIconView and bindPrimaryView create the SDK's icon and media views, and onRegisterView
 * registers them for interaction. Clicks reach onAdClicked2 through the listener set in the
 * constructor; other listener events are ignored apart from a debug log for impressions. bindViews
 * fills the container's choice slot, onDestroyView unregisters the ad's views, and destroy tears
 * down the ad itself.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public final class FacebookNativeAd extends NativeAdBase2 {
    public static String logTag;
    private AdIconView iconView;
    private MediaView mediaView;
    private NativeAd nativeAd;
    /**
     * The view type upper-cased, or "MEDIAVIEW" when the given type is empty.
     */
    private String placementKey;
    /**
     * Released and cleared by onDestroyView when set.
     */
    private AdClickHandler impressionTracker;

    public FacebookNativeAd(AdRequestConfig adRequestConfig, NativeAd nativeAd, String viewType) {
        super(adRequestConfig);
        this.nativeAd = nativeAd;
        // Upper-casing uses the English locale so the key does not vary with the device language.
        this.placementKey = viewType.toUpperCase(Locale.ENGLISH);
        if (TextUtils.isEmpty(this.placementKey)) {
            this.placementKey = "MEDIAVIEW";
        }
        AdLog.logDebug(this.placementKey);
        this.nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public final void onMediaDownloaded(Ad ad) {
            }

            @Override
            public final void onError(Ad ad, AdError adError) {
            }

            @Override
            public final void onAdLoaded(Ad ad) {
            }

            @Override
            public final void onAdClicked(Ad ad) {
                FacebookNativeAd.this.onAdClicked2();
            }

            @Override
            public final void onLoggingImpression(Ad ad) {
                AdLog.logDebugWithTag("AcbFBNativeAd", "onLoggingImpression");
            }
        });
    }

    /**
     * Always reports true.
     */
    @Override
    public final boolean isInvalid() {
        return true;
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (this.nativeAd != null) {
            // The ad is destroyed and its listener removed, but the reference is kept for
            // isExpired and the getters.
            this.nativeAd.destroy();
            this.nativeAd.setAdListener(null);
        }
    }

    /**
     * imageType ^ -1 is ~imageType, so only the image bit is dropped: with imageType 1 and adType 3,
     * the request becomes 2.
     */
    @Override
    public final void loadResources(int adType, boolean forceReload, LoadCallback loadCallback) {
        // The image flag is cleared before loading
        super.loadResources(adType & (imageType ^ -1), forceReload, loadCallback);
    }

    @Override
    public final void bindIconView(Context context, AcbNativeAdIconView acbNativeAdIconView) {
        // A new icon view is made on each call, and onRegisterView passes whichever one is held.
        this.iconView = new AdIconView(context);
        acbNativeAdIconView.setCustomView(this.iconView);
    }

    @Override
    public final void bindPrimaryView(Context context, AcbNativeAdPrimaryView acbNativeAdPrimaryView) {
        this.mediaView = new MediaView(context);
        acbNativeAdPrimaryView.setCustomView(this.mediaView);
    }

    @Override
    public final void onRegisterView(View view, List<View> clickableViews) {
        // With a null or empty list the whole view is registered with the held media and icon
        // views. Otherwise the list is passed along as the clickable views.
        if (clickableViews == null || clickableViews.size() <= 0) {
            this.nativeAd.registerViewForInteraction(view, this.mediaView, this.iconView);
        } else {
            this.nativeAd.registerViewForInteraction(view, this.mediaView, this.iconView, clickableViews);
        }
    }

    /**
     * True when the container has a corner, title, choice and action view, and an icon or
     * primary view.
     */
    @Override
    public final boolean canShowIn(NativeAdContainer nativeAdContainer) {
        View adActionView = nativeAdContainer.getAdActionView();
        AcbNativeAdIconView adIconView = nativeAdContainer.getAdIconView();
        ViewGroup adChoiceView = nativeAdContainer.getAdChoiceView();
        View adCornerView = nativeAdContainer.getAdCornerView();
        View adTitleView = nativeAdContainer.getAdTitleView();
        AcbNativeAdPrimaryView adPrimaryView = nativeAdContainer.getAdPrimaryView();
        // For example, a container with an icon view but no primary view passes, provided the
        // other four views exist.
        return !(adCornerView == null || adTitleView == null || (adIconView == null && adPrimaryView == null) || adChoiceView == null || adActionView == null);
    }

    @Override
    public final void bindViews(NativeAdContainer nativeAdContainer) {
        super.bindViews(nativeAdContainer);
        // Previous children of the choice slot are removed first, so repeated binding leaves a
        // single AdChoicesView.
        ViewGroup adChoiceView = nativeAdContainer.getAdChoiceView();
        if (adChoiceView != null) {
            adChoiceView.removeAllViews();
            adChoiceView.setVisibility(View.VISIBLE);
            AdChoicesView adChoicesView = new AdChoicesView(nativeAdContainer.getContext(), this.nativeAd, true);
            adChoiceView.addView(adChoicesView);
        }
    }

    @Override
    public final boolean isExpired() {
        AdLog.logDebugWithTag("AcbFBNativeAd", "ad is invalidated " + this.nativeAd.isAdInvalidated());
        if (this.nativeAd != null) {
            return this.nativeAd.isAdInvalidated() || super.isExpired();
        }
        return super.isExpired();
    }

    @Override
    public final String getBodyText() {
        return this.nativeAd.getAdBodyText();
    }

    @Override
    public final String getTitle() {
        return this.nativeAd.getAdvertiserName();
    }

    @Override
    public final String getSubtitle() {
        return this.nativeAd.getAdSocialContext();
    }

    /**
     * Returns a fixed placeholder string, not a real URL; the icon itself is shown by the
     * AdIconView from bindIconView.
     */
    @Override
    public final String getIconText() {
        return "AcbFBNativeAd fake url";
    }

    @Override
    public final String getPrimaryText() {
        // Returns null rather than "", unlike getDisplayName.
        return null;
    }

    @Override
    public final String getActionText() {
        return this.nativeAd.getAdCallToAction();
    }

    @Override
    public final String getDisplayName() {
        return "";
    }

    @Override
    public final void onDestroyView() {
        if (this.impressionTracker != null) {
            this.impressionTracker.release();
            this.impressionTracker = null;
        }
        // The tracker is released first, then the ad's views are unregistered.
        this.nativeAd.unregisterView();
    }

    @Override
    public final List<String> getRequiredKeys() {
        // A new list is built on every call, naming the six asset keys.
        List<String> requiredKeys = new ArrayList<>();
        requiredKeys.add("image");
        requiredKeys.add("icon");
        requiredKeys.add("title");
        requiredKeys.add("body");
        requiredKeys.add("subtitle");
        requiredKeys.add("callToAction");
        return requiredKeys;
    }
}
