/*
 * Reports a client's binding result back to a zaak that it holds only weakly, so a collected
 * manager turns the report into a no-op. The report must arrive on the thread of the Looper
 * reached through zaak.d(manager).m and is handled under the zaak.c lock.
 */
package com.priledor.style.picscollage;

import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.zaak;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.Preconditions;

import java.lang.ref.WeakReference;

public final class ConnectionReportCallback implements BaseGmsClient.ConnectionProgressReportCallbacks {
    /**
     * Read by ConnectClientsTask to place this client in the legacy group, and forwarded along
     * with failed results.
     */
    final boolean signInRequired;
    private final Api<?> api;
    private final WeakReference<zaak> callbackRef;

    public ConnectionReportCallback(zaak manager, Api<?> api, boolean signInRequired) {
        this.callbackRef = new WeakReference(manager);
        this.api = api;
        this.signInRequired = signInRequired;
    }

    @Override
    public final void a(ConnectionResult result) {
        zaak manager = (zaak) this.callbackRef.get();
        if (manager != null) {
            Preconditions.a(Looper.myLooper() == zaak.d(manager).m.a(), "onReportServiceBinding must be called on the GoogleApiClient handler thread");
            zaak.c(manager).lock();
            try {
                if (zaak.k(manager)) {
                    // Only failures are passed on; a successful result goes straight to the zaak.l
                    // check.
                    if (!result.b()) {
                        zaak.a(manager, result, this.api, this.signInRequired);
                    }
                    if (zaak.l(manager)) {
                        zaak.j(manager);
                    }
                }
            } finally {
                zaak.c(manager).unlock();
            }
        }
    }
}
