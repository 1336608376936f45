/*
 * Callable that builds a zzct from the holder's zzbp.c(...).zzdp value and zzbp.d(...), with the
 * last argument false, and returns it wrapped in a new zzcu.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.ads.internal.zzbp;
import com.google.android.gms.internal.ads.zzct;
import com.google.android.gms.internal.ads.zzcu;

import java.util.concurrent.Callable;

/**
 * 广告信息呼叫
 *
 */
public final class AdInfoCallable implements Callable {
    private final zzbp adHolder;

    /**
     * 构造函数
     *
     * @param adHolder 广告持有者
     */
    public AdInfoCallable(zzbp adHolder) {
        this.adHolder = adHolder;
    }

    @Override
    public final Object call() {
        zzct clientInfo = zzct.a(zzbp.c(this.adHolder).zzdp, zzbp.d(this.adHolder), false);
        return new zzcu(clientInfo);
    }
}
