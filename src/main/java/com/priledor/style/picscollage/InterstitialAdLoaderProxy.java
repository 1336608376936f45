/*
 * Holds a remote ad loader together with a cancelled flag and a main-thread Handler;
 * LoadListenerProxy uses the Handler to deliver load results and drops them once the flag is set.
 */
package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.bridazo.test.interstitialproxy.ParcelableAcbError;

public final class InterstitialAdLoaderProxy {
    /**
     * LoadListenerProxy calls these on the main thread and skips them once cancelled is true.
     */
    public interface LoadCallback {
        void onAdLoaded(InterstitialAdProxy proxy);
        void onAdFailed(ParcelableAcbError error);
    }

    public final AcbInterstitialAdLoader loader;

    public boolean cancelled;

    /**
     * Bound to the main looper so that posted results always run on the main thread.
     */
    final Handler mainHandler;

    public InterstitialAdLoaderProxy(final AcbInterstitialAdLoader loader) {
        this.loader = loader;

        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Calling it again after the first time returns at once.
     */
    public final void cancel() throws RemoteException {
        if (cancelled) {
            return;
        }

        cancelled = true;
        loader.loadAd();
    }
}
