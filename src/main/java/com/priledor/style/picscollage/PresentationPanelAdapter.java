/*
 * Pager adapter whose pages are the cards in items, in list order. A header card stays at index 0,
 * a native ad card is put at index 1, and an express card holding two ad views may be appended.
 * Each change to items is followed by notifyDataSetChanged, and because getItemPosition always
 * reports POSITION_NONE, the pager rebuilds every page through instantiateItem. Express listeners
 * record when an ad appears, and reportAdViewedTime logs how long it stayed. Native ads are
 * released when their cards are cleared, either at once or 5000 ms later; the express views are
 * destroyed only by destroyExpressCard.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public final class PresentationPanelAdapter extends PagerAdapter {
    /**
     * Index in this list is the pager position; nothing removes the header card added at index 0
     * in the constructor.
     */
    private List<PanelCard> items = new LinkedList<>();
    private Context context;

    public PanelListener listener;
    /**
     * -1 means no display is waiting to be reported; set by express listeners and reset by
     * reportAdViewedTime.
     */
    long adShownTime = -1;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that built the
     * adapter.
     */
    private Handler handler = new Handler();
    public boolean hasExpressAd;
    /**
     * Exists only if the backup switch was on at construction; otherwise showExpressAd does
     * nothing.
     */
    private ExpressCard expressCard;

    interface PanelCard {
    }

    interface ExpressCard extends PanelCard {
        View getView();

        boolean switchAd();

        void destroy();
    }

    /**
     * Holds two ad views and shows one at a time; switchAd moves to the other only if that
     * placement reports a positive status count.
     */
    final class ExpressBackupCard implements ExpressCard {

        private ExpressAdView2 primary;
        private ExpressAdView2 backup;
        private ExpressAdView2 current;

        ExpressBackupCard(ExpressAdView2 primary, ExpressAdView2 backup) {
            this.primary = primary;
            this.backup = backup;
            current = primary;
        }

        @Override
        public View getView() {
            return current;
        }

        @Override
        public boolean switchAd() {
            // Trace: current is primary, FreezeExpress is 2 and FreezeBackup is 0. The first test
            // fails because primary is already current, and the second fails because the count is
            // 0, so the method returns false and primary stays current. In every case the current
            // view is asked to switch its ad.
            boolean success = true;

            int freezeExpressCount = AcbAdsManager.getPlacementStatus("FreezeExpress");
            Logger.info("LockLog.PanelAreaAdapter","PresentationPanelAreaAdapter ExpressWithBackupAdCard switchAd() freezeExpressCount = " + freezeExpressCount );
            Analytics.logEvent("showPresentationPanelAd", "withBackUpAd", "True", "cacheFreezeExpressAdCount", String.valueOf(freezeExpressCount));
            if (freezeExpressCount > 0 && current != primary) {
                current = primary;
            } else {
                int freezeBackupCount = AcbAdsManager.getPlacementStatus("FreezeBackup");
                Logger.info("LockLog.PanelAreaAdapter","PresentationPanelAreaAdapter ExpressWithBackupAdCard switchAd() freezeBackupCount = " + freezeBackupCount);
                Analytics.logEvent("showPresentationPanelAd", "withBackUpAd", "True", "cacheFreezeBackUpExpressAdCount", String.valueOf(freezeBackupCount));
                if (freezeBackupCount > 0 && current != backup) {
                    current = backup;
                } else {
                    success = false;
                }
            }
            current.switchAdInitiative();
            return success;
        }

        @Override
        public void destroy() {
            primary.destroy();
            backup.destroy();
        }
    }

    final class ViewCard implements PanelCard {
        View view;
    }

    final class HeaderCard implements PanelCard {
    }

    final class AdCard implements PanelCard {
        NativeAdBase2 ad;

        AdCard(NativeAdBase2 ad) {
            this.ad = ad;
        }
    }

    public PresentationPanelAdapter(Context context) {
        this.context = context;

        // The header card is the only card present before any ad is added.
        items.add(0, new HeaderCard());
        // Both views use the same placement name and the same kind of listener: a display is
        // logged and reported to listener, and the display time is stored. The second callback is
        // logged as a click and makes that view switch its own ad.
        if (GoogleAccountHelper.isAdBackupSwitchOn()) {
            ExpressAdView backupExpressAdView = new ExpressAdView(AppContext.getContext(), "App_Locker");
            backupExpressAdView.setAutoSwitchAd(0);
            backupExpressAdView.setExpressAdViewListener(new ExpressAdView2.ExpressAdViewListener() {
                @Override
                public void onAdDisplayed(ExpressAdView2 expressAdView2) {
                    Logger.info( "LockLog.PanelAreaAdapter","PresentationPanelAreaAdapter onAdShown()");
                    Analytics.logEvent("AppLock_PageUnlock_Ads_Viewed", "Source", "ExpressAds", "AdPlacement", "FreezeExpress");
                    if (listener != null) {
                        listener.onAdShown();
                    }
                    // Overwritten on each display, so the reported duration counts from the latest
                    // one.
                    adShownTime = System.currentTimeMillis();
                }

                @Override
                public void onAdShown2(ExpressAdView2 expressAdView2) {
                    Logger.info( "LockLog.PanelAreaAdapter","PresentationPanelAreaAdapter() onAdClicked()");
                    backupExpressAdView.switchAdInitiative();
                    Analytics.logEvent("AppLock_PageUnlock_Ads_Clicked", "Source", "ExpressAds", "AdPlacement", "FreezeExpress");
                }
            });

            Logger.info( "LockLog.PanelAreaAdapter","PresentationPanelAreaAdapter() ad_backup_switch is true!");
            ExpressAdView mExpressAdView = new ExpressAdView(AppContext.getContext(), "App_Locker");
            mExpressAdView.setAutoSwitchAd(0);
            mExpressAdView.setExpressAdViewListener(new ExpressAdView2.ExpressAdViewListener() {
                @Override
                public void onAdDisplayed(ExpressAdView2 expressAdView2) {
                    Logger.info( "LockLog.PanelAreaAdapter","PresentationPanelAreaAdapter onAdShown()");
                    Analytics.logEvent("AppLock_PageUnlock_Ads_Viewed", "Source", "ExpressAds", "AdPlacement", "FreezeBackup");
                    if (listener != null) {
                        listener.onAdShown();
                    }
                    adShownTime = System.currentTimeMillis();
                }

                @Override
                public void onAdShown2(ExpressAdView2 expressAdView2) {
                    Logger.info( "LockLog.PanelAreaAdapter","PresentationPanelAreaAdapter() onAdClicked()");
                    mExpressAdView.switchAdInitiative();
                    Analytics.logEvent("AppLock_PageUnlock_Ads_Clicked", "Source", "ExpressAds", "AdPlacement", "FreezeBackup");
                }
            });
            // backupExpressAdView is passed as primary; its events are tagged FreezeExpress, which
            // matches the placement switchAd checks before choosing primary.
            expressCard = new ExpressBackupCard(backupExpressAdView, mExpressAdView);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView;
        Logger.info("LockLog.PanelAreaAdapter","PresentationPanelAreaAdapter instantiateItem() position = " + position);
        PanelCard panelCard = items.get(position);

        // A new container is built each time this page is instantiated, and the ad's listener is
        // replaced with a fresh one.
        if (panelCard instanceof AdCard) {
            NativeAdBase2 nativeAd = ((AdCard) panelCard).ad;
            View adCard = LayoutInflater.from(context).inflate(AppResources3.LayoutRes.item_ad_card_lock_screen, null);

            nativeAd.listener = new PanelAdListener(this);

            NativeAdContainer adView = new NativeAdContainer(context);
            adView.setContentView(adCard);
            View actionView = adCard.findViewById(AppResources3.ViewIds.ad_action);
            adView.setAdActionView(actionView);
            adView.setAdBodyView((TextView) adCard.findViewById(AppResources3.ViewIds.ad_body));
            AcbNativeAdPrimaryView mediaView = (AcbNativeAdPrimaryView) adCard.findViewById(AppResources3.ViewIds.ad_image_container);
            // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
            mediaView.setBitmapConfig(Bitmap.Config.RGB_565);
            mediaView.setImageViewScaleType(ImageView.ScaleType.FIT_XY);
            adView.setAdPrimaryView(mediaView);
            adView.setAdTitleView((TextView) adCard.findViewById(AppResources3.ViewIds.ad_title));
            adView.setAdChoiceView((ViewGroup)adCard.findViewById(AppResources3.ViewIds.ad_choice));
            adView.fillAd(nativeAd);

            itemView = adView;
            container.addView(itemView);
        } else if (panelCard instanceof ExpressCard) {
            // The same view instance is returned every time, so destroyItem must remove it before
            // the pager adds it again; a view that still has a parent cannot be added to another.
            itemView = ((ExpressCard) panelCard).getView();
            container.addView(itemView);
        } else if (panelCard instanceof ViewCard) {
            itemView = ((ViewCard) panelCard).view;
            container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // The header card lands here: a blank view is returned and is not added to the
            // container.
            itemView = new View(context);
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        view.setTag(null);
        container.removeView(view);
    }

    @Override
    public int getItemPosition(Object object) {
        // Cards are inserted and removed at any index, so no page keeps its position; every page
        // is destroyed and rebuilt after notifyDataSetChanged.
        return POSITION_NONE;
    }

    public interface PanelListener {
        void onAdShown();
    }

    public void reportAdViewedTime() {
        // Example: the ad was shown at 10,000 ms and this runs at 14,500 ms, so 4,500 ms is
        // logged. The reset then makes a second call log nothing.
        if (adShownTime > 0) {
            long adViewedTime = System.currentTimeMillis() - adShownTime;
            Analytics.logEvent("AppLock_PageUnlockAdViewed_Time", "AdViewedTime", GoogleAccountHelper.formatDuration(adViewedTime));
            adShownTime = -1;
        }
    }

    /**
     * Goes by card type: the result is true only when a native ad card is in the list, as after
     * addNativeAd.
     */
    public boolean hasExpressCard() {
        boolean hasExpressCard = false;
        for (PanelCard panelCard : items) {
            if (panelCard instanceof AdCard) {
                hasExpressCard = true;
                break;
            }
        }
        return hasExpressCard;
    }

    public void showExpressAd() {
        Logger.info( "LockLog.PanelAreaAdapter","PresentationPanelAreaAdapter showExpressedAd()");
        if (expressCard == null) {
            return;
        }

        // The first call appends the card and always refreshes because a new page exists; later
        // calls refresh only when switchAd changed the shown view.
        if (!items.contains(expressCard)) {
            items.add(expressCard);
            expressCard.switchAd();
            notifyDataSetChanged();
        } else if (expressCard.switchAd()) {
            notifyDataSetChanged();
        }
        Logger.info( "LockLog.PanelAreaAdapter","PresentationPanelAreaAdapter showExpressedAd() notifyDateSetChanged()");
    }

    /**
     * A null ad is ignored. Clearing first releases any old native ad and drops the express card,
     * so the list becomes just the header and this ad.
     */
    public void addNativeAd(NativeAdBase2 ad) {
        if (ad == null) {
            return;
        }
        clearAdAndContent();
        items.add(1, new AdCard(ad));
        notifyDataSetChanged();
        Analytics.logEvent("AppLock_PageUnlock_Ads_Viewed", "Source", "NativeAds");
        Analytics.logEvent("Ad_Viewed", "From", "AppLock");
    }

    public void clearAdAndContent() {
        Logger.info( "LockLog.PanelAreaAdapter","PresentationPanelAreaAdapter clearAdAndContent()");
        // Removing through the iterator allows deletion while looping; the header is kept, native
        // ads are released at once, and the express card is only taken out of the list.
        for (Iterator<PanelCard> it = items.iterator(); it.hasNext(); ) {
            PanelCard panelCard = it.next();
            if (panelCard instanceof HeaderCard) {
                continue;
            }
            if (panelCard instanceof AdCard) {
                ((AdCard) panelCard).ad.release();
            }
            it.remove();
        }
        notifyDataSetChanged();
    }

    public void clearAdAndContentDelay() {
        Logger.info( "LockLog.PanelAreaAdapter","PresentationPanelAreaAdapter clearAdAndContentDelay()");
        // With the backup switch on, ads are released at once; otherwise the pages are detached
        // now and the removed ads are released 5000 ms later on the handler's thread.
        if (GoogleAccountHelper.isAdBackupSwitchOn()) {
            clearAdAndContent();
            return;
        }
        // The runnable captures this separate list, so ads added to items after this call are not
        // released by it.
        final List<NativeAdBase2> ads = new ArrayList<>();
        List<PanelCard> needRemove = new ArrayList<>();
        for (Iterator<PanelCard> it = items.iterator(); it.hasNext(); ) {
            PanelCard panelCard = it.next();
            if (panelCard instanceof HeaderCard) {
                continue;
            }
            if (panelCard instanceof AdCard) {
                ads.add(((AdCard) panelCard).ad);
            }
            needRemove.add(panelCard);
        }
        items.removeAll(needRemove);
        notifyDataSetChanged();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (NativeAdBase2 ad : ads) {
                    ad.release();
                }
            }
        }, 5000);
    }

    public void destroyExpressCard() {
        // Does nothing when no express card was created at construction.
        if (expressCard != null) {
            expressCard.destroy();
        }
    }
}
