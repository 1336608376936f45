/*
 * Holds at most one done-page interstitial at a time and takes it from one of two sources: a main
 * ad obtained in this process through AdUnitIds and InterstitialAdManager, or an assistant ad
 * obtained through AcbInterstitialProxyProvider, whose calls can throw RemoteException. prepareAd
 * tries four steps in order: a cached main ad, a cached assistant ad, a fresh main load, and a
 * fresh assistant load if the main load fails. It reports the outcome through the load listener.
 * displayAd shows whichever ad is held, preferring the main one, and wires show, close and click
 * callbacks to analytics and preloading. When the ad closes, when no ad is held, or when showing
 * the proxy ad fails, it notifies the close listener and calls release(), which cancels loaders,
 * frees ads and drops both listeners.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bridazo.test.interstitialproxy.AcbInterstitialProxyProvider;
import com.bridazo.test.interstitialproxy.ParcelableAcbError;

import java.util.List;

public final class DoneInterstitialAd implements DoneInterstitialController {

    Activity activity;
    String entrance;
    String content;
    /**
     * source picks the charging placement in the constructor, and when it equals "CardList" it
     * adds an extra view event on show.
     */
    String source;
    /**
     * Set when a main load starts. It is cleared in onError and in release, and prepareAd treats
     * it as a sign that preparation is under way.
     */
    ThemeAdLoader mainAdLoader;
    AdBase mainAd;
    /**
     * Set when a proxy load starts. It is cleared when that load fails, when registering its
     * listener throws, and in release.
     */
    InterstitialAdLoaderProxy assistantLoader;
    InterstitialAdProxy assistantAd;
    /**
     * The placement used for every fetch, load, preload and log in this class. The constructor
     * switches it to the charging variant when source is a charging action.
     */
    String togglePlacement = "Toggle_AfterBoostDone";
    DoneInterstitialLoadListener loadListener;
    DoneInterstitialCloseListener closeListener;
    /**
     * Written by release and only logged there; it does not stop later calls to any method.
     */
    private boolean released;
    /**
     * This and displayTime are set in the onShow callbacks of either source, when the ad reports
     * that it was shown.
     */
    boolean adDisplayed;
    long displayTime;
    /**
     * Null until an ad is stored. Every assignment sets it to togglePlacement, and it goes into
     * log and analytics events.
     */
    String placement;

    public DoneInterstitialAd(Activity activity, String entrance, String content, String source) {
        this.activity = activity;
        this.entrance = entrance;
        this.content = content;
        this.source = source;
        if (ChargingModuleHelper.isChargingAction(source)) {
            this.togglePlacement = "Toggle_AfterBoostDone_Charging";
        }
    }

    @Override
    public boolean hasAd() {
        // Loaders still in flight do not count. Only an ad already held, from either source, makes
        // this true.
        return mainAd != null || assistantAd != null;
    }

    @Override
    public void recordPlacementUse() {
        AdUnitIds.recordPlacement(1, togglePlacement, 2);
    }

    @Override
    public void prepareAd(DoneInterstitialLoadListener listener) {
        Logger.debug("DONE_INTERSTITIAL_AD",
                "prepareInterstitialAd(), isLoading = " + (assistantLoader != null));
        // The listener is replaced even when the early return below fires, so callbacks from a
        // load already in flight report to the newest listener.
        loadListener = listener;

        // A held ad or a pending loader means preparation already happened or is under way. In
        // that case nothing is posted to the new listener here.
        if (mainAd != null || mainAdLoader != null || assistantLoader != null || assistantAd != null) {
            return;
        }

        // Step one: take a cached main ad. Only the first element of the list is used.
        List<AdBase> ads = AdUnitIds.fetchAds(togglePlacement, 2);
        if (ads != null && !ads.isEmpty()) {
            Logger.debug("DONE_INTERSTITIAL_AD", "prepareInterstitialAd(), fetchAd, placement is main");
            mainAd = ads.get(0);
            placement = togglePlacement;

            if (loadListener != null) {
                // The result is posted to the main looper instead of being called inline, so it
                // arrives after prepareAd returns. run() checks the listener again because
                // release() may clear it before the post runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadListener != null) {
                            loadListener.onLoadResult(true);
                        }
                    }
                });
            }
            return;
        }

        // Step two: take a cached ad through the proxy provider.
        assistantAd = AcbInterstitialProxyProvider.fetchProxyAd(togglePlacement);
        if (assistantAd != null) {
            Logger.debug("DONE_INTERSTITIAL_AD",
                    "prepareInterstitialAd(), fetchAd, placement is assistant");
            placement = togglePlacement;

            if (loadListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadListener != null) {
                            loadListener.onLoadResult(true);
                        }
                    }
                });
            }
            return;
        }

        // Step three: start a fresh main load. onLoaded below only stores the ad; loadListener is
        // called from the onError path.
        mainAdLoader = InterstitialAdManager.createRequest(togglePlacement);
        mainAdLoader.startLoad(new ThemeAdLoader.ThemeAdListener() {
            @Override
            public void onError(AdError2 errorResult) {
                // Clearing the loader first lets release() and a later prepareAd see that no main
                // load is pending.
                mainAdLoader = null;
                Logger.debug("DONE_INTERSTITIAL_AD",
                        "prepareInterstitialAd(), load ad, placement is main, acbError = "
                                + errorResult);

                // An ad already stored by onLoaded still counts as success, so no fallback load is
                // started.
                if (mainAd != null) {
                    if (loadListener != null) {
                        loadListener.onLoadResult(true);
                    }
                    return;
                }

                // Step four: fall back to a proxy load. A null loader ends preparation with false.
                assistantLoader = AcbInterstitialProxyProvider.createProxyLoader(togglePlacement);

                if (assistantLoader == null) {
                    if (loadListener != null) {
                        loadListener.onLoadResult(false);
                    }
                    return;
                }

                try {
                    InterstitialAdLoaderProxy loader = assistantLoader;
                    InterstitialAdLoaderProxy.LoadCallback callback = new InterstitialAdLoaderProxy.LoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAdProxy proxy) {
                            // Any proxy ad already held is destroyed before it is replaced, so at
                            // most one remote ad stays alive.
                            if (assistantAd != null) {
                                try {
                                    assistantAd.destroy();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }

                            assistantAd = proxy;
                            placement = togglePlacement;
                        }

                        @Override
                        public void onAdFailed(ParcelableAcbError acbError) {
                            // The result is true only if a proxy ad from an earlier onAdLoaded is
                            // still held.
                            assistantLoader = null;
                            Logger.debug("DONE_INTERSTITIAL_AD",
                                    "prepareInterstitialAd(), load ad, placement is assistant, acbError = "
                                            + acbError);

                            if (loadListener != null) {
                                loadListener.onLoadResult((assistantAd != null));
                            }
                        }
                    };
                    // A released proxy loader does not start loading
                    if (!loader.cancelled) {
                        // Registering the listener is what connects callback to the remote loader.
                        // A RemoteException here goes to the catch below.
                        loader.loader.setListener(new LoadListenerProxy(loader, callback));
                    }
                } catch (RemoteException e) {
                    // Cancel and drop the half-set-up loader, then report whether a proxy ad is
                    // held anyway.
                    try {
                        assistantLoader.cancel();
                    } catch (RemoteException cancelError) {
                        cancelError.printStackTrace();
                    }
                    assistantLoader = null;

                    if (loadListener != null) {
                        loadListener.onLoadResult((assistantAd != null));
                    }
                }
            }

            @Override
            public void onLoaded(List<AdBase> ads) {
                // A null or empty result is ignored and keeps any current ad.
                if (ads == null || ads.isEmpty()) {
                    return;
                }

                // An ad held before is released, so only the newest one stays owned.
                if (mainAd != null) {
                    mainAd.release();
                }
                mainAd = ads.get(0);
                placement = togglePlacement;
            }
        });
    }

    @Override
    public void displayAd(DoneInterstitialCloseListener listener) {
        Logger.debug("DONE_INTERSTITIAL_AD", "displayInterstitialAd(), exist ad = " +
                (assistantAd != null) + ", placement = " + placement);
        // Kept in a field because the close callbacks run later and read it. release() clears it
        // after they notify.
        closeListener = listener;

        // The main ad wins when both sources hold one.
        if (mainAd != null) {
            // Attaching the listener before show2() means callbacks from that show reach this
            // object.
            mainAd.listener = new AdBase.AdEventListener() {
                @Override
                public void onShowFailed(AdError2 errorResult) {
                    Analytics.logEvent("DoneInterstitialAdShowStatus", "State", "DisplayFailed");

                    // Hours become milliseconds, so 2 hours gives 2 * 3600000 = 7200000 ms. A
                    // preload for the same placement is then requested with these values.
                    long preloadInterval = PromoteHelper.getPreloadIntervalHours() * 3600000;
                    long preloadDuration = PromoteHelper.getPreloadDurationHours() * 3600000;
                    AdPreloadManager.getInstance().preload(togglePlacement, 2, preloadInterval, preloadDuration);
                }

                @Override
                public void onShow() {
                    adDisplayed = true;
                    PromoteHelper.incrementInterstitialShowCount();
                    displayTime = System.currentTimeMillis();
                    Logger.debug("DONE_INTERSTITIAL_AD", "displayInterstitialAd(), onAdDisplayed()");
                    Analytics.logEvent("InterstitialAdViewed_DonePage",
                            "Entrance", entrance,
                            "Content", content,
                            "Process", "main",
                            "Placement", placement);
                    if (TextUtils.equals(source, "CardList")) {
                        Analytics.logEvent("InterstitialAdViewed_DonePage_FromCardList",
                                "Entrance", entrance,
                                "Content", content,
                                "Process", "main",
                                "Placement", placement);
                    }

                    AdEventLogger.logShow(togglePlacement);
                    // The done-page report is skipped when the launching intent carries
                    // EXTRA_KEY_IS_FROM_CHARGING as true. A missing extra counts as false.
                    if (!activity.getIntent().getBooleanExtra("EXTRA_KEY_IS_FROM_CHARGING", false)) {
                        NotificationToggleTracker.reportDonePageShown("interstitial");
                    }

                    Analytics.logEvent("done_page_interstitial_ad_view");
                    RemoteConfig.log("done_page_interstitial_ad_view");

                    Analytics.logEvent("DoneInterstitialAdShowStatus", "State", "Displayed");
                    long preloadInterval = PromoteHelper.getPreloadIntervalHours() * 3600000;
                    long preloadDuration = PromoteHelper.getPreloadDurationHours() * 3600000;
                    AdPreloadManager.getInstance().preload(togglePlacement, 2, preloadInterval, preloadDuration);
                }

                @Override
                public void onClose() {
                    Logger.debug("DONE_INTERSTITIAL_AD", "displayInterstitialAd(), onAdClosed()");
                    // Notify before release(), because release() sets closeListener to null.
                    if (closeListener != null) {
                        closeListener.onClosed();
                    }
                    release();
                }

                @Override
                public void onClick() {
                    Logger.debug("DONE_INTERSTITIAL_AD", "displayInterstitialAd(), onAdClicked()");
                    Analytics.logEvent("InterstitialAdClicked_DonePage",
                            "Entrance", entrance,
                            "Content", content,
                            "Process", "main",
                            "Placement", placement);
                    AdEventLogger.logClick(togglePlacement);
                }
            };

            AdBase.AnimType animType = AdBase.AnimType.ANIM_NULL;
            mainAd.show2();
            // ANIM_NULL's value is passed as the enter animation and 0 as the exit animation for
            // the transition into the ad.
            activity.overridePendingTransition(animType.value, 0);

            Analytics.logEvent("DoneInterstitialAdShowStatus", "State", "PendingToShow");

        } else if (assistantAd != null) {
            // Proxy path: the listener mirrors the main one with Process "work", but it neither
            // preloads nor calls AdEventLogger.
            try {
                InterstitialAdProxy proxy = assistantAd;
                AdBase.AdEventListener eventListener = new AdBase.AdEventListener() {
                    @Override
                    public void onShowFailed(AdError2 errorResult) {
                        Analytics.logEvent("DoneInterstitialAdShowStatus", "ProxyState",
                                "DisplayFailed");
                    }

                    @Override
                    public void onShow() {
                        adDisplayed = true;
                        PromoteHelper.incrementInterstitialShowCount();
                        displayTime = System.currentTimeMillis();
                        Logger.debug("DONE_INTERSTITIAL_AD",
                                "displayInterstitialAd(), onAdDisplayed()");
                        Analytics.logEvent("InterstitialAdViewed_DonePage",
                                "Entrance", entrance,
                                "Content", content,
                                "Process", "work",
                                "Placement", placement);

                        if (TextUtils.equals(source, "CardList")) {
                            Analytics.logEvent("InterstitialAdViewed_DonePage_FromCardList",
                                    "Entrance", entrance,
                                    "Content", content,
                                    "Process", "work",
                                    "Placement", placement);
                        }

                        Analytics.logEvent("done_page_interstitial_ad_view");
                        RemoteConfig.log("done_page_interstitial_ad_view");
                        Analytics.logEvent("DoneInterstitialAdShowStatus", "ProxyState",
                                "Displayed");
                    }

                    @Override
                    public void onClose() {
                        Logger.debug("DONE_INTERSTITIAL_AD", "displayInterstitialAd(), onAdClosed()");
                        if (closeListener != null) {
                            closeListener.onClosed();
                        }
                        release();
                    }

                    @Override
                    public void onClick() {
                        Logger.debug("DONE_INTERSTITIAL_AD", "displayInterstitialAd(), onAdClicked()");
                        Analytics.logEvent("InterstitialAdClicked_DonePage",
                                "Entrance", entrance,
                                "Content", content,
                                "Process", "work",
                                "Placement", placement);
                    }
                };
                // A destroyed proxy is left untouched here; the next try block turns it into a
                // show failure.
                if (!proxy.destroyed) {
                    proxy.listener = eventListener;
                    // The remote listener is registered only once per proxy
                    if (!proxy.ready) {
                        proxy.ready = true;
                        proxy.ad.setListener(new InterstitialListenerProxy(proxy));
                    }
                }

            } catch (RemoteException e) {
                e.printStackTrace();

                // A remote failure while wiring ends the display: the caller is told the ad
                // closed, and everything is released.
                if (this.closeListener != null) {
                    this.closeListener.onClosed();
                }
                release();
            }

            try {
                InterstitialAdProxy proxy = assistantAd;
                // A destroyed proxy gets onShowFailed through its listener instead of a show()
                // call. "PendingToShow" is logged in both branches.
                if (proxy.destroyed) {
                    if (proxy.listener != null) {
                        proxy.listener.onShowFailed(new AdError2(0, "AcbInterstitialAdProxy hasReleased"));
                    }
                } else {
                    proxy.ad.show();
                }

                Analytics.logEvent("DoneInterstitialAdShowStatus", "ProxyState", "PendingToShow");
            } catch (Exception e) {
                e.printStackTrace();
                if (closeListener != null) {
                    closeListener.onClosed();
                }
                release();
            }

        } else {
            // No ad from either source, so the close listener is called right away.
            if (closeListener != null) {
                closeListener.onClosed();
            }
            release();
        }
    }

    @Override
    public void release() {
        Logger.debug("DONE_INTERSTITIAL_AD", "release(), " + released);
        released = true;

        // Each resource is cancelled or freed and its field set to null. A second call finds every
        // field null and only logs.
        if (mainAdLoader != null) {
            mainAdLoader.cancel();
            mainAdLoader = null;
        }

        if (mainAd != null) {
            mainAd.release();
            mainAd = null;
        }

        if (assistantLoader != null) {
            try {
                // A RemoteException is printed, and the field is cleared anyway.
                assistantLoader.cancel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            assistantLoader = null;
        }

        if (assistantAd != null) {
            try {
                assistantAd.destroy();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            assistantAd = null;
        }

        // Dropping both listeners means late callbacks that check them, such as the posted load
        // result, notify nobody.
        loadListener = null;
        closeListener = null;
    }

}
