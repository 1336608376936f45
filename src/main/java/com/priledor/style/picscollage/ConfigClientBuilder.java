/*
 * Api.AbstractClientBuilder that builds a zzw client from the given context, looper, client
 * settings and both connection listeners.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.config.zzw;

public final class ConfigClientBuilder extends Api.AbstractClientBuilder {
	@Override
	public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
		// The options argument is not forwarded, so any value supplied for it has no effect on the
		// client that is built.
		return new zzw(context, looper, clientSettings, connectionCallbacks, onConnectionFailedListener);
	}
}
