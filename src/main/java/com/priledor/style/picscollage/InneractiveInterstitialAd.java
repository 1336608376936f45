/*
 * Interstitial over an Inneractive ad spot. doShow() passes this instance to
 * InneractiveInterstitialActivity through its static field and starts that activity. destroy()
 * releases the spot and the stored context before the base teardown. After destroy(), doShow()
 * returns early because spot is null.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

import net.vallara.ads.adadapter.InneractiveInterstitialAdapter.InneractiveInterstitialActivity;

public final class InneractiveInterstitialAd extends AdBase {
    public InneractiveAdSpot spot;
    private Context context;

    public InneractiveInterstitialAd(Context context, AdRequestConfig config, InneractiveAdSpot spot) {
        super(config);

        this.spot = spot;
        this.context = context;
    }

    @Override
    public void doShow() {
        AdLog.logInfoWithTag("InneractiveInterstitial", "show(), spot = " + spot);

        if (spot == null) {
            return;
        }

        InneractiveInterstitialActivity.a = this;
        Intent intent = new Intent(context, InneractiveInterstitialActivity.class);
        // Required when context is not an Activity, such as an application context, because
        // Android rejects startActivity from such a context without this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 销毁广告及相关的资源和数据
     */
    @Override
    public void destroy() {
        if (spot != null) {
            spot.destroy();
            spot = null;
        }

        context = null;

        super.destroy();
    }

    /**
     * These overrides only delegate to AdBase.
     */
    @Override
    public void reportShowFailed(AdError2 error) {
        super.reportShowFailed(error);
    }

    @Override
    public void reportShow() {
        super.reportShow();
    }

    @Override
    public void reportClose() {
        super.reportClose();
    }

    @Override
    public void reportClick() {
        super.reportClick();
    }
}
