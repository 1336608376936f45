/*
 * Singleton front end for rewarded-ad placements, which it resolves to controllers through
 * RewardAdCache. Static helpers preload, fetch one ad, and count inventory for a placement,
 * returning an empty list or zero when no controller exists. activePlacements must run to register
 * placement names; it also calls initialize, which installs a RemoteConfig2 listener once so that
 * the cache is rebuilt on a background handler after config changes. createLoader hands out
 * NativeAdLoader instances, and their controllers come from this manager.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RewardAdManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so that other threads
     * never see a partly constructed instance.
     */
    private static volatile RewardAdManager instance;
    private RewardAdCache rewardCache;
    private boolean initialized;

    private RewardAdManager() {

        this.rewardCache = new RewardAdCache();
    }

    public static NativeAdLoader createLoader(String placement) {
        return new NativeAdLoader(placement);
    }

    public static RewardAdManager getInstance(){
        // The first check avoids taking the lock once the instance exists. The second check, made
        // under the lock, stops two threads from each creating an instance.
        if (instance == null) {
            synchronized (RewardAdManager.class) {
                if (instance == null) {
                    instance = new RewardAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps order and returns only the RewardAdBase items; an input with none gives an empty list.
     */
    static List<RewardAdBase> filterRewardAds(List<AdObject> p_listAdObject){
        List<RewardAdBase> result = new ArrayList<RewardAdBase>();
        for(AdObject adObject:p_listAdObject){
            if(adObject instanceof RewardAdBase){
                result.add((RewardAdBase) adObject);
            }
        }
        return result;
    }

    public static void setCacheSize( int n ,String placement){
        // n must be positive and the placement must be non-empty. Otherwise the call is logged and
        // ignored, and n is passed on as the preload count.
        if (n <= 0 || TextUtils.isEmpty(placement)) {
            AdLog.logDebug("Parameter is not legal");
            return;
        }
        AdPlacementController controller = getInstance().getPlacement(AppContext2.getContext(),placement);
        if(controller == null){
            return ;
        }
        controller.preloadAds(AppContext2.getContext(),n);

    }

    public static List<RewardAdBase>fetchRewardAds(String placement){
        AdPlacementController controller = getInstance().getPlacement(AppContext2.getContext(),placement);
        if(controller == null){
            return new ArrayList<>();
        }
        // Exactly one ad is requested. Unlike the native path there is no standby top-up, so the
        // result holds at most what the placement supplied.
        List<AdObject> adObjectList = controller.fetchAds(1,false,placement);

        return filterRewardAds(adObjectList);
    }

    public static int getAdCount(String placement) {
        AdPlacementController controller = getInstance().getPlacement(AppContext2.getContext(),placement);
        if(controller == null){
            return 0;
        }
        return controller.getInventorySize();
    }

    /**
     * The ad is about to show: it is tagged with the UI tag its show is recorded under.
     */
    public final void recordShow(RewardAdBase ad, String uiTag) {
        ad.setUnitId(uiTag);
    }

    public final AdPlacementController getPlacement(Context context, String placement) {
        return rewardCache.getPlacement(context,placement);
    }

    public final void activePlacements(final String... placementIds) {
        AdLog.logInfoWithTag("AcbAdsInit", "AcbRewardAdManager  activePlacementInProcess ");
        final RewardAdManager manager = getInstance();
        // Same order as the native manager: the app context is ensured, then the listener is
        // installed, and only then are the placements registered and stored under
        // CONFIG_PLACEMENTS.
        AppContext2.ensureInitialized();
        manager.initialize();
        rewardCache.register(placementIds);
        RemoteConfig2.setValue("CONFIG_PLACEMENTS", (Object) placementIds);
        AdLog.logInfoWithTag("AcbAdsInit", "AcbRewardAdManager  activePlacementInProcess  end");
    }

    public final synchronized void initialize() {
        // Guarded by the instance lock, so at most one config listener is added.
        if (initialized) {
            return;
        }
        AdLog.logInfoWithTag("AcbAdsInit", "AcbRewardAdManager  init ");
        initialized = true;
        RemoteConfig2.addListener(new ConfigListener() {
            @Override
            public final void onChanged() {
                // The rebuild runs on the background handler, not on the thread that reports the
                // change.
                BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        rewardCache.reloadCache();
                    }
                });
            }
        });
        AdLog.logInfoWithTag("AcbAdsInit", "AcbRewardAdManager  init  end");
    }

}
