/*
 * Loads one Facebook native banner ad for the first placement id in the config and reports it
 * through the base adapter's notify methods. startRequest creates the NativeBannerAd, attaches a
 * listener and starts the load. The load callback is replayed on a Handler made in startRequest,
 * wraps the ad in a FacebookNativeBannerAd and passes it to notifyFinished. The nativeBannerAd
 * field is shared by that callback and cancel: whichever clears it first decides whether the ad is
 * delivered or destroyed.
 */
package net.vallara.ads.adadapter.FacebooknativeBannerAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.priledor.style.picscollage.AdAdapter;
import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.AdRequestConfig;
import com.priledor.style.picscollage.FacebookNativeBannerAd;

import java.util.ArrayList;
import java.util.List;

public class FacebooknativeBannerAdapter
        extends AdAdapter {
    private NativeBannerAd nativeBannerAd;
    private Handler uiHandler;

    public FacebooknativeBannerAdapter(Context context, AdRequestConfig adRequestConfig) {
        super(context, adRequestConfig);
    }

    /**
     * Version gate only: logs and returns false below API level 15 (ICE_CREAM_SANDWICH_MR1), true
     * otherwise; nothing is initialized here.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AdLog.logError("Failed to Create Ad, The Android version wasn't supported! Facebook support version is 15");
            return false;
        }
        return true;
    }

    @Override
    public final void cancel() {
        super.cancel();
        // Destroys an ad that is still loading and clears the field, so a later onAdLoaded sees
        // null and reports failure instead of delivering it.
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
            nativeBannerAd = null;
        }
    }

    @Override
    public final void configure() {
        config.configureFrequency(100);
    }

    @Override
    public final void startRequest() {
        // Only the first id is used as the placement; with none, the request fails at once with
        // code 15 and no SDK object is created.
        if (config.ids.length <= 0) {
            AdLog.logError("Facebook Adapter onLoad() must have plamentId");
            notifyFailed(AdErrors.byCode(15));
            return;
        }
        // new Handler() binds to the looper of the thread calling startRequest, so onAdLoaded's
        // work runs back on that thread.
        uiHandler = new Handler();
        try {
            nativeBannerAd = new NativeBannerAd(new AdAdapter.UnlockDeferredContext(appContext), config.ids[0]);
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public final void onAdClicked(Ad ad) {
                }

                @Override
                public final void onAdLoaded(final Ad ad) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (AdLog.isDebuggable()) {
                                AdLog.logInfoWithTag("FacebooknativeBannerAdapter", "onAdLoaded(), ad = " + String.valueOf(ad));
                            }
                            // A null field here means cancel ran between the load and this posted
                            // task, so the load is reported as failed with code 20, as it is for a
                            // null ad.
                            if ((ad != null) && (nativeBannerAd != null)) {
                                AdLog.logInfoWithTag("FacebooknativeBannerAdapter", "onAdLoaded(), Load Success, Facebook!");
                                FacebookNativeBannerAd loadedAd = new FacebookNativeBannerAd(config, nativeBannerAd);
                                List list = new ArrayList<>();
                                list.add(loadedAd);
                                // The field is cleared before notifying so a later cancel does not
                                // destroy the ad now held by the FacebookNativeBannerAd.
                                nativeBannerAd = null;
                                notifyFinished(list);
                                return;
                            }
                            AdLog.logInfoWithTag("FacebooknativeBannerAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                            notifyFailed(AdErrors.byCode(20));
                        }
                    });
                }

                @Override
                public final void onError(Ad ad, AdError error) {
                    notifyFailed(AdErrors.ofSdkMessage("Facebook Native", error.getErrorMessage()));
                }

                @Override
                public final void onLoggingImpression(Ad ad) {
                }

                @Override
                public final void onMediaDownloaded(Ad ad) {
                }
            });
            NativeBannerAd bannerAd = nativeBannerAd;
            bannerAd.loadAd();
            return;
        } catch (Exception e) {
            // Any exception from creating the ad or starting the load is reported as code 9, with
            // the full stack trace in the message.
            notifyFailed(AdErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
        }
    }
}
