/*
 * Loads one Facebook Audience Network native ad and hands it over wrapped in a FacebookNativeAd
 * together with a view-type choice read from the config. startRequest and cancel run on the
 * calling thread; only the success callback is posted, to a Handler that startRequest creates on
 * that thread. The nativeAd field carries the pending ad from request to callback, and whichever
 * of hand-off or cancel runs first clears it.
 */
package net.vallara.ads.adadapter.FacebookNativeAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.priledor.style.picscollage.AdAdapter;
import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.FacebookNativeAd;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.AdRequestConfig;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdapter extends AdAdapter {
    private String logTag = "AcbLog.FacebookAdapter";
    private String viewType = "IMAGEVIEW";

    public FacebookNativeAdapter(Context context, AdRequestConfig config) {
        super(context, config);
        // The field initializer never survives construction: the value becomes the
        // primaryViewOption custom parameter, or MEDIAVIEW when that is missing or empty, so a
        // config without the parameter yields MEDIAVIEW, not IMAGEVIEW.
        viewType = (String) config.customParams.get("primaryViewOption");
        if (TextUtils.isEmpty(viewType)) {
            viewType = "MEDIAVIEW";
        }
        AdLog.logDebug(viewType);
    }

    private NativeAd nativeAd;
    /**
     * Assigned at the end of startRequest and read by onAdLoaded only when the callback fires.
     */
    private Handler handler;

    public static boolean initSDK(Context applicationContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AdLog.logError("Failed to Create Ad, The Android version wasn't supported! Facebook support version is " + 15);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final void configure() {
        config.configureFrequency(100);
    }

    @Override
    public final void startRequest() {

        try {
            // An empty id list fails with code 15 right away; ids[0] is the placement id.
            if (config.ids.length <= 0) {
                AdLog.logError("Facebook Adapter onLoad() must have plamentId");
                notifyFailed(AdErrors.byCode(15));
                return;
            }

            AdAdapter.UnlockDeferredContext unlockDeferredContext = new AdAdapter.UnlockDeferredContext(appContext);

            nativeAd = new NativeAd(unlockDeferredContext, config.ids[0]);

            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onLoggingImpression(Ad ad) {
                    //Nothing
                }

                @Override
                public void onError(final Ad ad, final AdError error) {
                    // Errors go straight to notifyFailed without posting to the handler.
                    notifyFailed(AdErrors.ofSdkMessage("Facebook Native", error.getErrorMessage()));
                }

                @Override
                public void onAdLoaded(final Ad ad) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (AdLog.isDebuggable()) {
                                AdLog.logInfoWithTag(logTag, "onAdLoaded(), ad = " + String.valueOf(ad));
                            }
                            // If cancel cleared the field before this task ran, the load is
                            // reported as failure code 20 instead of being delivered.
                            if (ad == null || nativeAd == null) {
                                AdLog.logInfoWithTag(logTag, "onAdLoaded(), Load Success, But The ad is Null, Return!");
                                notifyFailed(AdErrors.byCode(20));
                                return;
                            } else {
                                AdLog.logInfoWithTag(logTag, "onAdLoaded(), Load Success, Facebook!");
                            }

                            FacebookNativeAd psdkAd = new FacebookNativeAd(config, nativeAd, viewType);

                            List adWrappers = new ArrayList<>();
                            adWrappers.add(psdkAd);
                            // Cleared before notifying so a later cancel does not destroy the ad
                            // now owned by the FacebookNativeAd.
                            nativeAd = null;
                            notifyFinished(adWrappers);
                        }
                    });
                }

                @Override
                public void onAdClicked(final Ad ad) {
                    //Nothing
                }

                @Override
                public void onMediaDownloaded(final Ad ad) {
                    //Nothing
                }

            });

            // In debuggable builds an optional second id is registered as a test device.
            if (AdLog.isDebuggable() && config.ids.length > 1) {
                if (!TextUtils.isEmpty(config.ids[1])) {
                    AdSettings.addTestDevice(config.ids[1]);
                }
            }

            boolean isPreCacheImage = config.listener.preCacheImage;
            boolean isPreCacheVideo = config.listener.preCacheVideo;

            AdLog.logDebugWithTag(logTag, "isPreCacheImage" + isPreCacheImage);
            AdLog.logDebugWithTag(logTag, "isPreCacheVideo" + isPreCacheVideo);

            // Either pre-cache flag from the listener is enough to request MediaCacheFlag.ALL;
            // only when both are false is NONE used, e.g. image true and video false still gives
            // ALL.
            if (isPreCacheImage || isPreCacheVideo) {
                NativeAd loadingAd = nativeAd;
                NativeAdBase.MediaCacheFlag cacheFlag = NativeAdBase.MediaCacheFlag.ALL;
                loadingAd.loadAd(cacheFlag);
            } else {
                NativeAd loadingAd = nativeAd;
                NativeAdBase.MediaCacheFlag cacheFlag = NativeAdBase.MediaCacheFlag.NONE;
                loadingAd.loadAd(cacheFlag);
            }
        } catch (Throwable e) {
            // Anything thrown while building or loading the ad becomes a code 9 failure with the
            // stack trace text; the handler below is still created afterwards.
            notifyFailed(AdErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
        }

        // new Handler() binds to the looper of the thread calling startRequest, so that thread
        // must have a Looper, and the hand-off in onAdLoaded runs there.
        handler = new Handler();
    }

    @Override
    public final void cancel() {
        super.cancel();

        // Destroys and clears the pending ad synchronously on the calling thread, after the base
        // cancel.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

    }


}
