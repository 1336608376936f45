/*
 * A ManagerTask that reports a ConnectionResult with code 16 to the stored progress callbacks.
 * ConnectClientsTask queues it for a client whose own availability recheck failed.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.zabd;
import com.google.android.gms.common.internal.BaseGmsClient;

import javax.annotation.concurrent.GuardedBy;

final class NotifyCallbackTask extends ManagerTask {
    private final BaseGmsClient.ConnectionProgressReportCallbacks callbacks;

    NotifyCallbackTask(zabd owner, BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        super(owner);
        this.callbacks = callbacks;
    }

    @Override
    @GuardedBy("mLock")
    public final void execute() {
        this.callbacks.a(new ConnectionResult(16, null));
    }
}
