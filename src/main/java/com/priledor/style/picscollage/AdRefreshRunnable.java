/*
 * Runnable that first calls zzbl.a on the holder and then reads the weakly held zza. If that
 * object is still reachable, it takes the holder's request from zzbl.b. When zzc accepts the
 * request it calls zzb; otherwise it logs and hands the request to zzblr.a.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.ads.internal.zza;
import com.google.android.gms.ads.internal.zzbl;
import com.google.android.gms.internal.ads.zzaxz;
import com.google.android.gms.internal.ads.zzwb;

import java.lang.ref.WeakReference;

/**
 * 刷新运行类
 *
 */
public final class AdRefreshRunnable implements Runnable {
	/**
	 * 广告持有者
	 */
    private final zzbl adHolder;

    private final WeakReference<zza> adRef;

    /**
     * 构造函数
     * @param adHolder 广告持有者
     * @param adRef 广告的弱引用
     */
    public AdRefreshRunnable(zzbl adHolder, WeakReference adRef) {
        this.adHolder = adHolder;
        this.adRef = adRef;
    }

    @Override
    public final void run() {
        zzbl.a(this.adHolder);
        zza view = this.adRef.get();
        // Once the zza has been collected, run() does nothing beyond the first zzbl.a call.
        if (view != null) {
            zzwb request = zzbl.b(this.adHolder);
            boolean visible = view.zzc(request);
            if (visible) {
                view.zzb(request);
            } else {
                zzaxz.d("Ad is not visible. Not refreshing ad.");
                view.zzblr.a(request);
            }
        }
    }
}
