/*
 * Loads a single InMobi native ad for the first placement id in the request config and reports the
 * result through the AdAdapter notifyFinished and notifyFailed callbacks. initializeSDK runs the
 * SDK initializer on the shared background handler, and isLoadable stays false until that has
 * completed. startRequest posts ad construction and loading to the same handler. The adListener
 * field turns SDK callbacks into adapter events: success wraps the ad in a one-element list,
 * failure becomes an error, and impressions and clicks go to the wrapper kept in adWrapper.
 */
package net.vallara.ads.adadapter.InmobiNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.Logger4;
import com.priledor.style.picscollage.BackgroundHandlers;
import com.priledor.style.picscollage.AdAdapter;
import com.priledor.style.picscollage.AppContext2;
import com.priledor.style.picscollage.InmobiInitializer;
import com.priledor.style.picscollage.InmobiNativeAd;
import com.priledor.style.picscollage.InmobiNativeAdWrapper;
import com.priledor.style.picscollage.InmobiNativeListener;
import com.priledor.style.picscollage.InmobiRequestStatus;
import com.priledor.style.picscollage.AdRequestConfig;

import java.util.ArrayList;

public class InmobiNativeAdapter extends AdAdapter {

    private static final String TAG = "InmobiNativeAdapter";

    private InmobiNativeAd inmobiAd;
    private InmobiNativeAdWrapper adWrapper;

    /**
     * initSDK always returns true, so the initializer always runs on the shared background handler.
     */
    public static void initializeSDK(Application app, Runnable runnable) {
        if (!initSDK(app)) return;
        InmobiInitializer.initialize(app, runnable, BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler);
    }

    public static boolean initSDK(Context context) {
        return true;
    }

    public InmobiNativeAdapter(Context context, AdRequestConfig config) {
        super(context, config);
    }

    @Override
    public final void configure() {
        config.setFrequencyRules(9000, 100, 5);
    }

    @Override
    public final boolean isLoadable() {
        // Requests count as loadable only after InmobiInitializer reports that initialization has
        // finished.
        return InmobiInitializer.isInitialized();
    }

    private InmobiNativeListener adListener = new InmobiNativeListener() {
        @Override
        public final void onAdLoadFailed(InmobiNativeAd ad, InmobiRequestStatus status) {
            super.onAdLoadFailed(ad, status);
            Logger4.debug(TAG, "=onAdLoadFailed +" + status.message);
            // The SDK's status message is wrapped with the "InmobiNative" label before the adapter
            // reports failure.
            InmobiNativeAdapter.this.notifyFailed(AdErrors.ofSdkMessage("InmobiNative", status.message));
        }

        @Override
        public final void onAdImpressed(InmobiNativeAd ad) {
            super.onAdImpressed(ad);
            Logger4.debug(TAG, "=onAdImpressed");
            // adWrapper is only assigned on a successful load, so impressions and clicks that
            // arrive before one are dropped.
            if (adWrapper != null) {
                adWrapper.notifyImpression();
            }
        }

        @Override
        public final void onAdClicked(InmobiNativeAd ad) {
            super.onAdClicked(ad);
            Logger4.debug(TAG, "=onAdClicked");
            if (adWrapper != null) {
                adWrapper.notifyClicked();
            }
        }

        @Override
        public final void onAdLoadSucceeded(InmobiNativeAd ad) {
            super.onAdLoadSucceeded(ad);
            Logger4.debug(TAG, "=onAdLoadSucceeded");
            if (ad != null) {
                ArrayList arrayList = new ArrayList<>();
                // Each successful load replaces adWrapper, so later impression and click events
                // reach the newest wrapper only.
                adWrapper = new InmobiNativeAdWrapper(InmobiNativeAdapter.this.config, ad);
                arrayList.add(adWrapper);
                InmobiNativeAdapter.this.notifyFinished(arrayList);
            } else {
                Logger4.warn("inmobi ad is null or empty");
                // A success callback carrying a null ad is reported as failure code 20.
                InmobiNativeAdapter.this.notifyFailed(AdErrors.byCode(20));
            }
        }
    };

    @Override
    public final void startRequest() {
        // Without any placement id the request fails at once with code 15, and nothing is posted
        // to the background handler.
        if (config.ids.length <= 0) {
            Logger4.error("Inmobi native Adapter onLoad() must have plamentId");
            notifyFailed(AdErrors.byCode(15));
            return;
        }

        // A vendor over its frequency cap already failed with code 14 in load(), before this
        // request.

        BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first id is used; any further ids in config.ids are ignored.
                    String placementId = config.ids[0];
                    // load() has started the timeout and logged the request.
                    // A placement id that is not a number after trimming throws here. The catch
                    // below reports it as code 9.
                    inmobiAd = new InmobiNativeAd(AppContext2.getContext(), Long.parseLong(placementId.trim()), adListener);
                    inmobiAd.shouldLoad = true;
                    inmobiAd.load();
                } catch (Exception e) {
                    // This covers failures from the constructor and from load() as well as
                    // parsing. The full stack trace goes into the message, and no exception
                    // escapes to the background handler.
                    notifyFailed(AdErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                }
            }
        });
    }
}
