/*
 * Wraps a loaded remote interstitial ad with the listener, destroyed flag and main-thread Handler
 * that InterstitialListenerProxy reads when relaying ad events.
 */
package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public final class InterstitialAdProxy {
    public final InterstitialAd2 ad;
    final Handler mainHandler;

    public boolean destroyed;
    public AdBase.AdEventListener listener;
    public boolean ready;

    public InterstitialAdProxy(final InterstitialAd2 ad) {
        this.ad = ad;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Sets destroyed and clears the local listener before detaching the remote one, so events
     * already posted to the main thread are dropped; either remote call can throw RemoteException.
     */
    public final void destroy() throws RemoteException{
        destroyed = true;
        listener = null;
        ad.setListener(null);
        ad.destroy();
    }
}
