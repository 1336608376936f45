/*
 * Base ApiMethodImpl bound to zze.API. When doExecute is called with the connected client, it
 * casts that client to zzw and passes its context and its service, cast to zzah, to the subclass's
 * executeWithService.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.internal.config.zzah;
import com.google.android.gms.internal.config.zze;
import com.google.android.gms.internal.config.zzw;

public abstract class ConfigMethodImpl<R extends Result> extends BaseImplementation.ApiMethodImpl {
	public ConfigMethodImpl(GoogleApiClient googleApiClient) {
		super(zze.API, googleApiClient);
	}

	protected abstract void executeWithService(Context context, zzah service) throws RemoteException;

	@Override
	public void doExecute(Api.AnyClient anyClient) throws RemoteException {
		// Both casts expect a zzw whose service is a zzah; any other client type fails here with
		// ClassCastException.
		executeWithService(((zzw) anyClient).getContext(), (zzah) ((zzw) anyClient).getService());
	}
}
