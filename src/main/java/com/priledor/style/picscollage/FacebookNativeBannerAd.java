/*
 * Adapts an Audience Network NativeBannerAd to NativeAdBase2 and exposes only icon, title,
 * subtitle and call to action as required fields. bindIconView creates the AdIconView that
 * onRegisterView later hands to the SDK together with the layout, so icon binding must come before
 * registration. Unlike the bid variant, loadResources has an empty body and does not call its
 * callback, and onRegisterView unregisters any earlier layout before registering the new one.
 * Clicks flow from the constructor's listener into onAdClicked2.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;

public final class FacebookNativeBannerAd extends NativeAdBase2 {

    private NativeBannerAd nativeBannerAd;

    public FacebookNativeBannerAd(AdRequestConfig vendorConfig, NativeBannerAd nativeBannerAd) {
        super(vendorConfig);
        this.nativeBannerAd = nativeBannerAd;
        this.nativeBannerAd.setAdListener(new NativeAdListener() {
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
                AdLog.logDebugWithTag("AcbFacebookNativeBannerAd", "onLoggingImpression");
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
     * The listener is removed before the SDK destroy, so no late callbacks reach this object once
     * it is torn down.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (nativeBannerAd != null) {
            nativeBannerAd.setAdListener(null);
            nativeBannerAd.destroy();
        }
    }

    @Override
    public void loadResources(int flag, boolean needFreshUrl, LoadCallback cb) {
    }

    /**
     * The field is set by bindIconView and read by onRegisterView; it stays null until a bind
     * happens.
     */
    private AdIconView adIconView;

    @Override
    public void bindIconView(Context context, AcbNativeAdIconView viewHolder) {
        adIconView = new AdIconView(context);
        viewHolder.setCustomView(adIconView);
    }

    @Override
    public boolean canShowIn(NativeAdContainer adContainer) {
        return false;
    }

    /**
     * The ad-choice slot, if the container has one, is cleared and given a new AdChoicesView for
     * this ad, so reused containers never hold more than one.
     */
    @Override
    public void bindViews(NativeAdContainer adContainer) {
        super.bindViews(adContainer);

        ViewGroup adChoisesGroup = adContainer.getAdChoiceView();
        if (adChoisesGroup != null) {
            adChoisesGroup.removeAllViews();
            adChoisesGroup.setVisibility(View.VISIBLE);
            AdChoicesView adChoicesView = new AdChoicesView(adContainer.getContext(), nativeBannerAd, true);
            adChoisesGroup.addView(adChoicesView);
        }
    }

    /**
     * An SDK-invalidated ad is reported as expired regardless of the base rule.
     */
    @Override
    public boolean isExpired() {
        AdLog.logDebugWithTag("AcbFacebookNativeBannerAd", "ad is invalidated " + nativeBannerAd.isAdInvalidated());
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
        return nativeBannerAd.getAdvertiserName();
    }

    @Override
    public String getSubtitle() {
        return nativeBannerAd.getAdSocialContext();
    }

    /**
     * A fixed placeholder; the SDK icon view draws the actual icon.
     */
    @Override
    public String getIconText() {
        return "FakeIconUrl";
    }

    @Override
    public String getPrimaryText() {
        return null;
    }

    @Override
    public String getActionText() {
        return nativeBannerAd.getAdCallToAction();
    }

    /**
     * Returns null here, while the bid classes return an empty string, so callers must handle
     * null.
     */
    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public void onDestroyView() {
        nativeBannerAd.unregisterView();
    }

    /**
     * A fresh four-key list on each call; image and body are not listed for this format.
     */
    @Override
    public List<String> getRequiredKeys() {
        List<String> keys = new ArrayList<>();
        keys.add("icon");
        keys.add("title");
        keys.add("subtitle");
        keys.add("callToAction");
        return keys;
    }

    /**
     * Unregistering first lets a reused ad move from a previous layout to this one. A non-empty
     * clickableViews list limits clicks to those views; a null or empty list uses the overload
     * without a list. adIconView is whatever bindIconView last created, or null if it never ran.
     */
    @Override
    public void onRegisterView(View view, List<View> clickableViews) {
        nativeBannerAd.unregisterView();
        if (clickableViews != null && clickableViews.size() > 0) {
            nativeBannerAd.registerViewForInteraction(view, adIconView, clickableViews);
        } else {
            nativeBannerAd.registerViewForInteraction(view, adIconView);
        }
    }
}
