/*
 * Keeps one placement's inventory of loaded ads sorted by bid and decides which of three load
 * strategies should run to keep it filled. Ads arrive through onStrategySucceeded or addAdsAsync,
 * are inserted by bid with optional duplicate and installed-package filtering, and leave through
 * fetchAds, expiry or timeout. Each of these changes re-runs updateStrategies. Automatic loading
 * is gated by the preload strategy (screen state for APP, session broadcasts for SESSION, explicit
 * preloadAds calls for INITIATIVE) and by network state, while queued loaders are served first
 * from newly loaded ads. Most state changes are posted to one background handler thread shared by
 * all controllers, and inventory access is synchronized on the controller.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import com.priledor.style.picscollage.AdPlacementConfig.PreloadConfig.PreloadStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public final class AdPlacementController implements AppStateMonitor.NetworkChangeListener, AppStateMonitor.ForegroundListener, AdStrategy.StrategyListener {

    /**
     * Static, so it is shared by every controller instance; it is created lazily in getHandler,
     * and all controllers' posted work runs one task at a time on that thread.
     */
    private static Handler workerHandler;
    public AdPlacementConfig config;
    public AdError2 loadResult;
    private Context appContext;
    private PlacementLoaderManager listener;
    private StandardLoadStrategy loadStrategy;
    private HigherCpmLoadStrategy initiativeStrategy;
    private PreemptionLoadStrategy preemptionStrategy;
    private List<AdStrategy> strategies;
    /**
     * Loaders waiting for ads. They are filled in onStrategySucceeded and all failed together when
     * the load strategy fails. While the list is non-empty, the load strategy keeps running even
     * without preload config or network.
     */
    private List<AdLoader2> pendingRequests = new ArrayList<>();

    /**
     * Kept sorted by addAds: highest cpm first, and among equal cpm the earlier-expiring ad first,
     * so the head holds the top bid.
     */
    private LinkedList<AdObject> adInventory = new LinkedList<>();

    /**
     * Number of ads still wanted by the last preloadAds call under INITIATIVE; addAds lowers it by
     * the net growth of the inventory and clamps it at 0.
     */
    private int preloadCount = 0;
    /**
     * Size of the loader queue captured when ads last arrived; it is only read for diagnostics in
     * onStrategyFailed.
     */
    private int pendingLoaderCount = 0;
    /**
     * Gate for automatic loading. requestAds(null) sets it from isNetworkUsable and resetLoadFlag
     * clears it, so preloading stays stopped until the next recheck.
     */
    private boolean networkConnected;

    /**
     * Bid that the initiative strategy must beat. Any value not above 0 means there is no
     * threshold, and updateLoadState then falls back to preloadCount.
     */
    private float minPreloadBid = -1;
    /**
     * Guarded by its own monitor rather than the controller's; ListenerNotifier copies it under
     * that lock.
     */
    final Set<Listener> listeners = new HashSet<>();

    private boolean hasLoadConfig() {
        return config.preload != null;
    }

    /**
     * Session broadcast callback; it only posts a recheck, so strategy state is changed on the
     * worker thread alone.
     */
    private EventListener reloadListener = new EventListener() {
        @Override
        public final void onEvent(final String event) {
            getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    reloadByPreloadStrategy();
                }
            });
        }
    };

    private ConnectivityManager connectivityManager;
    /**
     * Last connectivity state seen by onNetworkChanged. It starts false, so the first report of a
     * connected network triggers a recheck.
     */
    private boolean lastNetworkState;
    /**
     * Decides whether automatic loading may start. It returns false when there is no preload
     * config, when no connected network is active, or when preloadOnlyInWifi is set and the
     * network is not Wi-Fi.
     */
    private boolean isNetworkUsable() {
        if (!hasLoadConfig()) {
            return false;
        }

        NetworkInfo activeNetworkInfo = null;
        // A failure while getting the service or the network info leaves activeNetworkInfo null,
        // which counts as no network.
        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) AppContext2
                        .getContext().getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Throwable ignored) {

        }
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (!config.preloadOnlyInWifi) {
                return true;
            }
            return activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }

        return false;
    }

    public AdPlacementController(Context context, AdPlacementConfig config, PlacementLoaderManager listener) {
        AdLog.logDebug("AcbAdPlacementController  construct  " + AdPlacementController.this);
        AdLog.logDebug("AcbAdPlacementController  construct  isPreload  " + (config != null && config.preload != null));
        this.config = config;
        this.appContext = context.getApplicationContext();
        this.listener = listener;
        this.strategies = new ArrayList<>();

        // Order matters: canStartStrategy lets a strategy start only if none earlier in this list
        // is loading, so load outranks initiative, which outranks preemption.
        this.strategies.add(getLoadStrategy());
        this.strategies.add(getInitiativeStrategy());
        this.strategies.add(getPreemptionStrategy());

        AdPlacementConfig desc = this.config;
        String preferenceKey = "AdsCount_" + desc.placementId;
        // A non-zero stored count for this placement is reported as that many discarded "dead"
        // ads, and the stored count is then reset to 0.
        Integer lastCountAdsInPreference = PreferenceManager2.getInstance().get(preferenceKey, 0);
        if (lastCountAdsInPreference != 0) {
            AdLog.logVerbose("AcbAdPlacementController_AdsCount", "Dead Ads: ".concat(String.valueOf(lastCountAdsInPreference)));
            Map<String, String> properties = new HashMap<>();
            properties.put("placement_name", desc.placementId);
            properties.put("reason", "dead");
            AdStatistics.logEventRepeatedly("ad_discard", properties, lastCountAdsInPreference);
            PreferenceManager2.getInstance().put(preferenceKey, 0);
        }

        /* register stateReceiver */
        if (hasLoadConfig() && (this.config.preload.strategy == PreloadStrategy.APP || this.config.preload.strategy == PreloadStrategy.SESSION)) {
            // Only APP listens for foreground changes; both APP and SESSION recheck when the
            // network changes.
            if (this.config.preload.strategy == PreloadStrategy.APP) {
                AppStateMonitor.getInstance().addForegroundListener((AppStateMonitor.ForegroundListener) this);
            }
            AppStateMonitor.getInstance().addNetworkChangeListener((AppStateMonitor.NetworkChangeListener) this);

            // The first recheck is posted so that it runs on the worker thread after construction
            // finishes.
            getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    reloadByPreloadStrategy();
                }
            });
        }
    }

    /**
     * Re-checks the session or screen state for the APP and SESSION preload strategies
     * and starts or stops automatic loading accordingly.
     */
    private void reloadByPreloadStrategy() {
        // Unregistering first keeps repeated calls from registering the listener twice; for any
        // strategy other than SESSION it stays unregistered.
        BroadcastRegistry2.unregister(reloadListener);
        if (config.preload == null) {
            return;
        }

        switch (config.preload.strategy) {
            case SESSION:
                BroadcastRegistry2.register("net.acb.diverse.session.SESSION_START", reloadListener);
                BroadcastRegistry2.register("net.acb.diverse.session.SESSION_END", reloadListener);
                // Asks the session provider whether a session is active; a null bundle counts as
                // no session.
                Bundle bundle = ProviderCaller.call3(SessionUris.getSessionUri(AppContext2.getContext()), "METHOD_IS_SESSION_START", null);
                boolean sessionStart = bundle != null && bundle.getBoolean("EXTRA_IS_SESSION_START");
                // requestAds(null) re-reads network usability, which can enable automatic loading;
                // resetLoadFlag disables it.
                if (sessionStart) {
                    requestAds(null);
                } else {
                    resetLoadFlag();
                }
                break;
            case APP:
                boolean isScreenOn;
                // For APP, loading runs only while the screen is on; a failed query counts as
                // screen off.
                try {
                    PowerManager powerManager = (PowerManager) AppContext2.getContext().getSystemService(Context.POWER_SERVICE);
                    isScreenOn = powerManager.isScreenOn();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    isScreenOn = false;
                }
                if (isScreenOn) {
                    requestAds(null);
                } else {
                    resetLoadFlag();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Orders by cpm, then by reversed expiry. It returns 1 when ad1 bids more or, at an equal bid,
     * expires sooner. Example: (cpm 5, exp 50) against (cpm 5, exp 100) gives 1; cpm 3 against cpm
     * 5 gives -1.
     */
    private static int compareAds(AdObject adObject1, AdObject adObject2) {
        if (adObject1.cpm > adObject2.cpm) {
            return 1;
        } else if (adObject1.cpm < adObject2.cpm) {
            return -1;
        } else {
            if (adObject1.expireTime > adObject2.expireTime) {
                return -1;
            } else if (adObject1.expireTime < adObject2.expireTime) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Starts or stops the standard load strategy. loadCount is how many ads preloading still
     * needs. For INITIATIVE it is preloadCount, unless a positive minPreloadBid hands the job to
     * the initiative strategy. For other strategies it is the inventory target minus the current
     * size, so a target of 5 with 3 held gives 2.
     */
    private void updateLoadState() {
        int loadCount = 0;
        if (config.preload != null) {
            PreloadStrategy strategy = config.preload.strategy;
            if (strategy == PreloadStrategy.INITIATIVE) {
                loadCount = minPreloadBid > 0 ? 0 : preloadCount;
            } else {
                loadCount = config.preload.inventory - adInventory.size();
            }
        }
        // Stops only when there is nothing to preload (no config, flag cleared, or nothing
        // missing) and no loader is waiting. Waiting loaders keep the strategy running even when
        // the flag is off.
        if ((config.preload == null || !networkConnected || (networkConnected && loadCount <= 0))
                && pendingRequests.size() == 0) {
            getLoadStrategy().stopLoad();
            if (AdLog.isDebuggable()) {
                AdLog.logDebugWithTag("AdPlacementController", "Stop AdLoad Strategy");
            }
        } else if ((config.preload != null && networkConnected && loadCount > 0) || pendingRequests.size() != 0) {
            // 当手动请求广告的时候，策略名为 loader
            if (pendingRequests.size() > 0) {
                getLoadStrategy().setStrategyName("loader");
            } else {
                // 若 load 策略为预加载，策略名为 preload
                if (config.preload.strategy == PreloadStrategy.INITIATIVE) {
                    getLoadStrategy().setStrategyName("preload");
                } else { // 其他 load 策略，策略名为 auto
                    getLoadStrategy().setStrategyName("auto");
                }
            }
            getLoadStrategy().startDefault();
            if (AdLog.isDebuggable()) {
                AdLog.logDebugWithTag("AdPlacementController", "Start AdLoad Strategy");
            }
        }
    }

    /**
     * Runs the higher-cpm strategy only under INITIATIVE, with a non-zero preloadCount, a positive
     * minPreloadBid set by preloadAds, and the load strategy not currently loading.
     */
    private void updateInitiativeStrategy() {
        AdLog.logDebugWithTag(getClass().getName(), "higherCPMStrategyModified");
        if (config.preload != null && config.preload.strategy == PreloadStrategy.INITIATIVE
                && canStartStrategy(getInitiativeStrategy())
                && preloadCount != 0
                && minPreloadBid > 0) {
            getInitiativeStrategy().startWithCpm(minPreloadBid);
        } else {
            getInitiativeStrategy().stopLoad();
        }
    }

    /**
     * Preemption needs the feature enabled, a non-empty inventory and no earlier strategy loading.
     * It targets ads above getNextBid, the best bid still live.
     */
    private void updatePreemptionStrategy() {
        AdLog.logDebugWithTag(getClass().getName(), "preemptionStrategyModified");
        if (!config.preemption.enable || !canStartStrategy(getPreemptionStrategy()) || isInventoryEmpty()) {
            getPreemptionStrategy().stopLoad();
        } else {
            getPreemptionStrategy().startWithCpm(getNextBid());
        }
    }

    /**
     * Prefetch ads.
     */
    public final void preloadAds(Context context, final int count) {

        // All of the work runs on the worker thread; for strategies other than INITIATIVE the call
        // only logs.
        getHandler().post(new Runnable() {
            @Override
            public final void run() {

                if (config.preload != null && config.preload.strategy == PreloadStrategy.INITIATIVE) {
                    Map<String, String> properties = new HashMap<>();
                    properties.put("placement_name", config.placementId);
                    AdStatistics.logEventRepeatedly("ad_preload", properties, count);

                    synchronized (AdPlacementController.this) {
                    // Too few ads are held, so it asks for the shortfall with no bid threshold,
                    // which the standard load strategy serves. Example: count 4 with 1 held gives
                    // preloadCount 3.
                    if (count > adInventory.size()) {
                        preloadCount = count - adInventory.size();
                        minPreloadBid = -1;
                        requestAds(null);
                    } else {
                        // Enough ads are held, so it checks, only when config.loading is set,
                        // whether the pools could beat the weakest ad the caller needs.
                        if (config.loading) {
                            // The count-th ad is the lowest bid the caller will take, because the
                            // inventory is sorted highest first.
                            minPreloadBid = adInventory.get(count - 1).cpm;
                            float minBid = 0.0f;
                            // minBid becomes the highest first-item cpm across the non-empty
                            // mixing pool groups.
                            for (int i = 0; i < config.poolConfig.mixingPool.size(); i++) {
                                if (!config.poolConfig.mixingPool.get(i).itemList.isEmpty()) {
                                    float topBid = config.poolConfig.mixingPool.get(i).itemList.get(0)
                                            .cpm;
                                    if (topBid > minBid) {
                                        minBid = topBid;
                                    }
                                }
                            }
                            // Example: inventory cpms 5, 3, 1 with count 2 give minPreloadBid 3,
                            // and pool tops 4 and 2 give minBid 4. Since 3 < 4, the initiative
                            // strategy is started with bid 3. Otherwise the threshold is cleared.
                            if (minPreloadBid < minBid) {
                                preloadCount = count;
                                requestAds(null);
                            } else {
                                preloadCount = 0;
                                minPreloadBid = -1;
                            }
                        }
                    }
                    }
                } else {
                    if (AdLog.isDebuggable()) {
                        AdLog.logDebug("Controller Preload strategy is not initiative, can't call this function");
                    }
                }
            }
        });
    }

    /**
     * Head of the sorted inventory, or 0 when it is empty; expiry is not checked.
     */
    public final synchronized float getTopBid() {
        return adInventory.isEmpty() ? 0 : adInventory.getFirst().cpm;
    }

    /**
     * @param expected number of the expected ads.
     * @return the list of the available ads from the inventory.
     */
    public final synchronized List<AdObject> fetchAds(int expected, boolean hideToastError, String unitId) {

        List<AdObject> result = new ArrayList<>();
        List<AdObject> expiredAds = new ArrayList<>();

        if (expected <= 0) {
            return result;
        }

        // Walks from the highest bid down and takes unexpired ads until expected ads are found.
        // Expired ads met on the way are collected for removal, while those after the stopping
        // point stay in the inventory.
        for (AdObject ad : adInventory) {
            boolean expired = ad.isExpired();
            if (!expired) {

                // With loaderDeDuplicate set, an ad equal to one already taken is skipped but left
                // in the inventory.
                if (config.loaderDeDuplicate && NetworkUtils.containsAd(result, ad)) {
                    if (AdLog.isDebuggable()) {
                        AdLog.logDebug("Duplicate ad ".concat("{").concat(ad.toDebugString()).concat("}"));
                    }
                    continue;
                }
                ad.setUnitId(unitId);

                result.add(ad);
            } else {
                expiredAds.add(ad);
            }

            if (result.size() == expected) {
                break;
            }
        }

        // Fetched ads are removed without being released, because removeAd releases only expired
        // ads; expired ones are released there.
        for (AdObject ad : result) {
            removeAd(ad);
        }

        for (AdObject ad : expiredAds) {
            removeAd(ad);
        }


        // Logs expected as the request count, the result size as successes and the remainder as
        // failures, tagged by whether the load strategy was still busy. Example: expected 3 with 1
        // found logs 3, 1 and 2.
        if (!hideToastError) {

            Map<String, String> properties = new HashMap<>();
            properties.put("placement_name", config.placementId);
            AdStatistics.logEventRepeatedly("ad_fetch", properties, expected);
            AdStatistics.logEventRepeatedly("ad_fetch_success", properties, result.size());

            Map<String, String> properties3 = new HashMap<>();
            properties3.put("placement_name", config.placementId);
            properties3.put("reason", getLoadStrategy().getState() != AdStrategy.StrategyState.IDLE ? "ad_fetch_failed_when_loading"
                    : "ad_fetch_failed_loading_finished");
            AdStatistics.logEventRepeatedly("ad_fetch_failed", properties3, expected - result.size());
        }

        // Posted so the strategies re-evaluate on the worker thread and can start refilling what
        // was taken.
        getHandler().post(new Runnable() {
            @Override
            public final void run() {
                updateStrategies();
            }
        });
        return result;
    }

    /**
     * Because the inventory is sorted, the first unexpired ad holds the best live bid;
     * Float.MAX_VALUE is returned when no ad is live.
     */
    private synchronized Float getNextBid() {
        for (AdObject adObject : adInventory) {
            if (!adObject.isExpired()) {
                return adObject.cpm;
            }
        }
        return Float.MAX_VALUE;
    }

    /**
     * Removes the given ad, or the head when ad is null and the inventory is non-empty. Removed
     * expired ads are logged as discarded and released; the others are left to whoever holds them.
     */
    private synchronized void removeAd(AdObject ad) {
        if (ad != null) {
            ad.setExpireListener(null);
            ad.setTimeoutListener(null);
            adInventory.remove(ad);
        } else if (adInventory.size() > 0) {
            ad = adInventory.get(0);
            ad.setExpireListener(null);
            ad.setTimeoutListener(null);
            adInventory.remove(0);
        }

        AdStatistics.updateAdsCount(config, adInventory.size());

        if(ad != null && ad.isExpired()) {
            Map<String, String> properties = new HashMap<>();
            properties.put("placement_name", ad.getConfig().placement);
            properties.put("vendor", ad.getConfig().setting.name);
            AdStatistics.putIdParams(properties, ad.getConfig().ids);
            properties.put("reason", "expired");
            AdStatistics.logEventRepeatedly("ad_discard", properties, 1);

            ad.release();
        }

        if (AdLog.isDebuggable()) {
            AdLog.logDebugWithTag("AdPlacementController Inventory", "Ad Inventory : " + adInventory.size() + "   :removed");
        }
        if (AdLog.isDebuggable() && config != null && config.preload != null) {
            AdLog.logDebugWithTag("AcdAd-Test", "remove Ad from inventory. currentInventory=" + adInventory.size() + ", inventory=" + config.preload.inventory);
        }

        // Each removal schedules its own strategy recheck.
        getHandler().post(new Runnable() {
            @Override
            public final void run() {
                updateStrategies();
            }
        });
    }

    /**
     * Created on first use with this controller as its listener, so results reach
     * onStrategySucceeded and onStrategyFailed. The other two getters follow the same lazy
     * pattern.
     */
    private synchronized StandardLoadStrategy getLoadStrategy() {
        if (loadStrategy == null) {
            loadStrategy = new StandardLoadStrategy(config.poolConfig, config.loadStrategy);
            loadStrategy.setPlacement(config);
            loadStrategy.listener = this;
        }
        return loadStrategy;
    }

    private synchronized HigherCpmLoadStrategy getInitiativeStrategy() {
        if (initiativeStrategy == null) {
            initiativeStrategy = new HigherCpmLoadStrategy(config.poolConfig, config.loadStrategy);
            initiativeStrategy.setPlacement(config);
            initiativeStrategy.listener = this;
        }
        return initiativeStrategy;
    }

    private synchronized PreemptionLoadStrategy getPreemptionStrategy() {
        if (preemptionStrategy == null) {
            preemptionStrategy = new PreemptionLoadStrategy(config.poolConfig, config.preemption);
            preemptionStrategy.setPlacement(config);
            preemptionStrategy.listener = this;
        }
        return preemptionStrategy;
    }

    /**
     * Ignores null. The config swap and strategy updates happen on the worker thread. A
     * non-INITIATIVE preload first drops the preload counters and the load flag;
     * reloadByPreloadStrategy then re-enables loading if the screen or session allows it.
     */
    public final void updateConfig(final AdPlacementConfig newConfig) {
        if (newConfig == null) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public final void run() {
                config = newConfig;
                AdLog.logDebug("AcbAdPlacementController  updateConfig  isPreload  " + (newConfig != null && newConfig.preload != null));
                if (newConfig.preload != null && newConfig.preload.strategy != PreloadStrategy.INITIATIVE) {
                    resetPreloadState();
                }

                reloadByPreloadStrategy();

                getLoadStrategy().updateConfig(newConfig.poolConfig, newConfig.loadStrategy);
                getLoadStrategy().setPlacement(newConfig);
                getInitiativeStrategy().updateConfig(newConfig.poolConfig, newConfig.loadStrategy);
                getInitiativeStrategy().setPlacement(newConfig);
                getPreemptionStrategy().updateConfig(newConfig.poolConfig, newConfig.preemption);
                getPreemptionStrategy().setPlacement(newConfig);
            }
        });
    }

    /**
     * A non-null loader is queued as a manual request. Null means an automatic trigger, which
     * refreshes networkConnected first. In both cases the strategies are recomputed.
     */
    public final void requestAds(final AdLoader2 loader) {
        getHandler().post(new Runnable() {
            @Override
            public final void run() {
                if (loader != null) {
                    AdLog.logDebugWithTag("AcdAd-Test", loader.placement + ": initiative request");
                    pendingRequests.add(loader);
                } else {
                    networkConnected = isNetworkUsable();
                }
                updateStrategies();
            }
        });
    }

    public final void addListener(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public final void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Inserts externally supplied ads on the worker thread; unlike onStrategySucceeded, it skips
     * sorting and package filtering.
     */
    public final void addAdsAsync(final List<AdObject> ads) {
        getHandler().post(new Runnable() {
            @Override
            public final void run() {
                addAds(config.deDuplicate, adInventory, ads);
                updateStrategies();
            }
        });
    }

    /**
     * Any lookup failure, including a missing package, counts as not installed.
     */
    private static boolean isPackageInstalled(String packageName) {
        Context context = AppContext2.getContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Drops ads whose display name is the name of an installed package; ads with an empty display
     * name are kept.
     */
    private static void filterPackages(List<AdObject> ads) {
        Iterator<AdObject> iterator = ads.iterator();
        while (iterator.hasNext()) {
            AdObject next = iterator.next();
            if (TextUtils.isEmpty(next.getDisplayName())) {
                continue;
            }
            if (isPackageInstalled(next.getDisplayName())) {
                iterator.remove();
                if (AdLog.isDebuggable()) {
                    AdLog.logDebugWithTag("AcdAd-Test", "Remove ad(packageName=" + next.getDisplayName() + ") due to filterPackage");
                }
            }
        }
    }

    /**
     * Inserts each ad at its sorted position and routes its expiry and timeout to removeAd on the
     * worker thread. With removeDuplication set, only the better of two equal ads stays.
     */
    private synchronized void addAds(boolean removeDuplication, List<AdObject> adInventoryResult, List<AdObject> ads) {
        int oldSize = adInventoryResult.size();

        for (int i = 0; i < ads.size(); i++) {
            AdObject ad1 = ads.get(i);
            ad1.setExpireListener(new AdObject.AdExpireListener() {
                @Override
                public final void onExpire(final AdObject ac) {
                    getHandler().post(new Runnable() {
                        @Override
                        public final void run() {
                            removeAd(ac);
                        }
                    });
                }
            });
            ad1.setTimeoutListener(new AdObject.AdTimeoutListener() {
                @Override
                public final void onTimeout(final AdObject ac) {
                    getHandler().post(new Runnable() {
                        @Override
                        public final void run() {
                            removeAd(ac);
                        }
                    });
                }
            });
            // The two flags are independent; with both set, the ad receives onStart and then
            // onStop.
            if(config.commonConfig.autoStart){
                ad1.onStart();
            }

            if(config.commonConfig.autoStop){
                ad1.onStop();
            }

            // Finds the first position whose ad the new one ranks at or above. Example: a new cpm
            // 4 added to 5, 3 goes to index 1; when no position qualifies, the ad is appended.
            int addIndex = -1;
            for (int j = 0; j < adInventoryResult.size(); j++) {
                AdObject ac = adInventoryResult.get(j);
                if (compareAds(ad1, ac) >= 0) {
                    addIndex = j;
                    break;
                }
            }
            if (addIndex == -1) {
                addIndex = adInventoryResult.size();
                adInventoryResult.add(ad1);
            } else {
                adInventoryResult.add(addIndex, ad1);
            }
            if (AdLog.isDebuggable()) {
                AdLog.logDebugWithTag("AcdAd-Test", "add ad(" + ad1.toDebugString() + ") into inventory");
            }

            if(!removeDuplication) {
                continue;
            }

            // addIndex still points at the new ad, which is removed by default; a found duplicate
            // decides which of the two goes.
            int duplicateIndex = -1;
            for(int j = 0; j < adInventoryResult.size(); j++) {
                AdObject ac = adInventoryResult.get(j);
                if (ad1 != ac && ad1.equals(ac)) {
                    duplicateIndex = j;
                    break;
                }
            }
            if (duplicateIndex == -1) {
                addIndex = -1;
            } else {
                // Of two duplicates the worse one goes: the existing ad if the new one is better, else the new one
                AdObject ac = adInventoryResult.get(duplicateIndex);
                // Example: a new cpm 4 that duplicates an existing cpm 3 removes the existing one.
                // At equal cpm, the later-expiring ad is kept, and the new ad loses a full tie.
                if (ad1.cpm > ac.cpm || (!(ad1.cpm < ac.cpm) && ad1.expireTime > ac.expireTime)) {
                    addIndex = duplicateIndex;
                }
            }
            // The losing ad is detached from its listeners and released before it leaves the list.
            if (addIndex != -1 && adInventoryResult.size() > 0) {
                AdObject ad = adInventoryResult.get(addIndex);
                ad.setExpireListener(null);
                ad.setTimeoutListener(null);
                ad.release();
                adInventoryResult.remove(addIndex);

                if (AdLog.isDebuggable()) {
                    AdLog.logDebugWithTag("AcdAd-Test", "remove ad(" + ad.toDebugString() + ") from inventory");
                }
            }
        }

        if (config.preload != null && config.preload.strategy == PreloadStrategy.INITIATIVE) {
            // Net growth counts toward the preload target. Example: preloadCount 3 with the size
            // going from 2 to 4 leaves 1; at 0 the bid threshold is cleared as well.
            preloadCount -= (adInventoryResult.size() - oldSize);
            if (preloadCount < 0) {
                preloadCount = 0;
            }
            if (preloadCount == 0) {
                minPreloadBid = -1;
            }
        }

        if (AdLog.isDebuggable() && config != null && config.preload != null) {
            AdLog.logDebugWithTag("AcdAd-Test", "add Ad to inventory. currentInventory=" + adInventory.size() + ", inventory=" + config.preload.inventory);
        }

        AdStatistics.updateAdsCount(config, adInventory.size());

        // For this one placement id, reaching the preload inventory target stamps the current time
        // as the manager's sessionStartTime.
        if (config.placementId.equals("NewCableReport")) {
            if (config.preload != null && adInventory.size() >= config.preload.inventory) {
                AdSdkManager.SingletonHolder.getInstance().sessionStartTime = System.currentTimeMillis();
            }

        }
        logInventory();
    }

    private synchronized void logInventory() {
        // The description is only built when logging is enabled.
        if (AdLog.isLoggable()) {
            StringBuilder builder = new StringBuilder();
            builder.append("Placement—> " + config.placementId + ", Ad in pool:{ ");
            for (AdObject adObject : adInventory) {
                builder.append("[ad " + adObject.getConfig().describe() + " ], ");
            }
            builder.append("} END");
            AdLog.logAd(builder.toString());
        }
    }

    @Override
    public final void onStrategySucceeded(AdStrategy strategy, List<AdObject> ads) {
        AdLog.logDebugWithTag(getClass().getName(), (strategy == getLoadStrategy() ? "LoadStrategy" : "PreemptionStrategy")
                + " loaded " + (ads == null ? 0 : ads.size()) + " ads");
        // Sorted ascending by compareAds, lowest bid first, before insertion; addAds still places
        // each ad by bid.
        Collections.sort(ads, new InventoryComparator());
        if (config.packageFilter) {
            filterPackages(ads);
        }
        addAds(config.deDuplicate, adInventory, ads);
        // Waiting loaders are served in queue order while ads remain. A loader whose
        // fillFromSource returns 0 counts as finished and leaves the queue; the others wait for
        // the next batch.
        Iterator<AdLoader2> loaderIterator = pendingRequests.iterator();
        pendingLoaderCount = pendingRequests.size();
        while (loaderIterator.hasNext() && getInventorySize() != 0) {
            boolean finished = loaderIterator.next().fillFromSource() == 0;
            if (finished) {
                loaderIterator.remove();
            }
        }
        // Listeners are notified on the main thread through ListenerNotifier.
        new Handler(Looper.getMainLooper()).post(new ListenerNotifier(this));
        updateStrategies();
    }

    @Override
    public final void onStrategyFailed(AdStrategy strategy, AdError2 error) {
        // Keeps the last error in loadResult.
        loadResult = error;
        // Only a failure of the load strategy fails the queued loaders; each one gets the error,
        // or error code 20 when none was given.
        if (strategy == getLoadStrategy()) {
            Iterator<AdLoader2> loaderIterator = pendingRequests.iterator();

            if (error != null) {
                // Extra diagnostic event, sent only for one placement id and error code 22.
                if (pendingLoaderCount > 1 && error.errorCode == 22 && config.placementId.equals("NewBannerTest2")) {
                    FirebaseEventLogger.logFirebaseEvent("AcbAdEvent_Adapter_Special", "onAdLoadFinished", "loadedLoaderSize size = " + pendingLoaderCount);
                } else if (pendingRequests.size() > 0 && error.errorCode == 22 && config.placementId.equals("NewBannerTest2")) {
                    FirebaseEventLogger.logFirebaseEvent("AcbAdEvent_Adapter_Special", "onAdLoadFinished", "loader size = " + pendingRequests.size());
                }
            }

            while (loaderIterator.hasNext()) {
                // If the load strategy finally failed, set errors to the unfilled requests.
                loaderIterator.next().dispatchResult(error != null ? error : AdErrors.byCode(20));
                loaderIterator.remove();
                pendingLoaderCount = 0;
            }
        }
        // Under INITIATIVE, a failure of the load or initiative strategy abandons the current
        // preload request and clears the load flag.
        if ((strategy == getLoadStrategy() || strategy == getInitiativeStrategy()) &&
                (config.preload != null && config.preload.strategy == PreloadStrategy.INITIATIVE)) {
            resetPreloadState();
        }
    }

    /**
     * Returns true when no strategy earlier in the list is loading. A strategy that is not in the
     * list (index -1) is always allowed.
     */
    private boolean canStartStrategy(AdStrategy strategy) {
        int index = 0;
        try {
            index = strategies.indexOf(strategy);
        } catch (Throwable ignored) {
        }
        for (int i = 0; i < index; i++) {
            if (strategies.get(i).getState() == AdStrategy.StrategyState.LOADING) {
                return false;
            }
        }
        return true;
    }

    private synchronized boolean isInventoryEmpty() {
        return adInventory.isEmpty();
    }

    private void resetPreloadState() {
        preloadCount = 0;
        minPreloadBid = -1;
        resetLoadFlag();
    }

    /**
     * Clearing networkConnected stops automatic loading at the following updateStrategies, until
     * requestAds(null) sets the flag again.
     */
    private void resetLoadFlag() {
        networkConnected = false;
        updateStrategies();
    }

    private void updateStrategies() {
        // Load state is updated first; the other two strategies check it through canStartStrategy.
        updateLoadState();
        updateInitiativeStrategy();
        updatePreemptionStrategy();
    }

    /**
     * Returns false until the load strategy has been created.
     */
    public final synchronized boolean isLoading() {
        return loadStrategy != null && loadStrategy.getState() != AdStrategy.StrategyState.IDLE;
    }

    @Override
    public final void onForeground() {
        getHandler().post(new Runnable() {
            @Override
            public final void run() {
                // Only the APP strategy reacts to foreground changes.
                PreloadStrategy strategy = config.preload == null ? null : config.preload.strategy;
                if (strategy != PreloadStrategy.APP) {
                    return;
                }

                reloadByPreloadStrategy();
            }
        });
    }

    @Override
    public final void onNetworkChanged() {
        getHandler().post(new Runnable() {
            @Override
            public final void run() {
                boolean connected = NetworkUtils.isNetworkConnected();
                // Rechecks only when connectivity, as reported by NetworkUtils, actually flips.
                if (connected != lastNetworkState) {
                    reloadByPreloadStrategy();
                    lastNetworkState = connected;
                }
            }
        });
    }

    /**
     * Cancel a request.
     */
    final void cancelRequest(final AdLoader2 loader) {
        getHandler().post(new Runnable() {
            @Override
            public final void run() {
                // Removing the last waiting loader can let updateLoadState stop the load strategy.
                if (loader != null) {
                    AdLog.logDebugWithTag("AcdAd-Test", loader.placement + ": cancelled");
                    pendingRequests.remove(loader);
                    updateStrategies();
                }
            }
        });
    }

    protected final synchronized Handler getHandler() {
        // Lazily starts one background-priority HandlerThread under the class lock, because the
        // handler is static and shared by every controller.
        synchronized (AdPlacementController.class) {
            if (workerHandler == null) {
                HandlerThread thread = new HandlerThread("com.bravoria.loadcontroller.AcbAdPlacementController", Process.THREAD_PRIORITY_BACKGROUND);
                thread.start();
                workerHandler = new Handler(thread.getLooper());
            }
            return workerHandler;
        }
    }

    public final synchronized int getInventorySize() {
        return adInventory.size();
    }

    /**
     * Notified on the main thread through ListenerNotifier after a strategy delivers ads.
     */
    public interface Listener {
        /**
         * Called when the inventory changed.
         */
        void onInventoryChanged();
    }

    /**
     * Raw Comparator used to sort incoming batches; it has the same ordering as compareAds, so ads
     * come out ascending by cpm.
     */
    final class InventoryComparator implements Comparator {

        @Override
        public final int compare(Object o1, Object o2) {
            return compareAds((AdObject) o1, (AdObject) o2);
        }
    }
}
