/*
 * Loads one Facebook Audience Network interstitial and hands it over wrapped in a
 * FacebookInterstitialAd. startRequest and cancel both post their work to mainHandler, and the
 * single adListener turns SDK callbacks into notifyFailed or notifyFinished. The interstitialAd
 * field holds the pending ad between the request and its load callback; clearing it on success is
 * what keeps cancel from destroying an ad already handed off.
 */
package net.vallara.ads.adadapter.FacebookInterstitialAdapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.FacebookInterstitialAd;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.AdRequestConfig;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import com.priledor.style.picscollage.AdAdapter;

public class FacebookInterstitialAdapter extends AdAdapter {
    private InterstitialAd interstitialAd;

    public FacebookInterstitialAdapter(Context context, AdRequestConfig config) {
        super(context, config);
    }

    public static boolean initSDK(Context applicationContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AdLog.logInfoWithTag("FacebookInterstitialAdapter", "create Ad, FACEBOOK, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final void configure() {
        // Writes 60 * 60 = 3600 as the first rule, with 100 and 5 as the other two.
        config.setFrequencyRules(60 * 60, 100, 5);
    }

    @Override
    public final void startRequest() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The id check runs inside the posted task, so an empty id list fails with
                    // code 15 asynchronously rather than during startRequest.
                    if (config.ids.length <= 0) {
                        AdLog.logError("Facebook Interstitial Adapter onLoad() must have plamentId");
                        notifyFailed(AdErrors.byCode(15));
                        return;
                    }

                    interstitialAd = new InterstitialAd(appContext, config.ids[0]);
                    interstitialAd.setAdListener(adListener);

                    InterstitialAd loadingAd = interstitialAd;
                    // Every cache flag is passed, not a subset chosen from the request config.
                    EnumSet<CacheFlag> cacheFlags = CacheFlag.ALL;
                    loadingAd.loadAd(cacheFlags);

                } catch (Throwable e) {
                    // Anything thrown while creating or loading the ad becomes a code 9 failure
                    // carrying the stack trace text.
                    notifyFailed(AdErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                }
            }
        });
    }


    @Override
    public final void cancel() {
        super.cancel();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Destroys the pending ad, if any; an ad already delivered is untouched because
                // onAdLoaded cleared the field first.
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
            }
        });
    }

    /**
     * Initialized with the instance, before any request, so every InterstitialAd created by
     * startRequest reports to this same listener.
     */
    private InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onLoggingImpression(Ad ad) {
            //Nothing
        }

        @Override
        public void onError(final Ad ad, final AdError error) {
            // Errors go to notifyFailed directly, without posting to mainHandler as onAdLoaded
            // does.
            notifyFailed(AdErrors.ofSdkMessage("Facebook Interstitial", error.getErrorMessage()));
        }

        @Override
        public void onAdLoaded(final Ad ad) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AdLog.isDebuggable()) {
                        AdLog.logInfoWithTag("FacebookInterstitialAdapter", "onAdLoaded(), ad = " + String.valueOf(ad));
                    }
                    // A null ad from the SDK, or a field already cleared by another path, turns
                    // the success callback into failure code 20.
                    if (ad == null || interstitialAd == null) {
                        AdLog.logInfoWithTag("FacebookInterstitialAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyFailed(AdErrors.byCode(20));
                        return;
                    } else {
                        AdLog.logInfoWithTag("FacebookInterstitialAdapter", "onAdLoaded(), Load Success, Facebook!");
                    }

                    FacebookInterstitialAd psdkAd = new FacebookInterstitialAd(config, interstitialAd);

                    List interstitialAdList = new ArrayList<>();
                    interstitialAdList.add(psdkAd);
                    // Cleared before notifying so cancel can no longer destroy the delivered ad.
                    interstitialAd = null;
                    notifyFinished(interstitialAdList);
                }
            });
        }

        @Override
        public void onAdClicked(final Ad ad) {
            //Nothing
        }

        @Override
        public void onInterstitialDisplayed(final Ad ad) {
            //Nothing
        }

        @Override
        public void onInterstitialDismissed(final Ad ad) {
            //Nothing
        }
    };
}
