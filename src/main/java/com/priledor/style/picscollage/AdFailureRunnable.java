/*
 * Runnable posted by WebViewLoadRunnable when no WebView could be obtained; it hands the load
 * runner's holder a zzaxf built from adResponse, with every other argument null.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.ads.zzaxf;

/**
 * 广告失败运行类
 *
 */
final class AdFailureRunnable implements Runnable {
    /**
     * 加载类
     */
    private final WebViewLoadRunnable loadRunner;

    AdFailureRunnable(WebViewLoadRunnable loadRunner) {
        this.loadRunner = loadRunner;
    }

    @Override
    public final void run() {
        this.loadRunner.adHolder.zzb(new zzaxf(this.loadRunner.adResponse, null, null, null, null, null
        , null, null));
    }
}
