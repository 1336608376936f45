/*
 * Runnable that hands adHolder a zzaxf built from the stored zzaxg, with all seven other arguments
 * null; it makes the same call as AdFailureRunnable but takes the zzaxg directly.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.ads.internal.zzh;
import com.google.android.gms.internal.ads.zzaxf;
import com.google.android.gms.internal.ads.zzaxg;

/**
 * 以空结果交给广告持有者的运行类
 *
 */
public final class AdResponseRunnable implements Runnable {
    private final zzh adHolder;

    private final zzaxg adRequest;

    public AdResponseRunnable(zzh adHolder, zzaxg adRequest) {
        this.adHolder = adHolder;
        this.adRequest = adRequest;
    }

    @Override
    public final void run() {
        this.adHolder.zzb(new zzaxf(this.adRequest, null, null, null, null, null, null
        , null));
    }
}
