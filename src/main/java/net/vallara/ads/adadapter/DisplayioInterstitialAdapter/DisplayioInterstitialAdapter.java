/*
 * Connects the DisplayIO interstitial SDK to the AdAdapter request flow through the shared object
 * returned by DisplayioManager.isMainThread(): initializeSDK initializes it, startRequest and
 * cancel register and remove this adapter under the first config id, and isLoadable reads its
 * initialized flag. As a SingleInstanceAdapterManager factory it also builds one
 * DisplayioInterstitialAd per config.
 */
package net.vallara.ads.adadapter.DisplayioInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.AdManager2;
import com.priledor.style.picscollage.ConsentState;
import com.priledor.style.picscollage.DisplayioInterstitialAd;
import com.priledor.style.picscollage.DisplayioManager;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.SingleInstanceAdapterManager;
import com.priledor.style.picscollage.AdRequestConfig;

import com.priledor.style.picscollage.AdAdapter;

public class DisplayioInterstitialAdapter extends AdAdapter implements SingleInstanceAdapterManager.AdapterFactory {
    public DisplayioInterstitialAdapter(Context appContext, AdRequestConfig config) {
        super(appContext, config);
    }

    public static boolean initSDK(Context applicationContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            AdLog.logError("Failed to Create Ad, The Android version wasn't supported! DisplayIO Interstitial support version is " + 9);
            return false;
        } else {
            return true;
        }
    }

    /**
     * When the platform check fails, succeed still runs, so a caller waiting on it is not left
     * hanging; it just gets no initialization.
     */
    public static void initializeSDK(Application application,
                                     final Runnable succeed) {
        if (!initSDK(application)) {
            if (succeed != null) {
                succeed.run();
            }
            return;
        }

        DisplayioManager.isMainThread().initialize(application,
                mainHandler, new Handler(), succeed);
    }

    /**
     * Maps the flag to personalized or non-personalized consent and stamps it with the current
     * time in milliseconds.
     */
    public static void updateGdprConsentGranted(boolean granted) {
        ConsentState consent = granted ? ConsentState.CONSENT_PERSONALIZED_ADS
                : ConsentState.CONSENT_NON_PERSONALIZED_ADS;

        AdManager2.getInstance().updateConsent(consent, "", System.currentTimeMillis());
    }

    @Override
    public final void configure() {
        config.setFrequencyRules(2 * 60 * 60, 4, 1);
    }

    @Override
    public final void startRequest() {
        // An empty or null first id fails at once with code 15 and never reaches the SDK.
        if (TextUtils.isEmpty(config.ids[0])) {
            notifyFailed(AdErrors.byCode(15));
            return;
        }

        DisplayioManager.isMainThread().startLoading(config.ids[0], this);
    }

    @Override
    public final boolean isLoadable() {
        return DisplayioManager.isMainThread().initialized;
    }

    @Override
    public final void cancel() {
        // Removes this adapter's registration for the same id before the base cancel runs.
        DisplayioManager.isMainThread().cancelLoading(config.ids[0], this);

        super.cancel();
    }

    @Override
    public final SingleInstanceAdapterManager.Callback createAdapter(AdRequestConfig config) {
        return new DisplayioInterstitialAd(config);
    }
}
