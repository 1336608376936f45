/*
 * Adapts a Google Mobile Ads AdView to the ClickableAd base. The constructor links the view's open
 * event to handleClick, createView hands out the wrapped view, and destroy releases the view on
 * the main thread.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public final class AdMobBannerAd extends ClickableAd {

    private AdView adView;

    public AdMobBannerAd(AdRequestConfig request, AdView adView) {
        super(request);
        this.adView = adView;

        // An opened ad counts as a click, so handleClick runs each time the AdView reports
        // onAdOpened.
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                handleClick();
            }
        });
    }

    @Override
    public View createView(Context context) {

        // The context is ignored, and every call returns the same AdView instance; once destroy's
        // posted task has run, this returns null.
        return this.adView;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Posting to the main looper makes the listener removal and AdView.destroy run on the main
        // thread, whatever thread calls destroy. Because adView is then set to null, a second
        // destroy's task finds null and does nothing.
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (adView != null) {
                            try {
                                adView.setAdListener(null);
                                adView.destroy();
                            } catch (Exception ignored) {}
                            adView = null;
                        }
                    }
                }
        );
    }
}
