/*
 * Keeps one shared instance that decides whether the lock screen may show an ad and holds a small
 * queue of loaded native ads for it. handleTradPageShow sets shouldShowTradAd from premium status
 * and network availability. It then either takes an ad that is already available for the "Freeze"
 * placement or starts one placement request, so at most one request is in flight. Each ad that
 * arrives is appended to adCache through cacheAd, which also asks the lock UI config to refresh.
 * pollAd later hands out the oldest ad that has not expired. A separate fixed set answers whether
 * a package name is one of the listed store or browser apps.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AppLockAdManager {

    /**
     * Volatile so double-checked locking in getInstance never sees a partly built instance.
     */
    private static volatile AppLockAdManager instance;

    /**
     * Set only by updateShowAdFlag, using the same premium and network test as shouldShowTradAd.
     */
    public boolean shouldShowNativeAd;

    /**
     * FIFO queue: cacheAd appends, pollAd removes from index 0 after dropping expired entries.
     */
    private List<NativeAdBase2> adCache = new ArrayList<>();

    /**
     * Non-null only while a placement request is pending; both callbacks reset it to null so a
     * later page show can start a new request.
     */
    private PlacementRequest globalNativeAdLoader;
    public boolean shouldShowTradAd;
    public List<AdBase> nativeAds = new ArrayList<>();

    private static final String[] browserPackages = {
            "com.android.vending",
            "com.android.chrome",
            "com.sec.android.app.sbrowser",
            "com.android.browser",
            "com.uc.browser.en",
            "com.UCMobile.intl",
            "com.opera.mini.native",
            "org.mozilla.firefox",
            "com.opera.browser",
            "com.ksmobile.cb",
            "mobi.mgeek.TunnyBrowser",
            "com.yandex.browser",
            "com.chrome.beta",
            "com.baidu.browser.inter"
    };

    /**
     * Filled once in the constructor so isBrowserPackage is a hash lookup instead of an array
     * scan.
     */
    private Set<String> browserPackageSet = new HashSet<>();

    private AppLockAdManager() {
        browserPackageSet.addAll(Arrays.asList(browserPackages));
    }

    public static AppLockAdManager getInstance() {
        // The first unsynchronized check avoids locking once the instance exists; the second,
        // under the lock, stops two threads from each creating one.
        if (instance == null) {
            synchronized (AppLockAdManager.class) {
                if (instance == null)
                    instance = new AppLockAdManager();
            }
        }
        return instance;
    }

    public final boolean isBrowserPackage(String packageName) {
        // A name not in the fixed list gives false, and so does null, since HashSet accepts a null
        // lookup.
        return browserPackageSet.contains(packageName);
    }

    public final void handleTradPageShow() {
        Logger.info("LockLog.AppLockPlacement", "AppLockPlacement handleTradPageShowEvent()");
        // Premium users or an offline device get false, and the method stops before any ad work or
        // chance logging.
        shouldShowTradAd = !AdManager.getInstance().isPremium() && SystemUtils.isNetworkAvailable(AppContext.get());
        Logger.info("LockLog.AppLockPlacement", "AppLockPlacement handleTradPageShowEvent() shouldTradPageShowAd = " + shouldShowTradAd);
        if (!shouldShowTradAd) {
            return;
        }
        // The chance is logged before the width check, so wide screens are counted even though no
        // ad is fetched for them.
        AdEventLogger.logChance("App_Locker");
        if (isTabletWidth()) {
            return;
        }

        List fetchAdList = new ArrayList<>();
        fetchAdList.addAll(NativeAdManager.fetchNativeAds("Freeze"));

        Logger.info("LockLog.AppLockPlacement", "AppLockPlacement handleTradPageShowEvent() fetchAdList.size() = " + fetchAdList.size());
        // Only the first available ad is cached; the rest of the local list is not used.
        if (fetchAdList.size() > 0) {
            cacheAd((NativeAdBase2) fetchAdList.remove(0));
        } else {
            // A pending request means a result is already on its way, so a second request is not
            // started.
            if (globalNativeAdLoader != null) {
                Logger.info("LockLog.AppLockPlacement", "AppLockPlacement handleTradPageShowEvent() globalNativeAdLoader is not null, Return!");
                return;
            }
            // Captured before the request starts so the success callback can report the load
            // duration.
            final long startTime = System.currentTimeMillis();
            globalNativeAdLoader = NativeAdManager.createRequest("Freeze");
            globalNativeAdLoader.startLoad(new PlacementRequest.RequestCallback() {
                @Override
                public final void onAdsLoaded(List<NativeAdBase2> applockAdList2) {
                    globalNativeAdLoader = null;
                    if (applockAdList2 == null || applockAdList2.isEmpty()) {
                        Logger.info("LockLog.AppLockPlacement", "AppLockPlacement handleTradPageShowEvent() onAdReceived() list is Empty, Return!");
                        return;
                    }

                    // On success only the first loaded ad is cached, and the load time is logged
                    // only in this branch.
                    cacheAd(applockAdList2.remove(0));
                    EventTracker.logEvent("AppLock_Ad_Time_Track", "AppLockAdLoadTime", formatLoadTime(System.currentTimeMillis() - startTime));
                }

                @Override
                public final void onError(AdError2 hsError) {
                    globalNativeAdLoader = null;
                    if (hsError != null) {
                        Logger.info("LockLog.AppLockPlacement", "AppLockPlacement handleTradPageShowEvent() onAdFinished() hsError.toString() = " + hsError.toString());
                    }
                }
            });
        }
    }

    public static boolean isTabletWidth() {
        // Screens 720 dp wide or more count as tablet width; handleTradPageShow skips fetching for
        // them.
        return DisplayUtils.getScreenWidthDp() >= 720;
    }

    public final void updateShowAdFlag() {
        this.shouldShowNativeAd = !AdManager.getInstance().isPremium() && SystemUtils.isNetworkAvailable(AppContext.get());
    }

    /**
     * Expired ads are removed and released before anything is returned, so the caller never gets
     * an expired one; with an empty queue the result is null.
     */
    public final NativeAdBase2 pollAd() {
        Iterator<NativeAdBase2> iterator = adCache.iterator();
        while (iterator.hasNext()) {
            NativeAdBase2 adItem = iterator.next();
            if (adItem.isExpired()) {
                // Removing through the iterator avoids the ConcurrentModificationException a list
                // remove would cause mid-loop.
                iterator.remove();
                adItem.release();
            }
        }

        return adCache.size() == 0 ? null : adCache.remove(0);
    }

    private void cacheAd(NativeAdBase2 adItem) {
        adCache.add(adItem);
        AppLockConfig.getInstance().refreshLockUi();
    }

    /**
     * Buckets a duration in ms for the event log: 0 or less gives "<=0s", 8000 or more gives
     * ">8s", 3000 to 7999 rounds to whole seconds (4600 gives "5s"), and shorter times round to
     * 0.2 s steps (1000 / 200 = 5, 5 * 0.2 gives "1.0s").
     */
    private static String formatLoadTime(long time) {
        if (time <= 0L) {
            return "<=0s";
        }
        if (time >= 8000L) {
            return ">8s";
        }
        if (time >= 3000L) {
            return String.valueOf(Math.round((float) time / 1000.0F)) + "s";
        }
        return String.valueOf(Math.round((float) time / 200.0F) * 0.2F) + "s";
    }
}
