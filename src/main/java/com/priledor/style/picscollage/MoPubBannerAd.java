/*
 * Banner ad over a preloaded MoPubView. Clicks reach handleClick(). createView() hands back the
 * same view for any context. destroy() runs the base teardown first, then posts the view's
 * destruction to the main thread.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public final class MoPubBannerAd extends ClickableAd {
    private MoPubView bannerView;

    public MoPubBannerAd(final AdRequestConfig config, MoPubView bannerView) {
        super(config);

        this.bannerView = bannerView;
        this.bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                handleClick();
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
            }
        });
    }

    @Override
    public View createView(Context context) {
        // Ignores context; returns null once the posted destroy has run.
        return bannerView;
    }

    @Override
    public void destroy() {
        super.destroy();

        // Queued, so the view is destroyed on the main thread after super.destroy() has finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    bannerView.destroy();
                    bannerView = null;
                }
            }
        });
    }
}
