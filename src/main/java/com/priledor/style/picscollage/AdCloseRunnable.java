package com.priledor.style.picscollage;

import com.google.android.gms.ads.internal.zzp;

/**
 * 以广告持有者自身的 a 调用 zzb 的运行类
 *
 */
public final class AdCloseRunnable implements Runnable {
	/**
	 * 广告持有者
	 */
    private final zzp adHolder;

    /**
     * 构造函数
     *
     * @param adHolder 广告持有者
     */
    public AdCloseRunnable(zzp adHolder) {
        this.adHolder = adHolder;
    }

    @Override
    public final void run() {
        zzp holder = this.adHolder;
        // holder.a is read when run executes, not when this runnable was created.
        holder.zzb(holder.a);
    }
}
