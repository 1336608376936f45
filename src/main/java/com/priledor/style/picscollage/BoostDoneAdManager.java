/*
 * Lazily builds and caches the express ad view for the done page, and answers whether it holds an
 * ad ready to show. Both query methods share the one-entry ads list. The first call on an empty
 * list creates a view for its own placement, and later calls of either method check that same view
 * until its listener removes it. A load callback removes and destroys the view, so the next query
 * builds a fresh one.
 */
package com.priledor.style.picscollage;

import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

public class BoostDoneAdManager {

    private static volatile BoostDoneAdManager instance;

    private BoostDoneAdManager() {
    }

    /**
     * Double-checked locking; the volatile field keeps another thread from seeing a half-built
     * instance.
     */
    public static BoostDoneAdManager getInstance() {
        if (instance == null) {
            synchronized (BoostDoneAdManager.class) {
                if (instance == null) {
                    instance = new BoostDoneAdManager();
                }
            }
        }
        return instance;
    }
    /**
     * Holds at most one view, since entries are only added when the list is empty.
     */
    public List<ExpressAdView2> ads = new ArrayList<>();

    final boolean canShowBoostDoneAd() {
        if (ads.isEmpty()) {

            final ExpressAdView2 adView =
                    new ExpressAdView(AppContext.getContext(), "Toggle_BoostDone");
            adView.setAutoSwitchAd(0);
            adView.setSwitchListener(new ExpressAdView2.SwitchListener() {
                @Override
                public void onAdReady(final ExpressAdView2 ad) {
                }

                @Override
                public void onAdLoaded(
                        final ExpressAdView2 ad,
                        final AdError2 errorResult) {
                    // Dropping the view here empties the list, so the next query creates and
                    // starts a new one.
                    ads.remove(ad);
                    ad.destroy();
                }
            });
            adView.setGravity(Gravity.CENTER);

            // Assigns view ids from the shared boost layout to the AdStatistics fields before
            // attaching it to the view.
            final AdStatistics layout = new AdStatistics(AppResources3.LayoutRes.boost_express_ad);
            layout.clicks = AppResources3.ViewIds.title;
            layout.failures = AppResources3.ViewIds.subtitle;
            layout.shows = AppResources3.ViewIds.choice;
            layout.loads = AppResources3.ViewIds.action;
            layout.closes = AppResources3.ViewIds.icon;
            layout.errors = AppResources3.ViewIds.primary;
            adView.setCustomLayout(layout);

            ads.add(adView);
        }
        return ads.get(0).hasPendingAd();
    }

    /**
     * Same construction as canShowBoostDoneAd, but names the charging placement.
     */
    final boolean canShowBoostDoneChargingAd() {
        if (ads.isEmpty()) {


            final ExpressAdView2 adView =
                    new ExpressAdView(AppContext.getContext(), "Toggle_BoostDone_Charging");
            adView.setAutoSwitchAd(0);
            adView.setSwitchListener(new ExpressAdView2.SwitchListener() {
                @Override
                public void onAdReady(final ExpressAdView2 ad) {
                }

                @Override
                public void onAdLoaded(
                        final ExpressAdView2 ad,
                        final AdError2 errorResult) {
                    ads.remove(ad);
                    ad.destroy();
                }
            });
            adView.setGravity(Gravity.CENTER);

            final AdStatistics layout = new AdStatistics(AppResources3.LayoutRes.boost_express_ad);
            layout.clicks = AppResources3.ViewIds.title;
            layout.failures = AppResources3.ViewIds.subtitle;
            layout.shows = AppResources3.ViewIds.choice;
            layout.loads = AppResources3.ViewIds.action;
            layout.closes = AppResources3.ViewIds.icon;
            layout.errors = AppResources3.ViewIds.primary;
            adView.setCustomLayout(layout);

            ads.add(adView);
        }
        return ads.get(0).hasPendingAd();
    }
}
