/*
 * Shows one ad at a time for a single placement and replaces it with a newly loaded or pooled ad.
 * requestSwitch starts an AdPlacement load and keeps the first returned ad as pendingAd.
 * showPendingAd wraps that ad in a new container and animates it in over the previous container or
 * the default view. The previous ad is released once the animation ends. Switches come from the
 * app, from a timer or a visibility change chosen by the autoSwitchMode bitmask, and from the
 * placement controller's inventory callbacks when preemption is enabled. shouldSwitch gates each
 * switch, and remote config changes rebuild adConfig.
 */
package com.priledor.style.picscollage;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.vallara.canary.Canary;

/**
 * Receives visibility changes from its own AdVisibilityTracker and inventory changes from the
 * placement's AdPlacementController, and both can start a switch.
 */
public class NativeAdView extends ExpressAdView2 implements AdVisibilityTracker.VisibilityListener, AdPlacementController.Listener {

    private static final String TAG = "AcbExpressAdView";
    /**
     * Tag used only by the decision log in shouldSwitch.
     */
    private static final String TAG2 = "ExpressShouldSwitchCheck";

    /**
     * Key for the remote config lookup, the controller lookup, the loader and the analytics
     * events.
     */
    private final String placement;

    /**
     * Rebuilt by every loadConfig call and may be null, so each reader checks it for null first.
     */
    private AdConfig2 adConfig;

    /**
     * Non-null only while a load is in flight. onError and releaseLoader clear it, and
     * onInventoryChanged does nothing while it is set.
     */
    private AdPlacement adLoader;

    /**
     * Result of the last finished load, passed to switchListener.onAdLoaded when that load
     * produced no ad.
     */
    private AdError2 loadResult;
    /**
     * Ad that was loaded or fetched but not shown yet. showPendingAd moves it into shownAd and
     * nulls this field, and requestSwitch releases it here once it has expired.
     */
    private ClickableAd pendingAd;

    /**
     * Ad currently on screen together with its container. It is replaced before the previous one
     * is released, so the animation can run between both.
     */
    ShownAd shownAd;

    /**
     * Becomes true at the first shown ad. After that setDefaultView stops adding the default view.
     */
    private boolean displayed;

    /**
     * Outgoing view for the very first switch, when there is no previous ShownAd to animate out.
     */
    View defaultView;

    private boolean destroyed;

    /**
     * Re-entrancy guard for showPendingAd. It is set at entry and cleared only through
     * resetSwitching, on each early exit or after the switch animation.
     */
    private boolean switching;

    private AdVisibilityTracker visibilityTracker;

    private TimeoutTimer autoSwitchTimer;

    /**
     * Null means no preemption is scheduled. onInventoryChanged uses it to schedule at most one at
     * a time.
     */
    private TimeoutTimer preemptTimer = null;

    /**
     * Keyed by lower-case vendor name or "default". setCustomLayout writes only the "default"
     * entry.
     */
    private Map<String, AdStatistics> customLayouts = new HashMap<>();

    /**
     * Mirrors setGravity so each new ad container gets the same gravity as this view.
     */
    private int gravity = Gravity.CENTER;

    /**
     * Resolved assets path handed to createAdView when no custom layout applies.
     */
    private String customUiAssetsPath;

    // Bit 1: switch on timer, bit 2: switch on visibility change, 0: switch only on app request
    private int autoSwitchMode = 0;

    /**
     * Priorities let requestSwitch keep the strongest reason among merged requests. In
     * shouldSwitch only InitiativeSwitch outranks AutoSwitch, so only an app-initiated switch can
     * skip the minimum show time when waitForMinShowTime is off.
     */
    enum SwitchReason {
        None(0),
        AutoSwitch(1),
        VisibilityChange(2),
        InitiativeSwitch(3);

        private int priority;
        SwitchReason(int priority) {
            this.priority = priority;
        }

        /**
         * Strict comparison, so equal priorities return false. For example,
         * AutoSwitch.hasHigherPriority(AutoSwitch) is false.
         */
        final boolean hasHigherPriority(SwitchReason other) {
            return priority > other.priority;
        }
    }

    /**
     * App outranks Auto. While App is recorded, releaseLoader(false) leaves the running load
     * alone.
     */
    enum RefreshSource {
        None(0),
        Auto(1),
        App(2);

        private int priority;
        RefreshSource(int priority) {
            this.priority = priority;
        }

        final boolean hasHigherPriority(RefreshSource other) {
            return priority > other.priority;
        }
    }

    /**
     * Both values only rise while requests merge during one load, and afterLoad resets them to
     * None.
     */
    private SwitchReason switchReason = SwitchReason.None;
    private RefreshSource refreshSource = RefreshSource.None;

    /**
     * One-shot listener. afterLoad notifies it once and then clears it.
     */
    private SwitchListener switchListener = null;

    /**
     * Registered in the constructor and removed in destroy. It posts to the main handler, so
     * loadConfig runs there.
     */
    private ConfigListener refreshCallback = new ConfigListener() {
        @Override
        public void onChanged() {
            BackgroundHandlers.SingletonHolder.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadConfig(placement);
                }
            });
        }
    };

    /**
     * Looks up the hosting activity again on each attach. The pre-draw listener is removed before
     * it is added, so it stays registered only once when the mode is non-zero.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdVisibilityTracker tracker = visibilityTracker;
        tracker.activity = AdVisibilityTracker.findActivity(tracker.adView);
        if (autoSwitchMode != 0) {
            tracker.adView.getViewTreeObserver().removeOnPreDrawListener(tracker.preDrawListener);
            tracker.adView.getViewTreeObserver().addOnPreDrawListener(tracker.preDrawListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdVisibilityTracker tracker = visibilityTracker;
        // onAttachedToWindow and setAutoSwitchAd add this pre-draw listener back when the mode is non-zero.
        tracker.adView.getViewTreeObserver().removeOnPreDrawListener(tracker.preDrawListener);
    }

    /**
     * Tears down in order: views, timer, the loader (forced, so an app-requested load is cancelled
     * too), tracker, preemption timer, the shown and pending ads, the listener, and the config and
     * controller registrations. After destroyed is set, switchAdInitiative and setSwitchListener
     * return at once.
     */
    public final void destroy() {
        removeAllViews();
        cancelAutoSwitchTimer();
        releaseLoader(true);

        visibilityTracker.release();
        visibilityTracker.clearActivity();

        cancelPreemptTimer();

        if (shownAd != null) {
            shownAd.ad.release();
            shownAd.container.animate().setListener(null);
        }
        if (pendingAd != null) {
            pendingAd.release();
        }
        listener = null;

        RemoteConfig2.removeListener(refreshCallback);

        AdPlacementController controller = AcbAdsManager.getInstance().getPlacement(getContext(), placement);
        if (controller != null) {
            controller.removeListener(this);
        }
        // Any failure of the leak-watch call is swallowed so destroy still reaches its last step.
        try {
            Canary.refWatcher.watch(this);
        } catch (Throwable e) {
            // Do nothing
        }
        destroyed = true;
    }

    /**
     * The superclass gets the application context, so getContext() in this view returns it for
     * inflation, toasts and receivers. Config is loaded before the tracker exists, and loadConfig
     * does not use the tracker.
     */
    public NativeAdView(Context context, final String placement) {
        super(context.getApplicationContext());

        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        this.placement = placement;
        loadConfig(this.placement);

        // Mode 0 means only app-requested switches until setAutoSwitchAd changes it.
        autoSwitchMode = 0;
        visibilityTracker = new AdVisibilityTracker(this, this);
        RemoteConfig2.addListener(refreshCallback);

        AdLog.logDebugWithTag(TAG, "new AcbExpressAdView");
    }

    /**
     * Converts the configured seconds to milliseconds. For example, intervalSeconds 30 gives
     * 30000. Without a config the result is 0.
     */
    private int getRefreshIntervalInMs() {
        if (adConfig == null) {
            return 0;
        } else {
            return adConfig.autoSwitch.intervalSeconds * 1000;
        }
    }

    private void cancelAutoSwitchTimer() {
        if (autoSwitchTimer != null) {
            autoSwitchTimer.cancel();
        }
    }

    /**
     * Arms the timer only when config exists, auto switch is enabled and bit 1 of the mode is set.
     * The old timer is cancelled first, so at most one timer is pending.
     */
    private void scheduleAutoSwitch() {
        if (adConfig == null) {
            return;
        }
        if (!adConfig.autoSwitch.enabled) {
            return;
        }

        if ((autoSwitchMode & 1) == 0) {
            return;
        }

        cancelAutoSwitchTimer();
        autoSwitchTimer = new TimeoutTimer();
        autoSwitchTimer.start(new Runnable() {
            @Override
            public void run() {
                // The mode may have changed between scheduling and firing, so bit 1 is checked
                // again.
                if ((autoSwitchMode & 1) == 0) {
                    return;
                }
                refreshAd(RefreshSource.Auto, SwitchReason.AutoSwitch);
            }
        }, getRefreshIntervalInMs());
    }

    /**
     * Runs after each refused or finished switch. It asks for a pool refill and re-arms the timer,
     * so timer mode keeps cycling even when a switch is refused.
     */
    private void retrySwitch() {
        requestPoolRefill();
        scheduleAutoSwitch();
    }

    /**
     * Debug-only dump of the shown and pending ads' vendor and CPM.
     */
    private void logAdState() {
        if (!AdLog.isDebuggable()) {
            return;
        }
        if (shownAd != null) {
            AdLog.logDebugWithTag(
                    getClass().getName(),
                    String.format(
                            "Showing ad : (vendor = %s, CPM = %f)"
                            , shownAd.ad.getVendor().name
                            , shownAd.ad.cpm
                    ));
        } else {
            AdLog.logDebugWithTag(
                    getClass().getName(),
                    "Showing ad : "
            );
        }
        if (pendingAd != null) {
            AdLog.logDebugWithTag(
                    getClass().getName(),
                    String.format(
                            "toShow ad : (vendor = %s, CPM = %f)"
                            , pendingAd.getVendor().name
                            , pendingAd.cpm
                    ));
        } else {
            AdLog.logDebugWithTag(
                    getClass().getName(),
                    "toShow ad : "
            );
        }
    }

    /**
     * Decision table. A destroyed view never switches. Mode 0 allows only InitiativeSwitch. A
     * non-zero mode needs the tracker to report showing, unless the reason is InitiativeSwitch. In
     * both allowed branches, an empty slot switches. Otherwise the current ad must be shown long
     * enough, or waitForMinShowTime must be off and the reason must be InitiativeSwitch.
     */
    private boolean shouldSwitch(SwitchReason reason) {
        String log;
        boolean should;
        if (destroyed) {
            // Already Destroyed
            log = "Already Destroyed, should NOT.";
            should = false;
        } else if (autoSwitchMode == 0) {
            if (reason != SwitchReason.InitiativeSwitch) {
                // Not app controlled switch, do not refresh
                log = "Not InitiativeRefreshAd, should NOT.";
                should = false;
            } else if (shownAd == null) {
                // No Ads showing, initiative refresh to show an ad
                log = "No Ads showing, should SWITCH.";
                should = true;
            } else if ((adConfig != null && !adConfig.waitForMinShowTime && reason.hasHigherPriority(SwitchReason.AutoSwitch)) || shownAd.isShownLongEnough()) {
                // Showing an ad, but timed out, initiative refresh to show another ad
                log = "ShownLongEnough, should SWITCH.";
                should = true;
            } else {
                // Not timed out, do not refresh
                log = "Not ShownLongEnough, should NOT.";
                should = false;
            }
        } else if (visibilityTracker.isShowing() || reason == SwitchReason.InitiativeSwitch) {
            if (shownAd == null) {
                // No Ads showing, refresh to show an ad
                log = "No Ads showing, should SWITCH.";
                should = true;
            } else if ((adConfig != null && !adConfig.waitForMinShowTime && reason.hasHigherPriority(SwitchReason.AutoSwitch)) || shownAd.isShownLongEnough()) {
                // Showing an ad, but timed out, refresh for a new ad
                log = "ShownLongEnough, should SWITCH.";
                should = true;
            } else {
                // Not timed out, do not refresh
                log = "Not ShownLongEnough, should NOT.";
                should = false;
            }
        } else {
            // Not showing, e.g. in background
            log = "Not visible, should NOT.";
            should = false;
        }
        AdLog.logDebugWithTag(TAG2, log);
        return should;
    }

    /**
     * An empty slot can always be preempted. Otherwise the bid must be greater than the current
     * CPM and at least CPM times preemptionRatio. Example: CPM 2.0 and ratio 1.5 give a threshold
     * of 3.0, so a bid of 2.5 fails and 3.0 passes.
     */
    private boolean canPreemptShow(float bid) {
        if (shownAd == null) {
            return true;
        }

        if (shownAd.ad.cpm >= bid) {
            AdLog.logDebugWithTag(getClass().getName(), "Can not preempt show because CPM is not high enough");
            return false;
        }

        AdRequestConfig vendorConfig = shownAd.ad.getConfig();
        // In debug builds a config of the wrong type fails loudly. In release builds the same case
        // falls through and returns false.
        if (AdLog.isDebuggable() && !(vendorConfig instanceof PreemptionAdConfig)) {
            throw new AssertionError("this ad's vendorConfig should be instance of AcbExpressVendorConfig");
        }
        if (vendorConfig instanceof PreemptionAdConfig) {
            PreemptionAdConfig vendorConfig1 = (PreemptionAdConfig) vendorConfig;
            if (shownAd.ad.cpm * vendorConfig1.preemptionRatio <= bid) {
                return true;
            }
        }
        AdLog.logDebugWithTag(getClass().getName(), "Can not preempt show because CPM is not high enough");
        return false;
    }

    private boolean isPreemptEnabled() {
        if (adConfig == null) {
            return false;
        }
        // The cast assumes preemptionSettings is an AdSettings2. Preemption counts as on only when
        // those settings exist and showPreemption is enabled.
        AdConfig2.AdSettings2 settings = (AdConfig2.AdSettings2) adConfig.preemptionSettings;
        return settings != null && settings.showPreemption.enabled;
    }

    /**
     * Pre-check with the controller's top bid before any ad is fetched. Without a controller the
     * bid is 0, which can only win when no ad is shown or the current CPM is negative.
     */
    private boolean canPreemptByController() {
        AdPlacementController controller = AcbAdsManager.getInstance().getPlacement(getContext(), placement);
        return canPreemptShow(controller == null ? 0 : controller.getTopBid());
    }

    /**
     * Called by the controller when its inventory changes. It does nothing during a load, after
     * destroy, or when a preemption is already scheduled. Otherwise it schedules one preemption
     * attempt after the current ad's remaining minimum show time.
     */
    @Override
    public final void onInventoryChanged() {
        if (adLoader != null) {
            AdLog.logDebugWithTag(getClass().getName(), "is loading ad\uff0cso not showPreemption");
            return;
        }
        if (destroyed) {
            AdLog.logDebugWithTag(getClass().getName(), "The expressAdView is destroyed, so not showPreemption");
            return;
        }

        if (preemptTimer != null) {
            AdLog.logDebugWithTag(getClass().getName(), "already delay showPreemption");
            return;
        }

        int delayMS = 0;
        if (shownAd != null && !shownAd.isShownLongEnough()) {
            // Example: a 30 s minimum and an ad stamped 12 s ago give 30000 - 12000 = 18000 ms. An
            // unstamped ad (-1) waits the full 30000 ms, and an ad already shown long enough gives
            // 0.
            delayMS = shownAd.shownAtMillis == -1
                    ? shownAd.ad.getVendor().getMinShowTime() * 1000
                    : (int) (shownAd.ad.getVendor().getMinShowTime() * 1000 - (System.currentTimeMillis() - shownAd.shownAtMillis));
        }

        AdLog.logDebugWithTag(getClass().getName(), "delay " + delayMS + "ms to preemptShow");
        preemptTimer = new TimeoutTimer();
        preemptTimer.start(new Runnable() {
            @Override
            public void run() {
                if (!isPreemptEnabled()) {
                    AdLog.logDebugWithTag(getClass().getName(), "ShowPreemptionConfig is not enabled");
                    return;
                }
                AdLog.logDebugWithTag(getClass().getName(), "try showPreemption");
                // Cleared before the remaining checks, so a later inventory change can schedule
                // again even when this attempt gives up.
                preemptTimer = null;
                if (adLoader != null) {
                    return;
                }
                // Uses AutoSwitch so the same visibility and minimum-show rules apply as for a
                // timed switch.
                if (!shouldSwitch(SwitchReason.AutoSwitch)) {
                    return;
                }
                if (!canPreemptByController()) {
                    return;
                }

                AdPlacementController controller = AcbAdsManager.getInstance().getPlacement(getContext(), placement);
                // Takes a single ad from the controller's pool for this placement.
                List<AdObject> raws = controller == null ? null : controller.fetchAds(1, false, placement);
                if (raws == null || raws.isEmpty()) {
                    return;
                }
                // Converts the pooled object into a displayable ad using the controller's config.
                ClickableAd toShow = AdPlacement.adaptItem(raws.get(0), (AdConfig2) controller.config);
                AdLog.logDebugWithTag(getClass().getName(), "Fetch Ad from controller and try showPreemption");
                // Checks again with the real CPM of the fetched ad, since it may differ from the
                // top bid checked earlier.
                if (canPreemptShow(toShow.cpm)) {
                    AdLog.logDebugWithTag(getClass().getName(), "Do showPreemption");
                    // The displaced pending ad goes back to the pool, unless it has expired, in
                    // which case it is released.
                    if (pendingAd != null) {
                        if (pendingAd.isExpired()) {
                            pendingAd.release();
                        } else {
                            controller.addAdsAsync(Collections.singletonList(pendingAd));
                        }
                    }
                    pendingAd = toShow;
                    logAdState();
                    showPendingAd(SwitchReason.AutoSwitch);
                } else {
                    AdLog.logDebugWithTag(getClass().getName(), "Put ad back into pool");
                    // 放回广告池
                    controller.addAdsAsync(raws);
                }
            }
        }, delayMS);
    }

    /**
     * Builds the view for an ad. AdItemWrapper ads use the vendor's custom layout, falling back to
     * "default", and then createAdView with the assets path. Other ads use createView. It returns
     * null when the wrapper has no nativeAd or inflation yields nothing, and the caller then
     * releases the ad.
     */
    private View createContentView(ClickableAd adItem) {
        View content = null;
        if (adItem instanceof AdItemWrapper) {
            AdStatistics customLayout = customLayouts.get(adItem.getVendor().name.toLowerCase(Locale.ENGLISH));
            if (customLayout == null) {
                customLayout = customLayouts.get("default");
            }
            if (customLayout == null) {
                content = ((AdItemWrapper) adItem).createAdView(getContext(), customUiAssetsPath);
            } else {
                AdItemWrapper wrapper = (AdItemWrapper) adItem;
                Context context = getContext();
                // The inflated and bound view is cached on wrapper.adView, so a second call for
                // the same wrapper reuses it instead of inflating again.
                if (wrapper.adView == null) {
                    if (wrapper.nativeAd == null) {
                        AdLog.logDebugWithTag(wrapper.getClass().getName(), "nativeAd is null");
                        content = null;
                    } else {
                        // Inflate the custom layout and bind the ad's views into it
                        AdContainerView container = new AdContainerView(context);
                        // The layout resource comes from customLayout.impressions, and the child
                        // view ids below come from its other fields. Inflation does not attach, so
                        // bindAdView decides how layoutView is placed inside the container.
                        View layoutView = LayoutInflater.from(context).inflate(customLayout.impressions, container, false);
                        if (layoutView != null) {
                            AdItemWrapper.ViewHolder holder = new AdItemWrapper.ViewHolder();
                            holder.icon = layoutView.findViewById(customLayout.closes);
                            holder.image = layoutView.findViewById(customLayout.errors);
                            holder.action = layoutView.findViewById(customLayout.loads);
                            holder.choice = layoutView.findViewById(customLayout.shows);
                            holder.title = layoutView.findViewById(customLayout.clicks);
                            holder.description = layoutView.findViewById(customLayout.failures);
                            wrapper.bindAdView(container, layoutView, holder, wrapper.nativeAd);
                            wrapper.adView = container;
                            content = wrapper.adView;
                        } else {
                            AdLog.logDebugWithTag(wrapper.getClass().getName(), "create contentView fail");
                            content = null;
                        }
                    }
                } else {
                    content = wrapper.adView;
                }
            }
        } else {
            content = adItem.createView(getContext());
        }
        return content;
    }

    /**
     * Moves pendingAd into shownAd. It builds the content view and container, stacks the container
     * on top, logs, stamps the show time, then animates from the old view to the new one. Each
     * exit after the guard is set goes through resetSwitching.
     */
    private void showPendingAd(SwitchReason switchReason) {
        if (switching) {
            return;
        }
        switching = true;

        if (pendingAd == null) {
            resetSwitching();
            return;
        }

        if (!shouldSwitch(switchReason)) {
            resetSwitching();
            return;
        }

        // Compact mode uses RGB_565 bitmaps and fixed sizes. Example: density 3 and width 1080
        // give an 240x240 icon and a 1080x568 image, since 1080 / 1.9 = 568.4 is truncated.
        if (adConfig != null && adConfig.compactImages && pendingAd instanceof AdItemWrapper) {
            ((AdItemWrapper) pendingAd).bitmapConfig = Bitmap.Config.RGB_565;
            DisplayMetrics outMetrics = getResources().getDisplayMetrics();
            int screenWidth = outMetrics.widthPixels;
            ((AdItemWrapper) pendingAd).iconHeight = (int) (outMetrics.density * 80.0F);
            ((AdItemWrapper) pendingAd).iconWidth = (int) (outMetrics.density * 80.0F);
            ((AdItemWrapper) pendingAd).imageWidth = screenWidth;
            ((AdItemWrapper) pendingAd).imageHeight = (int) (screenWidth / 1.9d);
        }

        View content = createContentView(pendingAd);
        // The ad is released when no view could be built, and pendingAd still points at it until
        // the next request replaces it.
        if (content == null) {
            pendingAd.release();
            resetSwitching();
            return;
        }
        final RelativeLayout newAdContainer;
        // The container class depends on the manager's enabled flag. Either way it fills this view
        // and uses the stored gravity.
        if (AcbAdsManager.getInstance().enabled) {
            newAdContainer = new TouchKeyAdView(getContext(), pendingAd.getConfig());
        } else {
            newAdContainer = new RelativeLayout(getContext());
        }
        newAdContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        newAdContainer.setGravity(gravity);
        newAdContainer.addView(content);
        // The new container is added on top while the previous one stays, so the animator can move
        // between both.
        addView(newAdContainer);

        final ShownAd previousShownAd = shownAd;
        shownAd = new ShownAd(pendingAd, newAdContainer);
        // A click sets shownConfirmed, which makes isShownLongEnough true at once, so the next
        // switch need not wait out the minimum show time.
        shownAd.ad.clickListener = new ClickableAd.ClickListener() {
            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onAdShown2(NativeAdView.this);
                }
                shownAd.shownConfirmed = true;
                String vendor = shownAd.ad.getVendor().name.toLowerCase(Locale.ENGLISH);
                // The click event is logged only for vendor names ending in "express" or "banner".
                if (!TextUtils.isEmpty(vendor) && (vendor.endsWith("express") || vendor.endsWith("banner"))) {
                    Map<String, Object> props = new HashMap<>();
                    props.put(shownAd.ad.getConfig().placement, "");
                    Analytics2.logEvent("lib_3", props);
                    Analytics2.logEvent("lib_3", (Map) null);
                }
            }
        };
        // Cleared only after the ad has been moved into shownAd.
        pendingAd = null;
        logAdState();

        // Debug builds show a toast on every switch.
        if (AdLog.isDebuggable()) {
            String debugInfo = "ExpressAd Switching:[" + placement + "]";
            Toast toast = Toast.makeText(getContext(), debugInfo, Toast.LENGTH_SHORT);
            toast.show();
        }

        String vendor = shownAd.ad.getVendor().name.toLowerCase(Locale.ENGLISH);
        if (!TextUtils.isEmpty(vendor) && (vendor.endsWith("express") || vendor.endsWith("banner"))) {
            Map<String, Object> props = new HashMap<>();
            props.put(shownAd.ad.getConfig().placement, "");
            Analytics2.logEvent("lib_2", props);
            Analytics2.logEvent("lib_2", (Map) null);
        }

        // A new ShownAd starts at -1, so it is stamped here at the start of the animation, and the
        // minimum show time counts from this point.
        if (shownAd.shownAtMillis == -1) {
            shownAd.shownAtMillis = System.currentTimeMillis();
        }
        displayed = true;

        // Runs once the switch animation has finished
        final Runnable whatToDo = new Runnable() {
            @Override
            public void run() {
                if (shownAd.ad instanceof AdItemWrapper) {
                    AdItemWrapper wrapper = (AdItemWrapper) shownAd.ad;
                    if (!wrapper.released && wrapper.bubbleView != null) {
                        AdConfig2.BubbleSettings settings = (AdConfig2.BubbleSettings) ((PreemptionAdConfig) wrapper.getConfig()).listener;
                        PreemptionAdConfig.LoadOptions loadOptions = settings.options;
                        if (loadOptions.enabled) {
                            wrapper.bubbleView.setNeedBubble(loadOptions.needBubble);
                            wrapper.bubbleView.startAnimation();
                            wrapper.handler = new Handler();
                            wrapper.bubbleTask = new NativeAdTimerTask(wrapper);
                            wrapper.bubbleView.setAnimationStateListener(new BubbleAnimationListener(wrapper, loadOptions));
                        }
                    }
                } else if (!shownAd.ad.ready) {
                    Map<String, String> props = new HashMap<>();
                    props.put("placement_name", shownAd.ad.getConfig().placement);
                    props.put("vendor", shownAd.ad.getConfig().setting.name);
                    props.put("adtype", shownAd.ad.getConfig().listener.placementName);
                    AdStatistics.putIdParams(props, shownAd.ad.getConfig().ids);
                    AdStatistics.logEventRepeatedly("ad_show_success", props, 1);
                    FirebaseEventLogger.logFirebaseEvent("AcbAds_Info_ExpressAdViewShown", "shown_success",
                            shownAd.ad.getConfig().placement + "$& ExpressAdView shown success");
                    AnalyticsHub.Holder.getInstance().logEvent("ad_show_success", props, shownAd.ad.getInfoPayload());
                    shownAd.ad.ready = true;
                }

                // Release the previously shown ad
                if (previousShownAd != null) {
                    // The previous ad is released only now, after the new one has fully replaced
                    // it on screen.
                    previousShownAd.ad.release();
                    previousShownAd.container.animate()
                            .setListener(null);
                }

                if (listener != null) {
                    listener.onAdDisplayed(NativeAdView.this);
                }
                // Clears the guard and calls retrySwitch, which re-arms the timer for the next
                // cycle.
                resetSwitching();
            }
        };

        // The animation type comes from config. Without a config, null is passed to the animator
        // lookup.
        final AdSwitchAnimator animator = AdSwitchAnimator.forType(adConfig != null ? adConfig.switchAnimation : null);
        // Before the first measure the size is zero, so the animation waits for a global layout
        // pass instead of running with no size.
        if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists only from API 16, and older versions use
                    // the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        shownAd.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        shownAd.container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    animator.switchViews(NativeAdView.this, previousShownAd == null ? defaultView : previousShownAd.container, shownAd.container, whatToDo);
                }
            });
        } else {
            animator.switchViews(NativeAdView.this, previousShownAd == null ? defaultView : previousShownAd.container, shownAd.container, whatToDo);
        }
    }

    /**
     * Asks the asset manager to load assets for this placement. It runs after each config load and
     * each finished ad load.
     */
    private void updateAssetsPath() {
        CustomAssetsManager.getInstance().loadAssets(placement);
    }

    /**
     * Rebuilds the config from the remote map under expressAds and the placement. It then joins
     * the controller's listeners only when preemption is enabled. Otherwise it leaves them and
     * cancels any scheduled preemption.
     */
    private void loadConfig(String placement) {
        adConfig = AdConfig2.fromConfig("expressad", placement, RemoteConfig2.getMap(new String[]{"expressAds", placement}));
        updateAssetsPath();
        AdPlacementController controller = AcbAdsManager.getInstance().getPlacement(getContext(), this.placement);
        if (isPreemptEnabled()) {
            if (controller != null) {
                controller.addListener(this);
            }
        } else {
            if (controller != null) {
                controller.removeListener(this);
            }
            cancelPreemptTimer();
        }
    }

    /**
     * With force false, a load that the app requested keeps running. A cancelled load also
     * triggers a pool refill request.
     */
    private void releaseLoader(boolean force) {
        if (!force && refreshSource == RefreshSource.App) {
            return;
        }

        if (adLoader != null) {
            adLoader.cancel();
            adLoader = null;
            requestPoolRefill();
        }
    }

    /**
     * A refused switch still calls retrySwitch, so timer mode keeps rescheduling. Accepted
     * switches log the placement and reason joined by "$&".
     */
    private void refreshAd(RefreshSource refreshSource, SwitchReason switchReason) {
        if (!shouldSwitch(switchReason)) {
            retrySwitch();
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(placement).append("$&").append(switchReason.toString());
        FirebaseEventLogger.logFirebaseEvent("AcbAds_Info_ExpressAdViewRefresh", "refresh", stringBuilder.toString());
        AdLog.logDebugWithTag(getClass().getName(), "start switchAd");
        requestSwitch(refreshSource, switchReason);
    }

    /**
     * Merges the request into the recorded reason and source. It then either posts afterLoad for a
     * valid pending ad, or discards an expired one and starts a load. When a load is already
     * running, nothing more happens, and that load's afterLoad uses the merged reason.
     */
    private void requestSwitch(RefreshSource refreshSource, SwitchReason switchReason) {
        if (switchReason.hasHigherPriority(this.switchReason)) {
            this.switchReason = switchReason;
        }
        if (refreshSource.hasHigherPriority(this.refreshSource)) {
            this.refreshSource = refreshSource;
        }
        // Notifies the one-shot switchListener with onAdReady or onAdLoaded(loadResult), then
        // tries to show with the merged reason. Example: setSwitchListener in mode 0 merges reason
        // None, so showPendingAd is refused and the ad stays pending for hasPendingAd.
        final Runnable afterLoad = new Runnable() {
            @Override
            public void run() {
                if (switchListener != null) {
                    if (pendingAd != null) {
                        switchListener.onAdReady(NativeAdView.this);
                    } else {
                        switchListener.onAdLoaded(NativeAdView.this, loadResult);
                    }
                    switchListener = null;
                }
                showPendingAd(NativeAdView.this.switchReason);
                NativeAdView.this.switchReason = SwitchReason.None;
                NativeAdView.this.refreshSource = RefreshSource.None;
            }
        };

        if (pendingAd != null && !pendingAd.isExpired()) {
            // The post makes the callback run after requestSwitch returns, as it does on the load
            // path. new Handler() needs a Looper on the calling thread.
            new Handler().post(afterLoad);
            return;
        }
        if (pendingAd != null && pendingAd.isExpired()) {
            pendingAd.release();
            pendingAd = null;
        }

        // At most one loader runs at a time.
        if (adLoader == null) {
            adLoader = new AdPlacement(placement);
            AdLog.logDebugWithTag(getClass().getName(), "start load ad");
            adLoader.startLoad(new AdPlacement.LoadListener() {
                // Ads collect across onAdsLoaded calls. onError is treated as the end of the load
                // and always runs afterLoad, with or without ads. Only the first ad is taken and
                // the rest are released.
                private List<ClickableAd> ads = new ArrayList<>();

                @Override
                public void onAdsLoaded(List<ClickableAd> adItems) {
                    if (adItems != null) {
                        ads.addAll(adItems);
                    }
                }

                @Override
                public void onError(AdError2 result) {
                    AdLog.logDebugWithTag(getClass().getName(), "load ad finished : " + result);
                    loadResult = result;
                    // Cleared before afterLoad runs, so onInventoryChanged may schedule preemption
                    // again.
                    adLoader = null;

                    updateAssetsPath();
                    if (!ads.isEmpty()) {
                        if (AdLog.isDebuggable() && pendingAd != null) {
                            // Debug builds treat a pending ad left over at this point as an error.
                            throw new AssertionError("toShowExpressAd should be null");
                        }
                        pendingAd = ads.get(0);
                        for (int i = 1; i < ads.size(); i++) {
                            ads.get(i).release();
                        }
                        logAdState();
                    }
                    afterLoad.run();
                }
            });
        }
    }

    /**
     * Does nothing in mode 0. Otherwise it sets the manager's status for this placement to 1.
     */
    private void requestPoolRefill() {
        if (autoSwitchMode == 0) {
            return;
        }
        AcbAdsManager.setPlacementStatus(1, placement);
    }

    /**
     * Bit 1 enables the timer and bit 2 enables switching on visibility change, so 3 enables both.
     * Passing the current value returns at once.
     */
    public void setAutoSwitchAd(int autoSwitchMode) {
        if (this.autoSwitchMode == autoSwitchMode) {
            return;
        } else {
            this.autoSwitchMode = autoSwitchMode;
        }

        // A mode change cancels only loads that the app did not request.
        releaseLoader(false);
        if ((this.autoSwitchMode & 1) == 0) {
            cancelAutoSwitchTimer();
        } else {
            scheduleAutoSwitch();
        }
        // Mode 0 stops visibility tracking, so only switchAdInitiative can still switch.
        if (autoSwitchMode == 0) {
            visibilityTracker.release();
            return;
        }

        // Re-register the tracker's pre-draw, screen state and activity lifecycle listeners
        AdVisibilityTracker tracker = visibilityTracker;
        // The pre-draw listener and screen receiver are removed before being added again, so each
        // stays registered once. Unregistering a receiver that was never registered throws
        // IllegalArgumentException, which is caught here.
        tracker.adView.getViewTreeObserver().removeOnPreDrawListener(tracker.preDrawListener);
        try {
            tracker.adView.getContext().unregisterReceiver(tracker.screenReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        tracker.adView.getViewTreeObserver().addOnPreDrawListener(tracker.preDrawListener);
        ScreenMonitor.getInstance().addListener(tracker);
        // The receiver listens for the device being unlocked and for system dialogs closing.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        try {
            tracker.adView.getContext().registerReceiver(tracker.screenReceiver, filter);
        } catch (Throwable e) {
            // Do nothing
        }
        ((Application) tracker.adView.getContext().getApplicationContext())
                .unregisterActivityLifecycleCallbacks(tracker.lifecycleCallbacks);
        ((Application) tracker.adView.getContext().getApplicationContext())
                .registerActivityLifecycleCallbacks(tracker.lifecycleCallbacks);
    }

    /**
     * Shared exit of showPendingAd. It frees the guard and re-arms the retry cycle.
     */
    final void resetSwitching() {
        switching = false;
        retrySwitch();
    }

    /**
     * InitiativeSwitch skips the visibility check and, when waitForMinShowTime is off, the minimum
     * show time.
     */
    public void switchAdInitiative() {
        if (destroyed) {
            return;
        }
        refreshAd(RefreshSource.App, SwitchReason.InitiativeSwitch);
    }

    /**
     * Requests a load with reason None only to deliver the listener callback. Whether the ad is
     * shown depends on the merged reason and the mode.
     */
    public final void setSwitchListener(SwitchListener listener) {
        if (destroyed) {
            return;
        }
        this.switchListener = listener;
        requestSwitch(RefreshSource.App, SwitchReason.None);
    }

    /**
     * An expired pending ad counts as absent.
     */
    public final boolean hasPendingAd() {
        return pendingAd != null && !pendingAd.isExpired();
    }

    /**
     * When visible, bit 2 refreshes at once. Bit 1 restarts the timer and fills an empty slot at
     * once. Example: with mode 3 and no ad, the first refresh starts a load and the second merges
     * into it. When hidden, timers and non-app loads stop.
     */
    @Override
    public final void onVisibilityChanged() {
        if (visibilityTracker.isShowing()) {
            if ((autoSwitchMode & 2) == 2) {
                refreshAd(RefreshSource.Auto, SwitchReason.VisibilityChange);
            }
            if ((autoSwitchMode & 1) == 1) {
                scheduleAutoSwitch();
                if (shownAd == null) {
                    refreshAd(RefreshSource.Auto, SwitchReason.AutoSwitch);
                }
            }
        } else {
            cancelAutoSwitchTimer();
            releaseLoader(false);
            cancelPreemptTimer();
        }
    }

    /**
     * Stored only under "default", so it applies to every vendor that has no entry of its own.
     */
    public void setCustomLayout(AdStatistics customLayout) {
        this.customLayouts.put("default", customLayout);
    }

    private void cancelPreemptTimer() {
        if (preemptTimer != null) {
            preemptTimer.cancel();
            preemptTimer = null;
        }
    }

    /**
     * Stored in every case as the outgoing view of the first switch. It is added to the layout
     * only before any ad has been displayed.
     */
    public void setDefaultView(View defaultView) {
        this.defaultView = defaultView;
        if (!displayed) {
            defaultView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.addView(defaultView);
        }
    }

    ExpressAdViewListener listener;

    public void setExpressAdViewListener(ExpressAdViewListener listener) {
        this.listener = listener;
    }

    /**
     *
     * @param customUiAssetsPath new custom UI assets path
     * @deprecated Don't use it anymore.
     */
    @Deprecated
    public void setCustomUiAssetsPath(String customUiAssetsPath) {
        // The raw path is resolved against the context, and a background load is posted only for a
        // non-empty result.
        String newPath = new CustomUiAssets(customUiAssetsPath).resolvePath(getContext());
        this.customUiAssetsPath = newPath;

        CustomAssetsManager manager = CustomAssetsManager.getInstance();
        if (!TextUtils.isEmpty(newPath)) {
            BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(new CustomAssetsManager.LoadAssetsTask(manager, newPath));
        }
    }

    /**
     * Stored so each later ad container copies the gravity.
     */
    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        this.gravity = gravity;
    }

    /**
     * Ties a shown ad to its container and tracks how long it has been on screen.
     */
    final class ShownAd {
        ClickableAd ad;
        View container;
        /**
         * -1 until showPendingAd stamps it. While -1, isShownLongEnough is false.
         */
        long shownAtMillis;

        /**
         * Set by a click. It ends the minimum show time early.
         */
        boolean shownConfirmed = false;

        private ShownAd(ClickableAd ad, View container) {
            this.ad = ad;
            this.container = container;
            this.shownAtMillis = -1;
        }

        /**
         * Example: a 30 s minimum stamped 20 s ago gives 20000 < 30000, so false. It becomes true
         * after 30 s or after a click.
         */
        final boolean isShownLongEnough() {
            if (shownAtMillis == -1) {
                return false;
            }
            return shownConfirmed || System.currentTimeMillis() - shownAtMillis >= ad.getVendor().getMinShowTime() * 1000;
        }
    }
}
