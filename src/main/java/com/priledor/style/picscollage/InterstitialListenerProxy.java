/*
 * Receives interstitial ad events as a Binder listener and passes each one to the AdEventListener
 * held by an InterstitialAdProxy, on the main thread. Each callback wraps the forwarding in a
 * Runnable, runs it at once when already on the main looper and otherwise posts it to the proxy's
 * main Handler. The runnable checks the listener and the destroyed flag when it runs, not when the
 * event arrives, so an event posted before destroy is dropped.
 */
package com.priledor.style.picscollage;

import android.os.Looper;

import com.bridazo.test.interstitialproxy.ParcelableAcbError;

public final class InterstitialListenerProxy extends InterstitialAdListener2.ListenerStub {
    /**
     * Shared with the code that sets and destroys the ad; its listener and destroyed fields are
     * read on every event.
     */
    final InterstitialAdProxy proxy;

    public InterstitialListenerProxy(final InterstitialAdProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onShown() {
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                if (null != proxy.listener && !proxy.destroyed) {
                    proxy.listener.onShow();
                }
            }
        };

        // Calls from another process arrive on a binder thread and take the post branch; calls
        // made in-process on the main thread run synchronously.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            Logger.info("AcbInterstitialAdProxy_DevLog", "runOnMainThread");
        } else {
            proxy.mainHandler.post(runnable);
            Logger.info("AcbInterstitialAdProxy_DevLog", "postOnMainThread");
        }
    }

    @Override
    public final void onClicked() {
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                if (null != proxy.listener && !proxy.destroyed) {
                    proxy.listener.onClick();
                }
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            Logger.info("AcbInterstitialAdProxy_DevLog", "runOnMainThread");
        } else {
            proxy.mainHandler.post(runnable);
            Logger.info("AcbInterstitialAdProxy_DevLog", "postOnMainThread");
        }
    }

    @Override
    public final void onClosed() {
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                if (null != proxy.listener && !proxy.destroyed) {
                    proxy.listener.onClose();
                }
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            Logger.info("AcbInterstitialAdProxy_DevLog", "runOnMainThread");
        } else {
            proxy.mainHandler.post(runnable);
            Logger.info("AcbInterstitialAdProxy_DevLog", "postOnMainThread");
        }
    }

    @Override
    public final void onFailed(final ParcelableAcbError error) {
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                // The incoming error is not passed on; every failure reaches the listener as an
                // AdError2 with code 0 and a fixed message.
                if (null != proxy.listener && !proxy.destroyed) {
                    proxy.listener.onShowFailed(new AdError2(0,
                            "AcbInterstitialAdProxy onAdDisplayFailed because of libAcbAds"));
                }
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            Logger.info("AcbInterstitialAdProxy_DevLog", "runOnMainThread");
        } else {
            proxy.mainHandler.post(runnable);
            Logger.info("AcbInterstitialAdProxy_DevLog", "postOnMainThread");
        }
    }
}
