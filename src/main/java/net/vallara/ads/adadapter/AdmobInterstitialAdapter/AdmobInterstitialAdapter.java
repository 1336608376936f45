/*
 * Loads one interstitial ad through the Google Mobile Ads SDK within the framework's AdAdapter
 * flow. The static initSDK and initializeSDK decide whether this network can be used and start the
 * shared Google setup. configure sets the frequency rules, and startRequest checks the ids and
 * consent, then builds and starts the request on the main thread. The SDK answers through
 * adListener, which either reports an error code or wraps the loaded ad in an AdMobInterstitialAd
 * and hands it to notifyFinished. The interstitialAd field is shared between the posted load task
 * and that listener.
 */
package net.vallara.ads.adadapter.AdmobInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.AdMobInterstitialAd;
import com.priledor.style.picscollage.AdObject;
import com.priledor.style.picscollage.AdRequestConfig;
import com.priledor.style.picscollage.AdSdkManager;
import com.priledor.style.picscollage.AppContext2;
import com.priledor.style.picscollage.GoogleAdCommon;

import java.util.ArrayList;
import java.util.List;

import com.priledor.style.picscollage.AdAdapter;

public class AdmobInterstitialAdapter extends AdAdapter {
    /**
     * Set only by setSdkFlagged and never reset here; together with GoogleAdCommon's device flag
     * and API level 24 or higher, it makes initSDK return false.
     */
    private static boolean sdkFlagged = false;
    protected InterstitialAd interstitialAd;

    protected AdListener adListener = new AdListener() {
        @Override
        public final void onAdFailedToLoad(int i) {
            notifyFailed(AdErrors.ofSdkCode("Admob Interstitial", i));
        }

        @Override
        public final void onAdLoaded() {
            AdLog.logInfoWithTag("AdmobInterstitialAdapter", "onAdLoaded()");
            AdMobInterstitialAd adMobInterstitialAd = new AdMobInterstitialAd(config, interstitialAd);
            List<AdObject> adObjects = new ArrayList<>();
            adObjects.add(adMobInterstitialAd);
            // The field is cleared before notifying, so the adapter no longer holds the ad once
            // the AdMobInterstitialAd owns it.
            interstitialAd = null;
            notifyFinished(adObjects);
        }
    };

    public static void setSdkFlagged() {
        sdkFlagged = true;
    }


    public static boolean initSDK(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            AdLog.logInfoWithTag("AdmobInterstitialAdapter", "create Ad, ADMOB, SDK_INT < GINGERBREAD, Return false!");
            return false;
        }

        boolean sdkReady = true;

        // Example: after setSdkFlagged, a flagged device on API 24 gets false, while the same
        // device on API 23 still gets true.
        if (sdkFlagged && GoogleAdCommon.isHuaweiDevice && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sdkReady = false;
        }

        return sdkReady;
    }

    public static void initializeSDK(Application app, Runnable callback) {
        GoogleAdCommon.initialize(app, callback, backgroundHandler);
    }

    @Override
    public final boolean isLoadable() {
        return GoogleAdCommon.canShowAds();
    }

    public AdmobInterstitialAdapter(Context context, AdRequestConfig config) {
        super(context, config);
    }

    @Override
    public final void configure() {
        config.setFrequencyRules(3600, 100, 5);
    }

    @Override
    public final void startRequest() {
        // Only ids[0] is used as the ad unit; an empty array fails at once with error code 15 and
        // makes no SDK call.
        if (config.ids.length <= 0) {
            AdLog.logError("Admob Interstitial Adapter onLoad() must have plamentId");
            notifyFailed(AdErrors.byCode(15));
            return;
        }

        // On flagged devices, a missing ad permission from AdSdkManager blocks the load entirely,
        // instead of falling back to the non-personalized request used below.
        if (GoogleAdCommon.isHuaweiDevice && !AdSdkManager.SingletonHolder.getInstance().isAdAllowed()) {
            AdLog.logErrorWithTag("AdmobInterstitialAdapter", "GDPR NOT CONSENT HUWEI User can't onLoad ");
            notifyFailed(AdErrors.ofSdkMessage(config.setting.name, "GDPR NOT CONSENT HUWEI User can't onLoad "));
            return;
        }

        // The SDK objects are created and loaded on the main looper. startRequest returns before
        // the load begins, and results arrive later through adListener.
        new Handler(AppContext2.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitialAd = new InterstitialAd(appContext);
                    interstitialAd.setAdUnitId(config.ids[0]);
                    interstitialAd.setAdListener(adListener);
                    AdLog.logInfoWithTag("AdmobInterstitialAdapter", "onLoad(), Start Load AdmobInterstitialAd, interstitialAd = " + interstitialAd);
                    AdRequest.Builder builder = new AdRequest.Builder();
                    if (!TextUtils.isEmpty(config.contentUrl)) {
                        builder.setContentUrl(config.contentUrl);
                    }
                    Bundle bundle = new Bundle();
                    // npa=1 asks the SDK for non-personalized ads when the ad manager reports that
                    // ads are not allowed.
                    if (!AdSdkManager.SingletonHolder.getInstance().isAdAllowed()) {
                        bundle.putString("npa", "1");
                    }
                    // Unless the region code is the literal "unknow", it is passed as the
                    // max_ad_content_rating extra.
                    if (!AdSdkManager.SingletonHolder.getInstance().regionCode.equals("unknow")) {
                        bundle.putString("max_ad_content_rating", AdSdkManager.SingletonHolder.getInstance().regionCode);
                    }
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

                    AdRequest request = builder.build();
                    interstitialAd.loadAd(request);
                } catch (Throwable e) {
                    // Any failure while building or starting the request, including an Error, is
                    // reported as code 9 with the stack trace instead of being thrown on the main
                    // thread.
                    notifyFailed(AdErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                }
            }
        });
    }

}
