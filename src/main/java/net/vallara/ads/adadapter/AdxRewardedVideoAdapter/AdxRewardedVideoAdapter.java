/*
 * Behaves as the DFP rewarded video adapter except for configure. initSDK, initializeSDK and
 * isLoadable forward to DfpRewardedVideoAdapter, and configure sets the same frequency rule values
 * as the AdMob rewarded adapter.
 */
package net.vallara.ads.adadapter.AdxRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;

import com.priledor.style.picscollage.AdRequestConfig;

import net.vallara.ads.adadapter.DfpRewardedVideoAdapter.DfpRewardedVideoAdapter;

public class AdxRewardedVideoAdapter extends DfpRewardedVideoAdapter {
    public AdxRewardedVideoAdapter(Context context, AdRequestConfig config) {
        super(context, config);
    }

    @Override
    public final void configure() {
        config.setFrequencyRules(1800, -1, -1);
    }

    public static boolean initSDK(Context context) {
        return DfpRewardedVideoAdapter.initSDK(context);
    }

    public static void initializeSDK(Application app, Runnable callback){
        DfpRewardedVideoAdapter.initializeSDK(app, callback);
    }

    @Override
    public final boolean isLoadable() {
        return super.isLoadable();
    }
}
