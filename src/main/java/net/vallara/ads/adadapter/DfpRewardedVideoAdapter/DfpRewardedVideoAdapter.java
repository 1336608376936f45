/*
 * Rewarded-video adapter that reuses the Admob rewarded-video adapter unchanged for SDK setup,
 * loading and loadability, and differs only in the frequency rules it writes into the request
 * config.
 */
package net.vallara.ads.adadapter.DfpRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;

import com.priledor.style.picscollage.AdRequestConfig;

import net.vallara.ads.adadapter.AdmobRewardedVideoAdapter.AdmobRewardedVideoAdapter;

public class DfpRewardedVideoAdapter extends AdmobRewardedVideoAdapter {
    public DfpRewardedVideoAdapter(Context context, AdRequestConfig config) {
        super(context, config);
    }

    public static boolean initSDK(Context context) {
        return AdmobRewardedVideoAdapter.initSDK(context);
    }

    public static void initializeSDK(Application application, Runnable succeed) {
        AdmobRewardedVideoAdapter.initializeSDK(application, succeed);
    }

    @Override
    public boolean isLoadable() {
        return super.isLoadable();
    }

    @Override
    public void configure() {
        // Only the first rule gets a value here, 30 * 60 = 1800; the other two are both passed as
        // -1.
        config.setFrequencyRules(30 * 60,
                -1,
                -1);
    }
}
