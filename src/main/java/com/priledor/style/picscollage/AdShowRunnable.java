package com.priledor.style.picscollage;

import com.google.android.gms.ads.internal.zzx;

/**
 * 以 zzbls.j 调用广告持有者的 a 的运行类
 *
 */
public final class AdShowRunnable implements Runnable {
	/**
	 * 广告持有者
	 */
    private final zzx adHolder;

    /**
     * 构造函数
     *
     * @param adHolder 广告持有者
     */
    public AdShowRunnable(zzx adHolder) {
        this.adHolder = adHolder;
    }

    @Override
    public final void run() {
        zzx holder = this.adHolder;
        // zzbls.j is read at run time, so the value current then is passed to a.
        holder.a(holder.zzbls.j);
    }
}
