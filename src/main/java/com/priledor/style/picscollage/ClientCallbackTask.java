/*
 * A ManagerTask that, when dispatched while its owning zabd state is still current, passes a null
 * Bundle to the n field of zaah.a(manager).
 */
package com.priledor.style.picscollage;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.zaah;
import com.google.android.gms.common.api.internal.zabd;

public final class ClientCallbackTask extends ManagerTask {
    private final zaah manager;

    public ClientCallbackTask(zaah manager, zabd owner) {
        super(owner);
        this.manager = manager;
    }

    @Override
    public final void execute() {
        zaah.a(manager).n.a((Bundle) null);
    }
}
