/*
 * Connects the framework's AdAdapter to AdmobRewardManager, which does the actual rewarded video
 * loading. startRequest and cancel pass this adapter and the manager's placementName to
 * beginLoading and cancelLoading. The adapter also serves as a
 * SingleInstanceAdapterManager.AdapterFactory: it supplies its config and creates an AdmobRewardAd
 * for a given config. Loadability follows the manager's initialized flag, so initializeSDK must
 * have completed before isLoadable returns true.
 */
package net.vallara.ads.adadapter.AdmobRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.priledor.style.picscollage.AdAdapter;
import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.AdmobRewardAd;
import com.priledor.style.picscollage.AdmobRewardManager;
import com.priledor.style.picscollage.AdRequestConfig;
import com.priledor.style.picscollage.SingleInstanceAdapterManager;

public class AdmobRewardedVideoAdapter extends AdAdapter implements SingleInstanceAdapterManager.AdapterFactory {
    // Returns false when the rewarded video classes cannot be loaded or the Android version is too old.
    public static boolean initSDK(Context context) {
        try {
            // Touching the class objects forces them to load; if the rewarded video classes are
            // absent, the resulting Error is caught and the check fails.
            RewardedVideoAd.class.getSimpleName();
            RewardedVideoAdListener.class.getSimpleName();
        } catch (Error error) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            AdLog.logInfoWithTag("AdmobRewardAdapter", "create Ad, ADMOB, SDK_INT < GINGERBREAD, Return false!");
            return false;
        }
        return true;
    }

    public AdmobRewardedVideoAdapter(Context context, AdRequestConfig config) {
        super(context, config);
    }

    @Override
    public void configure() {
        config.setFrequencyRules(1800, -1, -1);
    }

    public static void initializeSDK(Application application, Runnable callback) {
        // When the SDK cannot be used, the callback still runs right away, so callers waiting on
        // initialization are not left without an answer.
        if (!initSDK(application)) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        AdmobRewardManager.isMainThread().initialize(application, backgroundHandler, new Handler(), callback);
    }


    @Override
    public final SingleInstanceAdapterManager.Callback createAdapter(AdRequestConfig adConfig) {
        return new AdmobRewardAd(adConfig);
    }

    @Override
    public final AdRequestConfig getConfig() {
        return config;
    }

    @Override
    public final void startRequest() {
        // An empty id array fails with error code 15 before the manager is asked to load.
        if (config.ids.length <= 0) {
            AdLog.logError("Admob reward Adapter onLoad() must have plamentId");
            notifyFailed(AdErrors.byCode(15));
            return;
        }
        AdmobRewardManager.isMainThread().beginLoading(AdmobRewardManager.placementName, this);
    }

    @Override
    public final void cancel() {
        // The base cancel runs first, then the manager is told to drop this adapter for the
        // placement.
        super.cancel();
        AdLog.logDebugWithTag("AdmobRewardAdapter", "Admob reward adapter cancelled");
        AdmobRewardManager.isMainThread().cancelLoading(AdmobRewardManager.placementName, this);
    }

    @Override
    public boolean isLoadable() {
        return AdmobRewardManager.isMainThread().initialized;
    }
}
