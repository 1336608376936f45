package com.priledor.style.picscollage;

import com.google.android.gms.ads.AdListener;

/**
 * The Google ad loader's listener for native ads that also hears when the ad it loaded is
 * released: the ad calls release once, which tells onAdDestroyed.
 */
public abstract class NativeAdCallback extends AdListener {
    public void onAdDestroyed() {
    }

    public final void release() {
        onAdDestroyed();
    }
}
