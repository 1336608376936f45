/*
 * Receives a zaj sign-in response for a weakly held zaak. If that manager still exists, it queues
 * a SignInResultTask on zaak.d(manager) so the response is handled there; if the manager has been
 * collected, the response is dropped.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.api.internal.zaak;
import com.google.android.gms.signin.internal.zac;
import com.google.android.gms.signin.internal.zaj;

import java.lang.ref.WeakReference;

final class SignInResultCallback extends zac {
    private final WeakReference<zaak> managerRef;

    SignInResultCallback(zaak manager) {
        this.managerRef = new WeakReference(manager);
    }

    @Override
    public final void a(zaj response) {
        zaak manager = (zaak) this.managerRef.get();
        if (manager != null) {
            zaak.d(manager).a(new SignInResultTask(manager, manager, response));
        }
    }
}
