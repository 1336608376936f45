/*
 * Runnable that calls c() on a zzbl holder when run; the constructor is private, so instances come
 * only from the static create factory.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.ads.internal.zzbl;

/**
 * 调用 zzbl.c() 的运行类
 *
 */
public final class AdLoaderResumeRunnable implements Runnable {
    /**
     * 广告持有者
     */
    private final zzbl adHolder;

    /**
     * 构造函数
     * @param adHolder 广告持有者
     */
    private AdLoaderResumeRunnable(zzbl adHolder) {
        this.adHolder = adHolder;
    }

    public static Runnable create(zzbl adHolder) {
        return new AdLoaderResumeRunnable(adHolder);
    }

    @Override
    public final void run() {
        this.adHolder.c();
    }
}
