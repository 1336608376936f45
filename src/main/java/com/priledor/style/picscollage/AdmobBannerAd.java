/*
 * Wraps a ready PublisherAdView as a clickable banner. The constructor routes the view's opened
 * event into the click handling of ClickableAd, createView returns that same view, and destroy
 * tears the view down on the main thread.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * AdMob banner ad implementation
 */
public final class AdmobBannerAd extends ClickableAd {

  private PublisherAdView adView;

  public AdmobBannerAd(AdRequestConfig config, PublisherAdView bannerView) {
    super(config);

    adView = bannerView;

    // Only the opened callback is overridden, and it is the one that reports a click.
    adView.setAdListener(new AdListener() {
      @Override public void onAdOpened() {
        super.onAdOpened();
        handleClick();
      }
    });
  }

  @Override
  public View createView(final Context context) {
    return adView;
  }


  @Override public void destroy() {

    // The teardown is posted to the main looper, so super.destroy() below runs before the view's
    // listener is cleared and the view is destroyed.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        if (adView != null) {
          adView.setAdListener(null);
          adView.destroy();
          adView = null;
        }
      }
    });
    super.destroy();
  }
}
