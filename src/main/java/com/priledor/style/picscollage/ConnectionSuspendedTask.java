/*
 * A ManagerTask that, when dispatched while its owning zabd state is still current, calls a(1) on
 * the stored zaah.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.api.internal.zaah;
import com.google.android.gms.common.api.internal.zabd;

public final class ConnectionSuspendedTask extends ManagerTask {
    private final zaah manager;

    public ConnectionSuspendedTask(zaah manager, zabd owner) {
        super(owner);
        this.manager = manager;
    }

    @Override
    public final void execute() {
        manager.a(1);
    }
}
