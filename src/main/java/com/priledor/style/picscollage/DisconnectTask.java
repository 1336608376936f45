/*
 * Posted by SignOutCallback so that the client reached through GoogleApiManager.zaa.d is
 * disconnected on the thread of the handler that runs it.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.api.internal.GoogleApiManager;

final class DisconnectTask implements Runnable {
    private final SignOutCallback owner;

    DisconnectTask(SignOutCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        GoogleApiManager.zaa.d(this.owner.connection).disconnect();
    }
}
