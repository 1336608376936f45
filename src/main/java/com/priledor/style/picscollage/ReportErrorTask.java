/*
 * A ManagerTask that, when dispatched while its owning zabd state is still current, hands the
 * error status from a ConnectClientsTask to zaak.a on that task's manager.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.zaak;
import com.google.android.gms.common.api.internal.zabd;

import javax.annotation.concurrent.GuardedBy;

final class ReportErrorTask extends ManagerTask {
    private final ConnectClientsTask owner2;
    private final ConnectionResult error;

    ReportErrorTask(ConnectClientsTask outerThis3, zabd owner, ConnectionResult error) {
        super(owner);
        this.owner2 = outerThis3;
        this.error = error;
    }

    @Override
    @GuardedBy("mLock")
    public final void execute() {
        zaak.a(this.owner2.manager, this.error);
    }
}
