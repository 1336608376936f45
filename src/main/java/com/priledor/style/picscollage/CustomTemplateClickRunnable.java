/*
 * Runnable that looks up a listener in the holder's zzbls.w map by the template ad's custom
 * template id and calls its zzb with that same ad.
 */
package com.priledor.style.picscollage;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.zzbb;
import com.google.android.gms.internal.ads.zzadx;
import com.google.android.gms.internal.ads.zzaxz;

/**
 * 通知自定义模板广告监听器
 *
 */

public final class CustomTemplateClickRunnable implements Runnable {


    private final zzbb adHolder;

    private final zzadx templateAd;

    /**
     * 构造函数
     *
     * @param adHolder 持有者
     * @param templateAd 模版广告
     */
    public CustomTemplateClickRunnable(zzbb adHolder, zzadx templateAd) {
        this.adHolder = adHolder;
        this.templateAd = templateAd;
    }

    @Override
    public final void run() {
        try {

            String id = templateAd.getCustomTemplateId();
            // The map entry is called directly with the ad; CustomTemplateRunnable does the same
            // lookup through a zzp holder.
            adHolder.zzbls.w.get(id).zzb(templateAd);
        } catch (RemoteException e) {
            // Only a RemoteException is caught here, and it is logged rather than rethrown.
            zzaxz.d("#007 Could not call remote method.", e);
        }
    }
}
