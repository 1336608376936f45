/*
 * Runnable that forwards its stored zzabu event to the listener in adHolder.zzbls.s. It then
 * passes the event's zzsc() value to adHolder.a. When that listener is null, neither call is made.
 */
package com.priledor.style.picscollage;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.zzp;
import com.google.android.gms.internal.ads.zzabu;
import com.google.android.gms.internal.ads.zzaxz;

/**
 * 广告活动运行
 *
 */
public final class RewardedEventRunnable implements Runnable {
	/**
	 * 广告持有者
	 */
	private final zzp adHolder;

	/**
	 * 广告信息
	 */
	private final zzabu event;

	/**
	 * 构造函数
	 *
	 * @param adHolder 广告持有者
	 * @param event 广告事件
	 */
	public RewardedEventRunnable(zzp adHolder, zzabu event) {
		this.adHolder = adHolder;
		this.event = event;
	}

	@Override
	public final void run() {
		try {
			if (this.adHolder.zzbls.s != null) {
				this.adHolder.zzbls.s.zza(this.event);
				this.adHolder.a(this.event.zzsc());
			}
		} catch (RemoteException e) {
			// A RemoteException from either call is logged here and not rethrown.
			zzaxz.d("#007 Could not call remote method.", e);
		}
	}
}
