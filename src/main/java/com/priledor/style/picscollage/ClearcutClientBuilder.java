/*
 * Api client builder whose buildClient returns a new zzj built from the context, looper, client
 * settings and both connection callbacks. The options object passed as obj is not used. Each call
 * creates a separate client instance.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.clearcut.zzj;

/**
 * 建造cl
 *
 */
public final class ClearcutClientBuilder extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings,
                       Object obj, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                       GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        return new zzj(context, looper, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }
}
