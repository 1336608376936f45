/*
 * Receives load results from the remote ad loader as a Binder stub and hands them to a
 * LoadCallback on the main thread, honouring the loader proxy's cancelled flag. Each result is
 * wrapped in a Runnable that runs directly on the main looper thread or is posted to the loader
 * proxy's Handler. The flag is checked when the runnable runs, not when the result arrives.
 */
package com.priledor.style.picscollage;

import android.os.Looper;
import android.os.RemoteException;

import com.bridazo.test.interstitialproxy.ParcelableAcbError;

public final class LoadListenerProxy extends AcbInterstitialAdLoadListener.Stub {
    final InterstitialAdLoaderProxy loaderProxy;
    final InterstitialAdLoaderProxy.LoadCallback callback;

    public LoadListenerProxy(final InterstitialAdLoaderProxy loaderProxy,
                             final InterstitialAdLoaderProxy.LoadCallback callback) {
        this.loaderProxy = loaderProxy;
        this.callback = callback;
    }

    @Override
    public final void onAdLoaded(final InterstitialAd2 ad) {
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                // If cancelled, the loaded ad is destroyed so no one is left holding it, and a
                // RemoteException is only logged; otherwise the ad is wrapped in a new
                // InterstitialAdProxy whose listener is null until the callback sets it.
                if (loaderProxy.cancelled) {
                    try {
                        ad.destroy();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    callback.onAdLoaded(new InterstitialAdProxy(ad));
                }
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            Logger.info("AcbInterstitialAdLoaderProxy_DevLog", "runOnMainThread");
        } else {
            loaderProxy.mainHandler.post(runnable);
            Logger.info("AcbInterstitialAdLoaderProxy_DevLog", "postOnMainThread");
        }
    }

    @Override
    public final void onAdLoadFailed(final ParcelableAcbError error) {
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                // A failure that arrives after cancel is dropped silently.
                if (loaderProxy.cancelled) {
                    return;
                }
                callback.onAdFailed(error);
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            Logger.info("AcbInterstitialAdLoaderProxy_DevLog", "runOnMainThread");
        } else {
            loaderProxy.mainHandler.post(runnable);
            Logger.info("AcbInterstitialAdLoaderProxy_DevLog", "postOnMainThread");
        }
    }
}
