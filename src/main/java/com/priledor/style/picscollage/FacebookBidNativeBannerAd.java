/*
 * Adapts an Audience Network NativeBannerAd, an icon-based native format, to the NativeAdBase2
 * contract. The shared layer binds views into container slots and reads text through the getters.
 * It then calls onRegisterView, which hands the layout and the AdIconView made in bindIconView to
 * the SDK, so bindIconView must run first. Clicks reach onAdClicked2 through the constructor's
 * listener. loadResources reports success immediately, and isExpired folds in the SDK's
 * invalidation flag.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public final class FacebookBidNativeBannerAd extends NativeAdBase2 {
    private String logTag = "AcbLog.AcbFacebookbidNativeBannerAd";

    private AdClickHandler adClickHandler;
    private NativeBannerAd nativeBannerAd;
    private MediaView mediaView;
    private AdIconView iconView;

    public FacebookBidNativeBannerAd(AdRequestConfig config, NativeBannerAd ad) {
        super(config);
        nativeBannerAd = ad;
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                onAdClicked2();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AdLog.logDebugWithTag(logTag, "onLoggingImpression");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
    }

    @Override
    public boolean isInvalid() {
        return true;
    }

    /**
     * The listener is detached before the SDK ad is destroyed, so no click or impression callback
     * reaches this object after teardown.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (nativeBannerAd != null) {
            nativeBannerAd.setAdListener(null);
            nativeBannerAd.destroy();
        }
    }

    /**
     * No assets are fetched. The callback receives this ad at once, and a null callback is
     * skipped.
     */
    @Override
    public void loadResources(int flag, boolean expire, LoadCallback loadCallback) {
        if (loadCallback != null) {
            loadCallback.onLoaded(this);
        }
    }

    @Override
    public void bindIconView(Context context, AcbNativeAdIconView adIconView) {
        iconView = new AdIconView(context);
        adIconView.setCustomView(iconView);
    }

    /**
     * The MediaView fills the primary slot, but onRegisterView passes only the icon view to the
     * SDK for this format.
     */
    @Override
    public void bindPrimaryView(Context context, AcbNativeAdPrimaryView adPrimaryView) {
        mediaView = new MediaView(context);
        adPrimaryView.setCustomView(mediaView);
    }

    /**
     * Registers the layout with the icon view from bindIconView, which is null if that bind did
     * not run. A non-empty clickViews list restricts clicks to those views. A null or empty list
     * falls back to the overload without a list.
     */
    @Override
    public void onRegisterView(View view, List<View> clickViews) {
        if (clickViews != null && clickViews.size() > 0) {
            nativeBannerAd.registerViewForInteraction(view, iconView, clickViews);
        } else {
            nativeBannerAd.registerViewForInteraction(view, iconView);
        }
    }

    @Override
    public boolean canShowIn(NativeAdContainer adContainer) {
        return false;
    }

    /**
     * Replaces the contents of the container's ad-choice slot with a new AdChoicesView tied to
     * this banner ad and makes the slot visible. Clearing first prevents duplicates when a
     * container is reused, and a container without that slot is left alone.
     */
    @Override
    public void bindViews(NativeAdContainer adContainer) {
        super.bindViews(adContainer);

        ViewGroup adChoiceView = adContainer.getAdChoiceView();
        if (adChoiceView != null) {
            adChoiceView.removeAllViews();
            adChoiceView.setVisibility(View.VISIBLE);
            AdChoicesView adChoicesView = new AdChoicesView(adContainer.getContext(), nativeBannerAd, true);
            adChoiceView.addView(adChoicesView);
        }
    }

    /**
     * The ad is expired when the SDK has invalidated it or when the base expiry rule says so.
     */
    @Override
    public boolean isExpired() {
        AdLog.logDebugWithTag(logTag, "ad is bidnative " + nativeBannerAd.isAdInvalidated());
        if (nativeBannerAd != null) {
            return nativeBannerAd.isAdInvalidated() || super.isExpired();
        }
        return super.isExpired();
    }

    @Override
    public String getBodyText() {
        return nativeBannerAd.getAdBodyText();
    }

    @Override
    public String getTitle() {
        // The title is the advertiser name.
        return nativeBannerAd.getAdvertiserName();
    }

    @Override
    public String getSubtitle() {
        return nativeBannerAd.getAdSocialContext();
    }

    /**
     * A fixed placeholder string; the real icon is rendered by the SDK's AdIconView.
     */
    @Override
    public String getIconText() {
        return "AcbFacebookbidNativeAd fake icon url";
    }

    @Override
    public String getPrimaryText() {
        return null;
    }

    @Override
    public String getActionText() {
        return nativeBannerAd.getAdCallToAction();
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    /**
     * Unregisters the SDK ad from the layout bound in onRegisterView.
     */
    @Override
    public void onDestroyView() {
        if (adClickHandler != null) {
            adClickHandler.release();
            adClickHandler = null;
        }
        nativeBannerAd.unregisterView();
    }

    /**
     * Returns a fresh list on each call with the six field keys, so callers can change it freely.
     */
    @Override
    public List<String> getRequiredKeys() {
        List<String> keys = new ArrayList<>();
        keys.add("image");
        keys.add("icon");
        keys.add("title");
        keys.add("body");
        keys.add("subtitle");
        keys.add("callToAction");
        return keys;
    }
}
