/*
 * Adapts one Google native ad, either an app-install ad or a content ad, to the shared native-ad
 * base. The constructor fixes adType from whichever ad it gets. The text getters read that ad's
 * assets and turn null into an empty string. bindPrimaryView supplies the single MediaView and
 * onRegisterView records the clickable views. wrapInLayout then places the rendered layout inside
 * the matching Google ad view and registers the asset views on it. destroy unbinds video media,
 * destroys the ad and clears every view reference.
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

/**
 * AdMob native ad implementation wrapping an app-install or a content ad.
 */
public final class AdmobNativeAd extends NativeAdBase2 {

  /////// Variables for original Google native ads //////////////////////
  private NativeAppInstallAd installAd;
  private NativeContentAd contentAd;

  /**
   * These are kept only so destroy can detach the media view from the wrapper built in
   * wrapInLayout.
   */
  private NativeAppInstallAdView installAdView;
  private NativeContentAdView contentAdView;

  /**
   * Holds the views passed to onRegisterView. While it is null there is no filter, so every
   * non-null container view is registered as an asset.
   */
  private Set<View> clickableViews;
  /**
   * Created once in bindPrimaryView and reused on later binds. If bindPrimaryView has not run when
   * wrapInLayout sets the media view, null is set.
   */
  private MediaView mediaView;
  //////////////////////////////////////////////////////////////////
  private String TAG3 = "AcbLog.AcbAdmobNativeAd";

  /**
   * Holds an AdTypeFlags value. When both constructor ads are null, no ad field is set, so every
   * getter returns an empty string and canShowIn returns false.
   */
  private int adType;

  @Override public boolean isInvalid() {
    return true;
  }

  public AdmobNativeAd(AdRequestConfig content, NativeContentAd nativeContentAd,
      NativeAppInstallAd nativeAppInstallAd) {
    super(content);
    // If both ads are given, the content ad wins and the install ad is ignored.
    if (nativeContentAd != null) {
      adType = AdTypeFlags.CONTENT;
      contentAd = nativeContentAd;
    } else if (nativeAppInstallAd != null) {
      adType = AdTypeFlags.APP_INSTALL;
      installAd = nativeAppInstallAd;
    } else {
      AdLog.logWarnWithTag(TAG3, "set null ad");
    }
  }

  @Override public final View wrapInLayout(NativeAdContainer container, Context context, View view) {

    if (installAd != null){
      AdLog.logDebugWithTag(getClass().getName(),"AppInstallAd " +
          (installAd.getVideoController().hasVideoContent() ? "has Video Content" : "does not have Video Content"));
    }else if (contentAd != null){
      AdLog.logDebugWithTag(getClass().getName(),"ContentAd does not have Video Content");
    }
    // When isPageInUse accepts the container, the base wrapping is used and no Google ad view is
    // built.
    if (isPageInUse(container)) {
      return super.wrapInLayout(container, context, view);

    }
    try {
      ///////Original Google native ads ////////////////////////
      if (adType == AdTypeFlags.APP_INSTALL && installAd != null) {

        NativeAppInstallAdView adView = new NativeAppInstallAdView(context);
        if (container.getAdTitleView() != null && (clickableViews == null
            || clickableViews.contains(container.getAdTitleView()))) {
          adView.setHeadlineView(container.getAdTitleView());
        }
        if (container.getAdBodyView() != null && (clickableViews == null
            || clickableViews.contains(container.getAdBodyView()))) {
          adView.setBodyView(container.getAdBodyView());
        }
        if (container.getAdActionView() != null && (clickableViews == null
            || clickableViews.contains(container.getAdActionView()))) {
          adView.setCallToActionView(container.getAdActionView());
        }
        if (container.getAdIconView() != null && (clickableViews == null
            || clickableViews.contains(container.getAdIconView()))
            && container.getAdIconView().getImageView() != null) {
          adView.setIconView(container.getAdIconView().getImageView());

        }
        // The media view is set whenever a primary view exists, whatever the clickable set holds.
        if (container.getAdPrimaryView() != null) {
          adView.setMediaView(mediaView);
        }

        // The ad is attached only after the asset views are assigned, so they are in place when it
        // is bound.
        adView.setNativeAd(installAd);
        // The rendered layout keeps its own width and height, or uses WRAP_CONTENT for both when
        // it has no layout params. If the view already has a parent, addView throws and the catch
        // falls back to the base wrapping.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        adView.addView(view, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT
            : layoutParams.width,
            layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.height);
        adView.setVisibility(View.VISIBLE);
        installAdView = adView;
        return adView;
      }

      if (adType == AdTypeFlags.CONTENT && contentAd != null) {

        NativeContentAdView adView = new NativeContentAdView(context);

        if (container.getAdTitleView() != null && (clickableViews == null
            || clickableViews.contains(container.getAdTitleView()))) {
          adView.setHeadlineView(container.getAdTitleView());
        }
        if (container.getAdBodyView() != null && (clickableViews == null
            || clickableViews.contains(container.getAdBodyView()))) {
          adView.setBodyView(container.getAdBodyView());
        }
        if (container.getAdActionView() != null && (clickableViews == null
            || clickableViews.contains(container.getAdActionView()))) {
          adView.setCallToActionView(container.getAdActionView());
        }
        if (container.getAdIconView() != null && (clickableViews == null
            || clickableViews.contains(container.getAdIconView()))
            && container.getAdIconView().getImageView() != null) {
          // For content ads the container's icon slot holds the advertiser logo, which matches
          // getIconText reading getLogo.
          adView.setLogoView(container.getAdIconView().getImageView());
        }
        if (container.getAdPrimaryView() != null) {
          adView.setMediaView(mediaView);
        }
        adView.setNativeAd(contentAd);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        adView.addView(view, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT
                : layoutParams.width,
            layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.height);
        adView.setVisibility(View.VISIBLE);
        contentAdView = adView;

        return adView;
      }
    } catch (Throwable error) {
    }

    // Reached after a caught exception, or when no held ad matches adType, as when both
    // constructor ads were null.
    return super.wrapInLayout(container, context, view);
  }

  @Override public void destroy() {
    super.destroy();

    if (installAd != null) {
      // For video ads the wrapper's media view is cleared and the ad is bound again without it,
      // before the ad is destroyed.
      if (installAd.getVideoController().hasVideoContent()) {
        if (installAdView != null){
          installAdView.setMediaView(null);
          installAdView.setNativeAd(installAd);
        }
      }
      installAd.destroy();
      installAd = null;

    }
    if (contentAd != null) {
      if (contentAd.getVideoController().hasVideoContent()) {
        if (contentAdView != null){
          contentAdView.setMediaView(null);
          contentAdView.setNativeAd(contentAd);
        }

      }
      contentAd.destroy();
      contentAd = null;
    }

    // The views are cleared for both ad types, whichever ad was held.
    installAdView = null;
    contentAdView = null;
    if (clickableViews != null){
      clickableViews.clear();
    }
    clickableViews = null;
    mediaView = null;
  }

  @Override
  public final void onDestroyView() {

  }

  @Override
  public final void loadResources(int flags, boolean coverMode, LoadCallback callback) {
    // Resources are always loaded without the image bit (imageType). The assignment also changes the
    // local flags, which is not read again.
    super.loadResources(flags &= ~imageType, coverMode, callback);
  }

  @Override public final void bindPrimaryView(Context context, AcbNativeAdPrimaryView view) {
    if (mediaView == null) {
      mediaView = new MediaView(context);
    }

    // A view can have only one parent, so the shared MediaView is removed from any earlier parent
    // before it is placed in the new primary view.
    ViewParent parent = mediaView.getParent();
    if (parent != null && parent instanceof ViewGroup) {
      ((ViewGroup) parent).removeView(mediaView);
    }

    view.setCustomView(mediaView);
  }

  @Override
  public final void onRegisterView(View view, List<View> itemViews) {
    // The list is copied into a set so wrapInLayout can test membership. A later call replaces the
    // earlier set.
    clickableViews = new HashSet<>(itemViews);

  }

  /**
   * Returns true only when the corner and choice views are present and every asset the ad
   * provides has a view. Returns false when no ad is held.
   */
  @Override
  public final boolean canShowIn(NativeAdContainer container) {

    View titleView = container.getAdTitleView();
    View bodyView = container.getAdBodyView();
    View ctaView = container.getAdActionView();
    AcbNativeAdIconView iconView = container.getAdIconView();
    View cornerView = container.getAdCornerView();
    ViewGroup choiceView = container.getAdChoiceView();

    // For content ads only the title and body are checked besides the corner and choice views. For
    // example, a content ad with no body text can show in a container that has no body view.
    if (adType == AdTypeFlags.CONTENT && contentAd != null) {

      return cornerView != null
          && choiceView != null
          && (titleView != null || contentAd.getHeadline() == null)
          && (bodyView != null || contentAd.getBody() == null);
    }

    // For install ads the title, icon and call to action are checked, but not the body.
    if (adType == AdTypeFlags.APP_INSTALL && installAd != null) {

      return cornerView != null
          && choiceView != null
          && (titleView != null || installAd.getHeadline() == null)
          && (iconView != null || installAd.getIcon() == null)
          && (ctaView != null || installAd.getCallToAction() == null);

    }
    return false;
  }

  @Override
  public final String getBodyText() {
    CharSequence s = null;
    if (adType == AdTypeFlags.APP_INSTALL && installAd != null) {
      s = installAd.getBody();
    } else if (adType == AdTypeFlags.CONTENT && contentAd != null) {
      s = contentAd.getBody();
    }
    // A missing asset becomes an empty string, never null.
    return s == null ? "" : String.valueOf(s);
  }

  @Override
  public final String getTitle() {
    String title = headlineText();
    if (!TextUtils.isEmpty(title)){
      return title;
    }
    // The headline is read a second time only when the first read was empty. The second result is
    // logged as success or failure and then returned, which may still be an empty string.
    title = headlineText();
    String eventName = TextUtils.isEmpty(title) ? "failure" :  "success";
    Analytics2.logEvent("AcbAd_getAdmobTitleAgain", "result", eventName);

    return title;
  }
  private String headlineText(){
    CharSequence s = null;
    if (adType == AdTypeFlags.APP_INSTALL && installAd != null) {
      s = installAd.getHeadline();
    } else if (adType == AdTypeFlags.CONTENT && contentAd != null) {
      s = contentAd.getHeadline();
    }
    return s == null ? "" : String.valueOf(s);
  }

  @Override
  public final String getSubtitle() {
    return "";
  }

  @Override
  public final String getIconText() {
    // Install ads supply their icon and content ads their logo. The result is the image URI as
    // text, or an empty string when there is no image or no URI.
    NativeAd.Image image = null;
    if (adType == AdTypeFlags.APP_INSTALL && installAd != null){
      image = installAd.getIcon();
    }else if (adType == AdTypeFlags.CONTENT && contentAd != null){
      image = contentAd.getLogo();
    }
    if (image == null) {
      return "";
    }
    // An Error thrown while reading the URI is swallowed and yields an empty string.
    try {
      Uri uri = image.getUri();
      if (uri != null) {
        return uri.toString();
      }
    } catch (Error error) {
    }
    return "";
  }

  @Override
  public final String getPrimaryText() {

    List<NativeAd.Image> primaryImages = null;
    if (adType == AdTypeFlags.APP_INSTALL && installAd != null){
      primaryImages = installAd.getImages();
    }else if (adType == AdTypeFlags.CONTENT && contentAd != null){
      primaryImages = contentAd.getImages();
    }

    if (primaryImages == null || primaryImages.isEmpty()) {
      return "";
    }
    // Returns the URI of the first image that is non-null and has a URI. For example, images
    // [null, image without URI, image with URI] yield the third image's URI.
    for (NativeAd.Image imag : primaryImages) {
      if (imag == null) {
        continue;
      }
      Uri uri = imag.getUri();
      if (uri == null) {
        continue;
      }
      return uri.toString();
    }

    return "";
  }

  @Override
  public final String getActionText() {
    CharSequence s = null;
    if (adType == AdTypeFlags.APP_INSTALL && installAd != null) {
      s = installAd.getCallToAction();
    } else if (adType == AdTypeFlags.CONTENT && contentAd != null) {
      s = contentAd.getCallToAction();
    }
    return s == null ? "" : String.valueOf(s);
  }

  @Override
  public final String getDisplayName() {
    return "";
  }
}
