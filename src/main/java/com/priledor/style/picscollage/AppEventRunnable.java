/*
 * Runnable that forwards its stored zzabs event to the listener in adHolder.zzbls.r. It then
 * passes the event's zzsc() value to adHolder.a. When that listener is null, neither call is made.
 */
package com.priledor.style.picscollage;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.zzp;
import com.google.android.gms.internal.ads.zzabs;
import com.google.android.gms.internal.ads.zzaxz;

/**
 * 应用事件广告运行类
 *
 */
public final class AppEventRunnable implements Runnable {
	/**
	 * 广告持有者
	 */
	private final zzp adHolder;

	/**
	 * 应用事件
	 */
	private final zzabs event;

	/**
	 * 构造函数
	 *
	 * @param adHolder 广告持有者
	 * @param event 信息
	 */
	public AppEventRunnable(zzp adHolder, zzabs event) {
		this.adHolder = adHolder;
		this.event = event;
	}

	@Override
	public final void run() {
		try {
			if (this.adHolder.zzbls.r != null) {
				this.adHolder.zzbls.r.zza(this.event);
				this.adHolder.a(this.event.zzsc());
			}
		} catch (RemoteException e) {
			// A RemoteException from either call is logged here and not rethrown.
			zzaxz.d("#007 Could not call remote method.", e);
		}
	}
}
