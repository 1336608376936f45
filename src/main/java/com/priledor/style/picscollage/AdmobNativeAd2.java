/*
 * Wraps one AdMob native ad, either a content ad or an app-install ad, so callers can read its
 * text and image URLs and get a platform ad view. The constructor fixes adType, and each getter
 * and wrapInLayout branch on that type plus a non-null check of the matching ad. bindPrimaryView
 * creates the MediaView and onRegisterView records the clickable views. wrapInLayout uses both
 * when it builds the platform ad view, so those two calls are expected before it. destroy detaches
 * media from the stored ad view, destroys the ad and releases the callback.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public final class AdmobNativeAd2 extends NativeAdBase2 {
    /**
     * Tag passed to AdLog for warnings from this class.
     */
    private String logTag = "AcbLog.AcbAdmobNativeAd";
    /**
     * Stays 0 until the constructor picks CONTENT or APP_INSTALL. It remains 0 when both ads are
     * null, and every accessor then falls through to its empty result.
     */
    private int adType = 0;
    private NativeAppInstallAd installAd;
    private NativeContentAd contentAd;
    private NativeAdCallback callback;
    private MediaView mediaView;
    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;
    /**
     * Views passed to onRegisterView. Null means no list was recorded, and wrapInLayout then binds
     * every asset view the container offers.
     */
    private Set<View> clickableViews;

    /**
     * Returns the held ad's headline as a string. Returns "" when no ad of the current type is
     * held or the headline is null. getTitle builds on it.
     */
    private String getInstanceId() {
        CharSequence headline;
        if (this.adType == AdTypeFlags.APP_INSTALL && this.installAd != null) {
            headline = this.installAd.getHeadline();
        } else if (this.adType == AdTypeFlags.CONTENT && this.contentAd != null) {
            headline = this.contentAd.getHeadline();
        } else {
            headline = null;
        }
        if (headline == null) {
            return "";
        }
        return String.valueOf(headline);
    }

    /**
     * Always reports true, whatever ad is held.
     */
    @Override
    public final boolean isInvalid() {
        return true;
    }

    /**
     * When both ads are given, the content ad wins and the app-install ad is dropped. When both
     * are null, only a warning is logged and adType stays 0.
     */
    public AdmobNativeAd2(AdRequestConfig adRequestConfig, NativeContentAd nativeContentAd, NativeAppInstallAd nativeAppInstallAd, NativeAdCallback nativeAdCallback) {
        super(adRequestConfig);
        if (nativeContentAd != null) {
            this.adType = AdTypeFlags.CONTENT;
            this.contentAd = nativeContentAd;
        } else if (nativeAppInstallAd != null) {
            this.adType = AdTypeFlags.APP_INSTALL;
            this.installAd = nativeAppInstallAd;
        } else {
            AdLog.logWarnWithTag(this.logTag, "set null ad");
        }
        this.callback = nativeAdCallback;
    }

    @Override
    public final View wrapInLayout(NativeAdContainer nativeAdContainer, Context context, View view) {
        if (this.installAd != null) {
            AdLog.logDebugWithTag(getClass().getName(), "AppInstallAd "
                    + (this.installAd.getVideoController().hasVideoContent() ? "has Video Content" : "does not have Video Content"));
        } else if (this.contentAd != null) {
            AdLog.logDebugWithTag(getClass().getName(), "ContentAd does not have Video Content");
        }
        // A container already in use is handed to the base wrapper without building a platform ad
        // view.
        if (isPageInUse(nativeAdContainer)) {
            return super.wrapInLayout(nativeAdContainer, context, view);
        }
        ViewGroup.LayoutParams layoutParams;
        // Anything that is not a held app-install ad takes this branch. Only a held content ad
        // gets a NativeContentAdView; any other case falls back to the base wrapper.
        if (this.adType != AdTypeFlags.APP_INSTALL || this.installAd == null) {
            View wrapped;
            if (this.adType == AdTypeFlags.CONTENT && this.contentAd != null) {
                NativeContentAdView contentView = new NativeContentAdView(context);
                // An asset view is bound only when the container has it and it is in the
                // registered clickable set, or when no set was registered. For example, with
                // clickableViews {title}, the body and action views stay unbound.
                if (!(nativeAdContainer.getAdTitleView() == null || (this.clickableViews != null && !this.clickableViews.contains(nativeAdContainer.getAdTitleView())))) {
                    contentView.setHeadlineView(nativeAdContainer.getAdTitleView());
                }
                if (!(nativeAdContainer.getAdBodyView() == null || (this.clickableViews != null && !this.clickableViews.contains(nativeAdContainer.getAdBodyView())))) {
                    contentView.setBodyView(nativeAdContainer.getAdBodyView());
                }
                if (!(nativeAdContainer.getAdActionView() == null || (this.clickableViews != null && !this.clickableViews.contains(nativeAdContainer.getAdActionView())))) {
                    contentView.setCallToActionView(nativeAdContainer.getAdActionView());
                }
                // For a content ad, the container's icon slot supplies the logo, and only its
                // inner image view is bound.
                if (!(nativeAdContainer.getAdIconView() == null || (this.clickableViews != null && !this.clickableViews.contains(nativeAdContainer.getAdIconView())) || nativeAdContainer.getAdIconView().getImageView() == null)) {
                    contentView.setLogoView(nativeAdContainer.getAdIconView().getImageView());
                }
                // The bound MediaView is the one made by bindPrimaryView, and it is set only when
                // the container has a primary view.
                if (nativeAdContainer.getAdPrimaryView() != null) {
                    contentView.setMediaView(this.mediaView);
                }
                // The ad is attached only after all asset views are set on the wrapper.
                contentView.setNativeAd(this.contentAd);
                layoutParams = view.getLayoutParams();
                // WRAP_CONTENT is used when the view has no layout params; otherwise the view keeps
                // its own width and height.
                contentView.addView(view, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.width, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.height);
                contentView.setVisibility(View.VISIBLE);
                // Kept so destroy can detach the media view from this wrapper.
                this.contentAdView = contentView;
                wrapped = contentView;
            } else {
                wrapped = super.wrapInLayout(nativeAdContainer, context, view);
            }
            return wrapped;
        }
        // The app-install path uses the same clickable filtering as the content path, but the icon
        // image becomes the icon view instead of the logo.
        NativeAppInstallAdView installView = new NativeAppInstallAdView(context);
        if (!(nativeAdContainer.getAdTitleView() == null || (this.clickableViews != null && !this.clickableViews.contains(nativeAdContainer.getAdTitleView())))) {
            installView.setHeadlineView(nativeAdContainer.getAdTitleView());
        }
        if (!(nativeAdContainer.getAdBodyView() == null || (this.clickableViews != null && !this.clickableViews.contains(nativeAdContainer.getAdBodyView())))) {
            installView.setBodyView(nativeAdContainer.getAdBodyView());
        }
        if (!(nativeAdContainer.getAdActionView() == null || (this.clickableViews != null && !this.clickableViews.contains(nativeAdContainer.getAdActionView())))) {
            installView.setCallToActionView(nativeAdContainer.getAdActionView());
        }
        if (nativeAdContainer.getAdIconView() != null && (this.clickableViews == null || this.clickableViews.contains(nativeAdContainer.getAdIconView())) && nativeAdContainer.getAdIconView().getImageView() != null) {
            installView.setIconView(nativeAdContainer.getAdIconView().getImageView());
        }
        if (nativeAdContainer.getAdPrimaryView() != null) {
            installView.setMediaView(this.mediaView);
        }
        installView.setNativeAd(this.installAd);
        layoutParams = view.getLayoutParams();
        installView.addView(view, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.width, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.height);
        installView.setVisibility(View.VISIBLE);
        this.installAdView = installView;
        return installView;
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (this.installAd != null) {
            // Detach the media view before destroying an ad that carries video
            if (this.installAd.getVideoController().hasVideoContent() && this.installAdView != null) {
                this.installAdView.setMediaView(null);
                this.installAdView.setNativeAd(this.installAd);
            }
            this.installAd.destroy();
            this.installAd = null;
        }
        if (this.contentAd != null) {
            if (this.contentAd.getVideoController().hasVideoContent() && this.contentAdView != null) {
                this.contentAdView.setMediaView(null);
                this.contentAdView.setNativeAd(this.contentAd);
            }
            this.contentAd.destroy();
            this.contentAd = null;
        }
        // All view references and the clickable set are dropped, so the destroyed wrapper holds no
        // views.
        this.installAdView = null;
        this.contentAdView = null;
        if (this.clickableViews != null) {
            this.clickableViews.clear();
        }
        this.clickableViews = null;
        this.mediaView = null;
        // The callback is released once and then nulled, so a second destroy does not release it
        // again.
        if (this.callback != null) {
            this.callback.release();
            this.callback = null;
        }
    }

    /**
     * imageType ^ -1 equals ~imageType, so only the image bit is cleared: with imageType 1 and
     * resourceTypes 3, the request becomes 2.
     */
    @Override
    public final void loadResources(int resourceTypes, boolean forceReload, LoadCallback loadCallback) {
        // The image flag is cleared before loading
        super.loadResources(resourceTypes & (imageType ^ -1), forceReload, loadCallback);
    }

    /**
     * Nothing to undo here; views and ads are released in destroy.
     */
    @Override
    public final void onDestroyView() {
    }

    @Override
    public final void bindPrimaryView(Context context, AcbNativeAdPrimaryView acbNativeAdPrimaryView) {
        // A new MediaView is made on each call and replaces the one held. wrapInLayout binds
        // whichever instance is held at that moment.
        this.mediaView = new MediaView(context);
        ViewParent parent = this.mediaView.getParent();
        if (parent != null && (parent instanceof ViewGroup)) {
            ((ViewGroup) parent).removeView(this.mediaView);
        }
        acbNativeAdPrimaryView.setCustomView(this.mediaView);
    }

    @Override
    public final void onRegisterView(View view, List<View> list) {
        // The list is copied into a set, so later changes to the caller's list have no effect and
        // duplicate entries collapse.
        this.clickableViews = new HashSet<>(list);
    }

    /**
     * True only when the container has a corner and a choice view and a view for every asset the
     * ad provides (title/body for content, title/icon/action for app-install). False when no ad is
     * held.
     */
    @Override
    public final boolean canShowIn(NativeAdContainer nativeAdContainer) {
        View adTitleView = nativeAdContainer.getAdTitleView();
        View adBodyView = nativeAdContainer.getAdBodyView();
        View adActionView = nativeAdContainer.getAdActionView();
        AcbNativeAdIconView adIconView = nativeAdContainer.getAdIconView();
        View adCornerView = nativeAdContainer.getAdCornerView();
        ViewGroup adChoiceView = nativeAdContainer.getAdChoiceView();
        if (this.adType == AdTypeFlags.CONTENT && this.contentAd != null) {
            // A missing view is tolerated only when the matching asset is null. For example, a
            // content ad with a null body can still show in a container without a body view.
            return adCornerView != null && adChoiceView != null && ((adTitleView != null || this.contentAd.getHeadline() == null) && (adBodyView != null || this.contentAd.getBody() == null));
        } else if (this.adType != AdTypeFlags.APP_INSTALL || this.installAd == null) {
            return false;
        } else {
            return adCornerView != null && adChoiceView != null && ((adTitleView != null || this.installAd.getHeadline() == null) && (adIconView != null || this.installAd.getIcon() == null) && (adActionView != null || this.installAd.getCallToAction() == null));
        }
    }

    /**
     * Returns the body of whichever ad is held, or "" when no ad is held or its body is null.
     */
    @Override
    public final String getBodyText() {
        CharSequence body;
        if (this.adType == AdTypeFlags.APP_INSTALL && this.installAd != null) {
            body = this.installAd.getBody();
        } else if (this.adType == AdTypeFlags.CONTENT && this.contentAd != null) {
            body = this.contentAd.getBody();
        } else {
            body = null;
        }
        if (body == null) {
            return "";
        }
        return String.valueOf(body);
    }

    @Override
    public final String getTitle() {
        // When the first headline read is empty, the headline is read a second time, and that
        // retry is logged as success or failure.
        String instanceId = getInstanceId();
        if (!TextUtils.isEmpty(instanceId)) {
            return instanceId;
        }
        instanceId = getInstanceId();
        Analytics2.logEvent("AcbAd_getAdmobTitleAgain", "result", TextUtils.isEmpty(instanceId) ? "failure" : "success");
        return instanceId;
    }

    @Override
    public final String getSubtitle() {
        return "";
    }

    /**
     * Uses the icon for app-install ads and the logo for content ads, and returns that image's URI
     * string or "".
     */
    @Override
    public final String getIconText() {
        NativeAd.Image icon;
        if (this.adType == AdTypeFlags.APP_INSTALL && this.installAd != null) {
            icon = this.installAd.getIcon();
        } else if (this.adType != AdTypeFlags.CONTENT || this.contentAd == null) {
            icon = null;
        } else {
            icon = this.contentAd.getLogo();
        }
        if (icon == null) {
            return "";
        }
        // An Error thrown while reading the URI is caught and turns into "".
        try {
            Uri uri = icon.getUri();
            if (uri != null) {
                return uri.toString();
            }
        } catch (Error e) {
        }
        return "";
    }

    @Override
    public final String getPrimaryText() {
        // Scans the images in order and returns the URI of the first non-null image that has one.
        // Returns "" when the list is null, empty or holds no such image.
        List<NativeAd.Image> images = null;
        if (this.adType == AdTypeFlags.APP_INSTALL && this.installAd != null) {
            images = this.installAd.getImages();
        } else if (this.adType == AdTypeFlags.CONTENT && this.contentAd != null) {
            images = this.contentAd.getImages();
        }
        if (images == null || images.isEmpty()) {
            return "";
        }
        for (NativeAd.Image image : images) {
            if (image != null) {
                Uri uri = image.getUri();
                if (uri != null) {
                    return uri.toString();
                }
            }
        }
        return "";
    }

    /**
     * Returns the call-to-action text of the held ad, or "".
     */
    @Override
    public final String getActionText() {
        CharSequence callToAction;
        if (this.adType == AdTypeFlags.APP_INSTALL && this.installAd != null) {
            callToAction = this.installAd.getCallToAction();
        } else if (this.adType == AdTypeFlags.CONTENT && this.contentAd != null) {
            callToAction = this.contentAd.getCallToAction();
        } else {
            callToAction = null;
        }
        if (callToAction == null) {
            return "";
        }
        return String.valueOf(callToAction);
    }

    @Override
    public final String getDisplayName() {
        return "";
    }
}
