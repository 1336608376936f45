/*
 * Callable that returns the result of zzab().zza(...) on the holder's zzbls.d, passing zzbls.c, so
 * the work runs on whatever executor the callable is submitted to.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.ads.internal.zzc;

import java.util.concurrent.Callable;

/**
 * 以广告上下文调用 zzab().zza() 的回调类
 *
 */
public final class SignalFetchCallable implements Callable {
    /**
     * 广告持有者
     */
    private final zzc adHolder;

    public SignalFetchCallable(zzc adHolder) {
        this.adHolder = adHolder;
    }

    @Override
    public final Object call() {
        return this.adHolder.zzbls.d.zzab().zza(this.adHolder.zzbls.c);
    }
}
