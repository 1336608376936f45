/*
 * Base class for a loaded ad that tracks its own lifetime and an optional load timeout. The
 * constructor takes cpm from the request config and turns the vendor's live time into an absolute
 * expiry in epoch seconds. It then posts a task to the main looper that arms expireTimer. When
 * that timer fires, ExpireTimerRunnable arms a second 10-second timer, and that timer's
 * ExpiredRunnable sets expired and calls expireListener. setTimeoutListener arms a separate timer
 * running ListenerNotifyRunnable, but only when a subclass has set timeoutMs to zero or more.
 * release() cancels both timers, clears both listeners and calls destroy() in one posted
 * main-thread task, so subclass teardown runs after the timers are stopped.
 */
package com.priledor.style.picscollage;

import com.google.gson.JsonObject;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import net.vallara.canary.Canary;

public abstract class AdObject {
    /**
     * Log tag shared with ExpireTimerRunnable and ExpiredRunnable.
     */
    final static String TAG = "epj";

    public interface AdTimeoutListener {
        void onTimeout(AdObject ad);
    }

    public interface AdExpireListener {
        void onExpire(AdObject ad);
    }

    protected AdRequestConfig config;
    AdExpireListener expireListener;
    AdTimeoutListener timeoutListener;
    /**
     * Absolute expiry in seconds since the epoch, not milliseconds. For example, 1000.4 s now plus
     * a live time of 60 gives 1060.
     */
    public long expireTime;
    /**
     * Package-private because ExpireTimerRunnable replaces it with the final 10-second timer;
     * release() then cancels whichever timer is current.
     */
    TimeoutTimer expireTimer;
    private TimeoutTimer timeoutTimer;
    AdAdapter adWrapper;
    /**
     * Set only by ExpiredRunnable and never reset in this class.
     */
    boolean expired;

    public float cpm;

    /**
     * A negative value disables the timeout path: setTimeoutListener returns without storing the
     * listener. Subclasses opt in by assigning milliseconds, as MopubInterstitialAd does with
     * 60000.
     */
    protected int timeoutMs = -1;
    /**
     * Guard flags that keep each timer from being armed twice; release() clears them.
     */
    private boolean timeoutScheduled;
    private boolean expireScheduled;
    protected boolean loaded;
    private Handler handler;
    public boolean ready;
    public Throwable createdStack;
    protected String unitId;


    AdObject(AdRequestConfig config) {
        this.config = config;
        this.cpm = this.config.cpm;
        int expireSeconds = this.config.setting.getLiveTime();
        // Dividing as a double keeps fractional seconds until the cast truncates the sum.
        this.expireTime = (long) ((double) System.currentTimeMillis() / 1000.0 + (double) expireSeconds);
        this.handler = new Handler(Looper.getMainLooper());
        // Posted rather than run inline, so the timer is armed on the main thread after the
        // constructor returns.
        this.handler.post(new Runnable() {
            public void run() {
                if (!AdObject.this.expireScheduled) {
                    AdObject.this.expireScheduled = true;
                    if (AdObject.this.expireTimer != null) {
                        AdObject.this.expireTimer.cancel();
                        AdObject.this.expireTimer = null;
                    }

                    // 提前 10 秒开始过期流程
                    long delta = AdObject.this.expireTime - System.currentTimeMillis() / 1000L;
                    // Worked cases: 100 s left gives a 90 s first timer plus the 10 s second
                    // stage, 100 s in total. 7 s left stays 7 because it is not above 10, so
                    // expiry lands at 17 s. A past expiry is clamped to 0 below.
                    if (delta > 10L) {
                        delta -= 10L;
                    }

                    if (delta < 0L) {
                        delta = 0L;
                    }

                    AdObject.this.expireTimer = new TimeoutTimer();
                    // Seconds are converted to milliseconds for the timer.
                    AdObject.this.expireTimer.start(new ExpireTimerRunnable(AdObject.this), delta * 1000L);
                    AdLog.logDebugWithTag(TAG, "StartExpiredTime");
                }

            }
        });
    }

    public final AdVendor getVendor() {
        return config.setting;
    }

    public String getInfoString() {
        // Returns null whenever the manager reports isTridentEnabled() as false.
        if (!AdSdkManager.SingletonHolder.getInstance().isTridentEnabled()) {
            return null;
        } else {
            JsonObject obj = new JsonObject();
            return obj.size() > 0 ? CryptoHelper.decryptSecret(obj.toString()) : null;
        }
    }

    /**
     * Wraps getInfoString() under the key "info". Returns null when Trident is disabled, and an
     * empty object when the info string is null or empty.
     */
    public final JsonObject getInfoPayload() {
        String info = this.getInfoString();
        if (!AdSdkManager.SingletonHolder.getInstance().isTridentEnabled()) {
            return null;
        } else {
            JsonObject obj = new JsonObject();
            if (!TextUtils.isEmpty(info)) {
                obj.addProperty("info", info);
            }

            return obj;
        }
    }

    public String toDebugString() {
        StringBuilder sb = (new StringBuilder("vendor=")).append(this.config.setting).append(", cpm=").append(this.cpm).append(", expireTime=").append((int) this.expireTime);
        return sb.toString();
    }

    /**
     * The assignment happens only when the main looper runs the post. Passing null detaches the
     * listener, so ExpiredRunnable still sets expired but notifies no one.
     */
    public final void setExpireListener(final AdExpireListener listener) {
        this.handler.post(new Runnable() {
            public void run() {
                AdObject.this.expireListener = listener;
            }
        });
    }

    /**
     * A non-null listener arms the timer only on the first call; later non-null calls swap the
     * listener without restarting the countdown. Passing null cancels the timer and clears the
     * flag, so a later listener starts a fresh full timeoutMs.
     */
    public final void setTimeoutListener(final AdTimeoutListener listener) {
        if (this.timeoutMs < 0) {
            return;
        }

        this.handler.post(new Runnable() {
            public void run() {
                AdObject.this.timeoutListener = listener;
                if (listener != null) {
                    if (!AdObject.this.timeoutScheduled) {
                        AdObject.this.timeoutScheduled = true;
                        AdObject.this.timeoutTimer = new TimeoutTimer();
                        AdObject.this.timeoutTimer.start(new ListenerNotifyRunnable(AdObject.this), (long) AdObject.this.timeoutMs);
                    }
                } else {
                    AdObject.this.timeoutScheduled = false;
                    if (AdObject.this.timeoutTimer != null) {
                        AdObject.this.timeoutTimer.cancel();
                        AdObject.this.timeoutTimer = null;
                    }

                }
            }
        });
    }

    public final void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public boolean isExpired() {
        AdLog.logDebugWithTag(TAG, "isExpired: " + this.expired);
        return this.expired;
    }

    @Override
    public abstract boolean equals(Object obj);

    public String getDisplayName() {
        return "";
    }

    /**
     * The debug stack is captured synchronously, on the calling thread, at the time of release.
     * Everything else is queued to the main thread.
     */
    public void release() {
        if (AdLog.isDebuggable()) {
            this.createdStack = new Throwable();
        }

        this.handler.post(new Runnable() {
            public void run() {
                AdObject.this.expireScheduled = false;
                if (AdObject.this.expireTimer != null) {
                    AdObject.this.expireTimer.cancel();
                    AdObject.this.expireTimer = null;
                }

                AdObject.this.timeoutScheduled = false;
                if (AdObject.this.timeoutTimer != null) {
                    AdObject.this.timeoutTimer.cancel();
                    AdObject.this.timeoutTimer = null;
                }

                AdObject.this.expireListener = null;
                AdObject.this.timeoutListener = null;
                // destroy() comes last, so subclass teardown starts only after both timers are
                // cancelled and both listeners are cleared.
                AdObject.this.destroy();
            }
        });
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public final AdRequestConfig getConfig() {
        return this.config;
    }

    /**
     * Subclasses call this through super.destroy(). Any Throwable from Canary.refWatcher.watch is
     * swallowed, so this step cannot abort a subclass's teardown.
     */
    protected void destroy() {
        if (this.adWrapper != null) {
            this.adWrapper.watchForLeak();
            this.adWrapper = null;
        }

        try {
            Canary.refWatcher.watch(this);
        } catch (Throwable ignored) {
        }

    }
}
