/*
 * Runnable that reads the custom template id from the stored zzadx, uses it as the key into the
 * holder's zzbls.w map, and calls that listener's zzb with the ad.
 */
package com.priledor.style.picscollage;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.zzp;
import com.google.android.gms.internal.ads.zzadx;
import com.google.android.gms.internal.ads.zzaxz;

/**
 * 自定义模版运行
 *
 */
public final class CustomTemplateRunnable implements Runnable {
    /**
     * 广告持有者
     */
    private final zzp adHolder;

    /**
     * 自定义模板广告
     */
    private final zzadx templateAd;

    /**
     * 构造函数
     *
     * @param adHolder 广告持有者
     * @param templateAd 广告模版信息
     */
    public CustomTemplateRunnable(zzp adHolder, zzadx templateAd) {
        this.adHolder = adHolder;
        this.templateAd = templateAd;
    }

    @Override
    public final void run() {
        try {
            String id = templateAd.getCustomTemplateId();
            // The id read from the ad is the only key used; CustomTemplateClickRunnable performs
            // the same lookup through a zzbb holder.
            this.adHolder.zzbls.w.get(id).zzb(templateAd);
        } catch (RemoteException e) {
            // Only a RemoteException is caught here, and it is logged rather than rethrown.
            zzaxz.d("#007 Could not call remote method.", e);
        }
    }
}
