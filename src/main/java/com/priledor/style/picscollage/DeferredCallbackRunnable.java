package com.priledor.style.picscollage;

import com.google.android.gms.internal.ads.zzaxf;
import com.google.android.gms.internal.ads.zzayh;
import com.google.android.gms.internal.ads.zzbhr;

/**
 * zzehi 未设置时把回调交给 zzayh.zzd
 *
 */
public final class DeferredCallbackRunnable implements zzbhr {
	/**
	 * 带有 zzehi 标志的广告结果
	 */
    private final zzaxf adFlag;

    /**
     * 要执行的回调
     */
    private final Runnable callback;

    /**
     * 构造函数
     * @param adFlag 带有 zzehi 标志的广告结果
     * @param callback 要执行的回调
     */
    public DeferredCallbackRunnable(zzaxf adFlag, Runnable callback) {
        this.adFlag = adFlag;
        this.callback = callback;
    }

    @Override
    public final void a() {
        zzaxf result = this.adFlag;
        Runnable runnable = this.callback;
        // The callback goes to zzayh.zzd only when zzehi is false. When it is true, a() does
        // nothing and the callback never runs from here.
        if (!result.zzehi) {
            zzayh.zzd(runnable);
        }
    }
}
