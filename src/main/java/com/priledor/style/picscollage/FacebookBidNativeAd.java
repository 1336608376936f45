/*
 * Adapts an Audience Network NativeAd to the NativeAdBase2 contract. The shared layer reads text
 * through the getters and lets this ad place its own views into container slots. It then registers
 * the finished layout for clicks. bindIconView and bindPrimaryView create the SDK AdIconView and
 * MediaView and keep them in fields that onRegisterView passes to registerViewForInteraction, so
 * both binds must run before registration. loadResources reports success at once because no assets
 * are fetched here. The constructor's listener forwards clicks to onAdClicked2 and only logs
 * impressions.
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
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public final class FacebookBidNativeAd extends NativeAdBase2 {
    public static String defaultTag;
    private String logTag = "AcbLog.AcbFacebookbidNativeAd";

    private AdClickHandler adClickHandler;
    private NativeAd nativeAd;
    private MediaView mediaView;
    private AdIconView iconView;

    public FacebookBidNativeAd(AdRequestConfig config, NativeAd ad) {
        super(config);
        nativeAd = ad;
        nativeAd.setAdListener(new NativeAdListener() {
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

    @Override
    public void destroy() {
        super.destroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * No images are fetched here. The callback fires immediately and synchronously with this ad,
     * and a null callback is ignored.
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

    @Override
    public void bindPrimaryView(Context context, AcbNativeAdPrimaryView adPrimaryView) {
        mediaView = new MediaView(context);
        adPrimaryView.setCustomView(mediaView);
    }

    /**
     * mediaView and iconView are whatever the bind methods last created; if a bind did not run,
     * null is passed for that view. A non-empty clickViews list limits interaction to those views.
     * A null or empty list uses the overload without a list.
     */
    @Override
    public void onRegisterView(View view, List<View> clickViews) {
        if (clickViews != null && clickViews.size() > 0) {
            nativeAd.registerViewForInteraction(view, mediaView, iconView, clickViews);
        } else {
            nativeAd.registerViewForInteraction(view, mediaView, iconView);
        }
    }

    @Override
    public boolean canShowIn(NativeAdContainer adContainer) {
        return false;
    }

    /**
     * After the base binding, the container's ad-choice slot is emptied and filled with a fresh
     * SDK AdChoicesView for this ad. Removing the old children first keeps a reused container from
     * stacking several of them. The slot is skipped when the container has none.
     */
    @Override
    public void bindViews(NativeAdContainer adContainer) {
        super.bindViews(adContainer);

        ViewGroup adChoiceView = adContainer.getAdChoiceView();
        if (adChoiceView != null) {
            adChoiceView.removeAllViews();
            adChoiceView.setVisibility(View.VISIBLE);
            AdChoicesView adChoicesView = new AdChoicesView(adContainer.getContext(), nativeAd, true);
            adChoiceView.addView(adChoicesView);
        }
    }

    /**
     * An SDK-invalidated ad counts as expired even if the base rule still considers it fresh;
     * otherwise the base result decides.
     */
    @Override
    public boolean isExpired() {
        AdLog.logDebugWithTag(logTag, "ad is bidnative " + nativeAd.isAdInvalidated());
        if (nativeAd != null) {
            return nativeAd.isAdInvalidated() || super.isExpired();
        }
        return super.isExpired();
    }

    @Override
    public String getBodyText() {
        return nativeAd.getAdBodyText();
    }

    /**
     * The title comes from the advertiser name rather than a headline field.
     */
    @Override
    public String getTitle() {
        return nativeAd.getAdvertiserName();
    }

    @Override
    public String getSubtitle() {
        return nativeAd.getAdSocialContext();
    }

    /**
     * Returns a fixed placeholder string instead of an icon address; the icon itself is drawn by
     * the AdIconView created in bindIconView.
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
        return nativeAd.getAdCallToAction();
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    /**
     * Detaches the SDK ad from the layout registered in onRegisterView so those views can be
     * reused or dropped.
     */
    @Override
    public void onDestroyView() {
        if (adClickHandler != null) {
            adClickHandler.release();
            adClickHandler = null;
        }
        nativeAd.unregisterView();
    }

    /**
     * A new list is built on every call, so a caller may modify it without affecting later
     * results. It names the six fields this format supplies.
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
