/*
 * Wraps a GoogleApiManager.zaa so that GoogleApiManager.zaa.c runs on it later, on whichever
 * thread executes this Runnable.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.api.internal.GoogleApiManager;

public final class StopRunnable implements Runnable {
    private final GoogleApiManager.zaa connection;

    public StopRunnable(GoogleApiManager.zaa connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        GoogleApiManager.zaa.c(this.connection);
    }
}
