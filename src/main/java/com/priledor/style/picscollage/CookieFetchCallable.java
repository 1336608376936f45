/*
 * Callable that returns a cookie string: it gets a CookieManager from zzbv.g().c using the
 * holder's zzbls.c and reads the cookie for "=".
 */
package com.priledor.style.picscollage;

import android.webkit.CookieManager;

import com.google.android.gms.ads.internal.zzbv;
import com.google.android.gms.ads.internal.zzc;

import java.util.concurrent.Callable;

/**
 * 获取cookie回调类
 *
 */
public final class CookieFetchCallable implements Callable {
    /**
     * 广告持有者
     */
    private final zzc adHolder;

    public CookieFetchCallable(zzc adHolder) {
        this.adHolder = adHolder;
    }

    /**
     * @return 以 "=" 为 URL 取得的 cookie，没有 CookieManager 时返回空串
     */
    @Override
    public final Object call() {
        CookieManager manager = zzbv.g().c(this.adHolder.zzbls.c);
        // getCookie can itself return null, so callers may receive null as well as the empty
        // string.
        return manager != null ? manager.getCookie("=") : "";
    }
}
