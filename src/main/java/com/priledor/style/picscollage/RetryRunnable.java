/*
 * Wraps a GoogleApiManager.zaa so that GoogleApiManager.zaa.b runs on it later, on whatever thread
 * executes this Runnable.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.api.internal.GoogleApiManager;

public final class RetryRunnable implements Runnable {
    private final GoogleApiManager.zaa connection;

    public RetryRunnable(GoogleApiManager.zaa connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        GoogleApiManager.zaa.b(this.connection);
    }
}
