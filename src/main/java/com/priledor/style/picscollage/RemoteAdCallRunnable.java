/*
 * Runnable that looks up a listener in the holder's zzbls.w map by the stored key and calls its
 * zzb with the payload's zzehp field, cast to zzabw.
 */
package com.priledor.style.picscollage;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.zzbb;
import com.google.android.gms.internal.ads.zzabw;
import com.google.android.gms.internal.ads.zzaxf;
import com.google.android.gms.internal.ads.zzaxz;

/**
 * 调用自定义模板广告监听器的运行类
 *
 */
public final class RemoteAdCallRunnable implements Runnable {
    /**
     * 广告持有者
     */
    private final zzbb adHolder;

    /**
     * 模板监听器的键
     */
    private final String adUrl;

    /**
     * 远程广告调用
     */
    private final zzaxf adPayload;

    /**
     * 构造函数
     *
     * @param adHolder 广告持有者
     * @param adUrl 模板监听器的键
     * @param adPayload 广告调用
     */
    public RemoteAdCallRunnable(zzbb adHolder, String adUrl, zzaxf adPayload) {
        this.adHolder = adHolder;
        this.adUrl = adUrl;
        this.adPayload = adPayload;
    }

    @Override
    public final void run() {
        try {
            // If zzehp holds another type, the cast throws a ClassCastException, which is not
            // caught here; only a RemoteException is caught and logged.
            this.adHolder.zzbls.w.get(this.adUrl).zzb((zzabw) this.adPayload.zzehp);
        } catch (RemoteException e) {
            zzaxz.d("#007 Could not call remote method.", e);
        }
    }
}
