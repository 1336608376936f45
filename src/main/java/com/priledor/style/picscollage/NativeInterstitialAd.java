/*
 * Wraps a native ad as a showable interstitial displayed by a full-screen activity. The title and
 * subtitle stored by onEventStart and onEventEnd are public so that NativeInterstitialViews can
 * put them into the layout.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;

import net.vallara.ads.interstitialad.NativeInterstitial.AcbNativeInterstitalQuietActivity;
import net.vallara.ads.interstitialad.NativeInterstitial.AcbNativeInterstitialActivity;

public final class NativeInterstitialAd extends AdBase {
    public String title;
    public String subtitle;
    public NativeAdBase2 ad;

    public NativeInterstitialAd(AdRequestConfig config, NativeAdBase2 ad) {
        super(config);
        this.ad = ad;
    }

    /**
     * This ad is passed to the activity class's static a before the start. Exceptions are
     * swallowed, so a failed start shows nothing and reports nothing.
     */
    private void launchActivity(Class<?> activityCls) {
        try {
            final Context context = AppContext2.getContext();
            final Intent intent = new Intent(context, activityCls);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AcbNativeInterstitialActivity.a(this);
            context.startActivity(intent);
        } catch (Throwable unused) {
        }
    }

    @Override
    public final void doShow() {
        launchActivity(AcbNativeInterstitialActivity.class);
    }

    @Override
    public final void onEventStart(String str) {
        this.title = str;
    }

    @Override
    public final void onEventEnd(String str) {
        this.subtitle = str;
    }

    /**
     * Same launch path as doShow, but with the quiet activity.
     */
    @Override
    public final void show2() {
        launchActivity(AcbNativeInterstitalQuietActivity.class);
    }

    @Override
    public final void release() {
        // The wrapped ad, if any, is released before the base state.
        if (this.ad != null) {
            this.ad.release();
        }
        super.release();
    }
}
