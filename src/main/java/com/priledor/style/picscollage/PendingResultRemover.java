/*
 * Status listener that, when a() is called, removes its stored BasePendingResult from the
 * collection returned by zaab.a(owner), so that owner stops tracking the result.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.zaab;

/**
 * 挂起结果移除类
 *
 */
public final class PendingResultRemover implements PendingResult.StatusListener {
	/**
	 * Base挂起结果
	 */
	private final BasePendingResult result;

	/**
	 * zaab的拥有者
	 */
	private final zaab owner;

	/**
	 * 挂起结果移除者
	 *
	 * @param owner zaab的拥有者
	 * @param result Base挂起结果
	 */
	public PendingResultRemover(zaab owner, BasePendingResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public final void a() {
		// Removal uses the same instance that was passed to the constructor.
		zaab.a(this.owner).remove(this.result);
	}
}
