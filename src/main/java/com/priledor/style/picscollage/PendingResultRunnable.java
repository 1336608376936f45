/*
 * Produces the next PendingResult through zacm.a(transformedResult).a() and sends it as message 0
 * to the zacm.b handler, or sends any RuntimeException as message 1 instead.
 * BasePendingResult.zadm is set to TRUE only for the duration of that call. Afterwards, zacm.b is
 * called on the original result. If the zacm.c reference still yields a GoogleApiClient, the
 * transformed result is also passed to that client's b method.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.zacm;

public final class PendingResultRunnable implements Runnable {
    private final zacm transformedResult;
    private final Result result;

    public PendingResultRunnable(zacm transformedResult, Result result) {
        this.transformedResult = transformedResult;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            BasePendingResult.zadm.set(Boolean.TRUE);
            PendingResult pending = zacm.a(this.transformedResult).a();
            zacm.b(this.transformedResult).sendMessage(zacm.b(this.transformedResult).obtainMessage(0, pending));
        } catch (RuntimeException e) {
            zacm.b(this.transformedResult).sendMessage(zacm.b(this.transformedResult).obtainMessage(1, e));
        } finally {
            BasePendingResult.zadm.set(Boolean.FALSE);
            zacm.b(this.result);
            GoogleApiClient googleApiClient = (GoogleApiClient) zacm.c(this.transformedResult).get();
            if (googleApiClient != null) {
                googleApiClient.b(this.transformedResult);
            }
        }
    }
}
