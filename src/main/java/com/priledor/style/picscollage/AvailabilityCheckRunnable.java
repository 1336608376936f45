/*
 * A Runnable that, when run, calls zaak.b on the stored owner and then passes zaak.a of that same
 * owner to GoogleApiAvailabilityLight.b.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.internal.zaak;

public final class AvailabilityCheckRunnable implements Runnable {
    private final zaak owner;

    public AvailabilityCheckRunnable(zaak owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        zaak.b(owner);
        GoogleApiAvailabilityLight.b(zaak.a(owner));
    }
}
