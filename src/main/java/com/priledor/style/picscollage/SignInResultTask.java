/*
 * A ManagerTask that passes its zaj response to zaak.a(manager, response), but only when
 * dispatched while the given zabd is still the current state.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.api.internal.zaak;
import com.google.android.gms.common.api.internal.zabd;
import com.google.android.gms.signin.internal.zaj;

final class SignInResultTask extends ManagerTask {
    private final zaak manager;
    private final zaj response;

    SignInResultTask(zabd client, zaak client2, zaj response) {
        super(client);
        this.manager = client2;
        this.response = response;
    }

    @Override
    public final void execute() {
        zaak.a(this.manager, this.response);
    }
}
