/*
 * Receives a GoogleApiClient's connection callbacks and failures on behalf of a zaak. A connection
 * passes a new SignInResultCallback to zaak.f(manager).a, a suspension is ignored, and a failure
 * is handled while holding the zaak.c lock.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.zaak;

public final class ConnectionCallbacksListener implements GoogleApiClient.ConnectionCallbacks,
                                              GoogleApiClient.OnConnectionFailedListener {
    private final zaak manager;

    private ConnectionCallbacksListener(zaak manager) {
        super();
        this.manager = manager;
    }

    /**
     * The byte argument is unused; it only gives this public constructor a signature distinct from
     * the private one.
     */
    public ConnectionCallbacksListener(zaak manager, byte marker) {
        this(manager);
    }

    @Override
    public final void a(Bundle connectionHint) {
        zaak.f(this.manager).a(new SignInResultCallback(this.manager));
    }

    @Override
    public final void a(int cause) {
    }

    @Override
    public final void a(ConnectionResult result) {
        zaak.c(this.manager).lock();
        try {
            if (zaak.b(this.manager, result)) {
                zaak.i(this.manager);
                zaak.j(this.manager);
            } else {
                zaak.a(this.manager, result);
            }
        } finally {
            zaak.c(this.manager).unlock();
        }
    }
}
