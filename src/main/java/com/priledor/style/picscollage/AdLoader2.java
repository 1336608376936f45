/*
 * Runs one ad request for a placement. It takes ready ads from the controller returned by
 * getSource, can top up from the standby placement after a wait or on some errors, and delivers
 * ads to the listener on the Handler set up in startLoad. It ends by calling onLoadFailed at most
 * once (a null error means success) before release. pendingCount holds how many ads are still
 * owed. Every batch goes through addAds, which may drop duplicates, delivers the rest, logs, and
 * starts the success path once the count reaches zero. Posted callbacks check released or the
 * listener, which release clears.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AdLoader2 {
    protected Context context = AppContext2.getContext();
    protected String placement;
    protected AdPlacementController source;
    protected AdLoaderListener listener;
    /**
     * Duplicates that came from the standby placement; finishLoad hands them back to that
     * placement.
     */
    private CopyOnWriteArrayList<AdObject> sharedAds;
    /**
     * Duplicates that came from this loader's own source; finishLoad gives them back to that
     * source through addAdsAsync.
     */
    private CopyOnWriteArrayList<AdObject> returnedAds;
    /**
     * Set to 1 when a load starts; it is the logged count for failures and cancels when the source
     * has no config.
     */
    protected int requestCount;
    protected boolean released;
    private TimeoutTimer timeoutTimer = null;
    /**
     * Ads still owed to the listener. It starts at 1, and each delivered batch lowers it; zero or
     * below starts the success path.
     */
    int pendingCount;
    /**
     * Set by startLoad and never cleared in this class, so one loader runs at most one load.
     */
    protected boolean loading;
    /**
     * When startLoad creates it, it is bound to the calling thread, so deliveries and finishLoad
     * run on that thread's Looper.
     */
    Handler handler;
    /**
     * When positive, startLoad posts an error-code-4 result after this many milliseconds; release
     * removes that post if the load ends first.
     */
    public int delayMs = 0;
    /**
     * Start of the load for the elapsed_time field. After the first success or failure event it is
     * reset to -1, so later events log invalid_time.
     */
    long loadStartTime = -1;
    /**
     * Ads already delivered during this load, used by addAds to spot repeats; finishLoad clears
     * it.
     */
    private CopyOnWriteArrayList<AdObject> cachedAds;

    public interface AdLoaderListener {
        void onLoadFailed(AdError2 error);

        void onAdsLoaded(List<AdObject> ads);
    }

    protected abstract AdPlacementController getSource();

    /**
     * Pulls up to pendingCount ready ads from the source and pushes them through addAds. It
     * returns what is still owed, or 0 once the loader is released.
     */
    protected final synchronized int fillFromSource() {
        if (released) {
            return 0;
        }
        return addAds(getSource().fetchAds(pendingCount, true, placement), false);
    }

    protected final void startLoad(AdLoaderListener listener) {
        if (loading) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("placement_name", this.placement);
        AdStatistics.logEventRepeatedly("ad_load", params, 1);
        this.loadStartTime = System.currentTimeMillis();
        this.requestCount = 1;
        this.loading = true;
        this.listener = listener;
        // A handler that is already set is kept. Otherwise a new one needs a Looper on the calling
        // thread.
        if (this.handler == null) {
            this.handler = new Handler();
        }
        // Acts as an overall deadline. isFallbackError rejects code 4, so this result ends the
        // load with no standby top-up.
        if (this.delayMs > 0) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdLoader2.this.dispatchResult(AdErrors.byCode(4));
                }
            }, (long) this.delayMs);
        }
        // Without a source the failure is posted, not delivered now, so the listener hears of it
        // only after startLoad returns.
        if (getSource() == null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AdLoader2.this.listener != null) {
                        AdLoader2.this.dispatchResult(AdErrors.byCode(2));
                    }
                }
            });
            return;
        } else if (this.listener == null) {
            if (AdLog.isDebuggable()) {
                AdLog.logDebugWithTag("AcdAd-Test", "listener is null");
                throw new AssertionError("listener is null");
            }
            dispatchResult(AdErrors.byCode(1));
            return;
        } else {
            // Only one ad is asked for up front. If it arrives, delivery and the success log are
            // posted, and because exactly 1 was wanted, the same runnable finishes the load with a
            // null error.
            final List<AdObject> ads = getSource().fetchAds(1, true, this.placement);
            if (ads.size() != 0) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (AdLoader2.this.listener != null) {
                            AdLoader2.this.listener.onAdsLoaded(ads);
                            String elapsedTimeRange = AdLoader2.this.loadStartTime == -1 ? "invalid_time" : AdStatistics.getCoarseSecondRange(System.currentTimeMillis() - AdLoader2.this.loadStartTime);
                            Map<String, String> params = new HashMap<>();
                            params.put("placement_name", AdLoader2.this.placement);
                            params.put("elapsed_time", elapsedTimeRange);
                            AdStatistics.logEventRepeatedly("ad_load_success", params, ads.size());
                            AdLoader2.this.loadStartTime = -1;
                            if (ads.size() == 1) {
                                AdLoader2.this.dispatchResult(null);
                            }
                        }
                    }
                });
            }
            // Example: the source returned 0 ads, so pendingCount stays 1 and the loader goes to
            // requestAds; if it returned 1, pendingCount is 0 and nothing more is requested.
            this.pendingCount = 1;
            this.pendingCount -= ads.size();
            if (this.pendingCount > 0) {
                getSource().requestAds(this);
            }
            // After standby.loadWaitTimeInMillisecond, whatever is still owed is filled from the standby placement on
            // the source's handler.
            if (getSource().config.standby.enable && NativeAdManager.getInstance().getStandbyPlacement() != null) {
                this.timeoutTimer = new TimeoutTimer();
                this.timeoutTimer.start(getSource().config.standby.loadWaitTimeInMillisecond, getSource().getHandler(), new Runnable() {
                    @Override
                    public void run() {
                        // Skipped once the load has ended or is filled. fromStandby true sends any
                        // duplicates to sharedAds.
                        if (!released && pendingCount > 0) {
                            final List<AdObject> standbyAds = NativeAdManager.getInstance().getStandbyPlacement().fetchAds(pendingCount, false, placement);
                            addAds(standbyAds, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Routes every outcome. Success and the excluded errors post finishLoad on the loader's
     * handler. Any other error, when standby is enabled, first fetches the owed ads from the
     * standby placement on the source's handler.
     */
    final void dispatchResult(final AdError2 error) {
        Handler handler;
        Runnable runnable;
        if (getSource() == null || !getSource().config.standby.enable || !isFallbackError(error)) {
            handler = this.handler;
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        finishLoad(error);
                    }
                }
            };
        } else {
            handler = getSource().getHandler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (!released && pendingCount > 0) {
                        final List<AdObject> standbyAds = NativeAdManager.getInstance().getStandbyPlacement().fetchAds(pendingCount, false, placement);
                        // addAds returns what is still owed. If standby covered it, addAds has
                        // already dispatched success, so only a shortfall posts the original
                        // error. Example: with 1 owed, standby giving 1 leaves 0 and succeeds;
                        // standby giving none leaves 1 and fails.
                        if (addAds(standbyAds, true) > 0) {
                            AdLoader2.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!released) {
                                        finishLoad(error);
                                    }
                                }
                            });
                        }
                    }
                }
            };
        }
        handler.post(runnable);
    }

    /**
     * A null error (success) and codes 1, 2 and 4 never use the standby fallback. No error does
     * when no standby placement is registered.
     */
    private static boolean isFallbackError(AdError2 error) {
        if (error == null || error.errorCode == 2 || error.errorCode == 4 || error.errorCode == 1 || NativeAdManager.getInstance().getStandbyPlacement() == null) {
            return false;
        }
        return true;
    }

    /**
     * Single exit point. It returns parked duplicates to their pools, calls onLoadFailed, logs a
     * failure when error is set, then releases; the released check makes repeat calls do nothing.
     */
    protected final void finishLoad(AdError2 error) {
        if (!this.released) {
            if (this.listener != null) {
                if (this.cachedAds != null) {
                    this.cachedAds.clear();
                }
                if (this.returnedAds != null && this.returnedAds.size() > 0) {
                    getSource().addAdsAsync(this.returnedAds);
                    this.returnedAds.clear();
                }
                if (!(this.sharedAds == null || this.sharedAds.size() <= 0 || NativeAdManager.getInstance().getStandbyPlacement() == null)) {
                    NativeAdManager.getInstance().getStandbyPlacement().addAdsAsync(this.sharedAds);
                    this.sharedAds.clear();
                }
                this.listener.onLoadFailed(error);
                if (error != null) {
                    String elapsedTimeRange = this.loadStartTime == -1 ? "invalid_time" : AdStatistics.getCoarseSecondRange(System.currentTimeMillis() - this.loadStartTime);
                    Map<String, String> params = new HashMap<>();
                    int countOfLessOne;
                    String placementName;
                    // The failure count is the ads still owed when the source has a config;
                    // otherwise it is the initial request count.
                    if (getSource() == null || getSource().config == null) {
                        countOfLessOne = this.requestCount;
                        placementName = this.placement;
                    } else {
                        countOfLessOne = this.pendingCount;
                        placementName = getSource().config.placementId;
                    }
                    params.put("placement_name", placementName);
                    params.put("reason", AdErrors.toLogString(error));
                    params.put("elapsed_time", elapsedTimeRange);
                    AdStatistics.logEventRepeatedly("ad_load_failed", params, countOfLessOne);
                    this.loadStartTime = -1;
                }
            }
            release();
        }
    }

    /**
     * Logs the cancel only for a loader not yet released; release runs either way.
     */
    public final void cancel() {
        if (!this.released) {
            Map<String, String> params = new HashMap<>();
            int countOfLessOne;
            String placementName;
            if (getSource() == null || getSource().config == null) {
                countOfLessOne = this.requestCount;
                placementName = this.placement;
            } else {
                countOfLessOne = this.pendingCount;
                placementName = getSource().config.placementId;
            }
            params.put("placement_name", placementName);
            AdStatistics.logEventRepeatedly("ad_load_cancel", params, countOfLessOne);
        }
        release();
    }

    /**
     * Filters, delivers and counts one batch, returning the ads still owed. With loaderDeDuplicate
     * on, an ad already in cachedAds is removed from newAds, so the caller's list changes, and it
     * is parked for return in finishLoad. Example: pendingCount 3 and a batch of 2 holding one
     * repeat delivers 1 and leaves 2.
     */
    private int addAds(final List<AdObject> newAds, boolean fromStandby) {
        if (!(newAds == null || newAds.size() == 0)) {
            if (getSource() != null && getSource().config.loaderDeDuplicate) {
                if (this.cachedAds == null) {
                    this.cachedAds = new CopyOnWriteArrayList<>();
                }
                if (this.returnedAds == null) {
                    this.returnedAds = new CopyOnWriteArrayList<>();
                }
                if (this.sharedAds == null) {
                    this.sharedAds = new CopyOnWriteArrayList<>();
                }
                Iterator<AdObject> iterator = newAds.iterator();
                while (iterator.hasNext()) {
                    final AdObject ad = iterator.next();
                    if (NetworkUtils.containsAd(this.cachedAds, ad)) {
                        iterator.remove();
                        if (AdLog.isDebuggable()) {
                            AdLog.logDebug("Duplicate ad {" + ad.toDebugString() + "}");
                        }
                        (fromStandby ? this.sharedAds : this.returnedAds).add(ad);
                    } else {
                        this.cachedAds.add(ad);
                    }
                }
            }
            if (newAds.size() != 0) {
                // A released loader, or one whose handler was never set, releases the ads instead
                // of delivering them.
                if (this.released || this.handler == null) {
                    releaseAds(newAds);
                } else {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again when the post runs, because the load can end between
                            // posting and running.
                            if (listener == null || released) {
                                releaseAds(newAds);
                            } else {
                                listener.onAdsLoaded(newAds);
                            }
                        }
                    });
                }
                String elapsedTimeRange = this.loadStartTime == -1 ? "invalid_time" : AdStatistics.getCoarseSecondRange(System.currentTimeMillis() - this.loadStartTime);
                Map<String, String> params = new HashMap<>();
                params.put("placement_name", this.placement);
                params.put("elapsed_time", elapsedTimeRange);
                AdStatistics.logEventRepeatedly("ad_load_success", params, newAds.size());
                this.loadStartTime = -1;
                this.pendingCount -= newAds.size();
            }
        }
        // A null or empty batch still reaches this check.
        if (this.pendingCount <= 0) {
            dispatchResult(null);
        }
        return this.pendingCount;
    }

    /**
     * Releases each ad and empties the list, so callers must not use its ads afterwards.
     */
    static void releaseAds(List<AdObject> newAds) {
        if (newAds != null) {
            Iterator<AdObject> iterator = newAds.iterator();
            while (iterator.hasNext()) {
                iterator.next().release();
                iterator.remove();
            }
        }
    }

    /**
     * Cancels the standby timer, drops the listener, calls cancelRequest on the source field (not
     * getSource()), and removes every pending post on the handler. This keeps queued deliveries
     * and the delayMs deadline from running.
     */
    private void release() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
        this.listener = null;
        this.released = true;
        if (this.source != null) {
            this.source.cancelRequest(this);
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    public AdLoader2(String placement) {
        this.placement = placement;
    }
}
