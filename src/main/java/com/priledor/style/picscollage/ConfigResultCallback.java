/*
 * Base zzag callback in which each handler throws UnsupportedOperationException. Only zza(Status,
 * zzad) is not final, so a subclass can take that one result, and the map, status-only and
 * byte-array callbacks always fail.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.config.zzad;
import com.google.android.gms.internal.config.zzag;

import java.util.Map;

public class ConfigResultCallback extends zzag {
	protected ConfigResultCallback() {
	}

	@Override
	public void zza(Status status, zzad result) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void zza(Status status, Map map) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void zza(Status status) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void zza(Status status, byte[] bytes) {
		throw new UnsupportedOperationException();
	}
}
