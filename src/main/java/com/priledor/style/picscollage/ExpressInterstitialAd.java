/*
 * Wraps a ClickableAd as a showable interstitial that is displayed by starting a full-screen
 * activity from the app context. doShow starts the normal activity and show2 starts the quiet one,
 * both through launchActivity, while release frees the wrapped ad before the base state.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;

import net.vallara.ads.interstitialad.ExpressInterstitial.AcbExpressInterstitalQuietActivity;
import net.vallara.ads.interstitialad.ExpressInterstitial.AcbExpressInterstitialActivity;

public final class ExpressInterstitialAd extends AdBase {
    private String title;
    private String subtitle;
    public ClickableAd ad;

    public ExpressInterstitialAd(AdRequestConfig config, ClickableAd ad) {
        super(config);
        this.ad = ad;
    }

    /**
     * This ad is passed to the activity class's static a before startActivity. NEW_TASK is set
     * because starting an activity from a context that is not an Activity requires it. Any failure
     * is swallowed, so nothing is shown and the caller gets no error.
     */
    private void launchActivity(Class<?> activityCls) {
        try {
            final Context context = AppContext2.getContext();
            final Intent intent = new Intent(context, activityCls);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AcbExpressInterstitialActivity.a(this);
            context.startActivity(intent);
        } catch (Throwable unused) {
        }
    }

    @Override
    public final void doShow() {
        launchActivity(AcbExpressInterstitialActivity.class);
    }

    @Override
    public final void onEventStart(String str) {
        this.title = str;
    }

    @Override
    public final void onEventEnd(String str) {
        this.subtitle = str;
    }

    @Override
    public final void show2() {
        launchActivity(AcbExpressInterstitalQuietActivity.class);
    }

    @Override
    public final void release() {
        // The wrapped ad is released first, then the base state; a null ad is skipped.
        if (this.ad != null) {
            this.ad.release();
        }
        super.release();
    }
}
