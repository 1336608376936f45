/*
 * Keeps one shared express ad view for the boost-done screen, created on demand through a
 * double-checked singleton. loadAd first releases any existing view, then activates a placement
 * and builds a new placement view with auto-switching and a custom layout whose view ids are
 * mapped through an AdStatistics object. getAd calls loadAd only when no view is held, and
 * destroyAd clears the field so the next getAd builds a fresh view. reportPlacements logs both
 * placement names on their own.
 */
package com.priledor.style.picscollage;

import android.view.Gravity;

/**
 * Usage:
 * You need to call BoostAdManager.getInstance().loadAd() if you want to preload ad.
 */

public class BoostAdManager {
    /**
     * Volatile so that a thread passing the unsynchronized null check sees a fully constructed
     * instance.
     */
    private static volatile BoostAdManager instance;

    public static BoostAdManager getInstance() {
        if (instance == null) {
            synchronized (BoostAdManager.class) {
                if (instance == null) {
                    instance = new BoostAdManager();
                }
            }
        }
        return instance;
    }

    private ExpressAdView ad;

    private BoostAdManager() {
    }

    public final void loadAd() {
        // Releasing the old view first means calling loadAd again replaces the ad instead of
        // leaking the previous view.
        destroyAd();
        AdAlertManager.activatePlacement("App_AfterBoostDone");
        ad = new PlacementAdView(AppContext.getContext(), "App_BoostDone");
        ad.setAutoSwitchAd(3);
        ad.setGravity(Gravity.CENTER);
        AdStatistics adStatistics = new AdStatistics(R.layout.boost_express_ad);
        adStatistics.titleId = R.id.title;
        adStatistics.actionId = R.id.action;
        adStatistics.subtitleId = R.id.subtitle;
        adStatistics.iconId = R.id.icon;
        adStatistics.primaryViewId = R.id.primary;
        adStatistics.choiceViewId = R.id.choice;
        ad.setCustomLayout(adStatistics);
        ad.setSwitchListener(null);
    }

    public final ExpressAdView getAd() {
        if (ad == null) {
            loadAd();
        }

        return ad;
    }

    public final void destroyAd() {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }

    public static void reportPlacements() {
        AdEventLogger.logPlacement("App_AfterBoostDone");
        AdEventLogger.logPlacement("App_BoostDone");
    }
}
