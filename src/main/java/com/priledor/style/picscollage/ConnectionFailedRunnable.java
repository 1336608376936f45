/*
 * Carries a ConnectionResult to a GoogleApiManager.zaa so it can be delivered later, on whatever
 * thread runs this Runnable, by calling the connection's a method with it.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.GoogleApiManager;

public final class ConnectionFailedRunnable implements Runnable {
    private final GoogleApiManager.zaa connection;
    private final ConnectionResult result;

    public ConnectionFailedRunnable(GoogleApiManager.zaa connection, ConnectionResult result) {
        this.connection = connection;
        this.result = result;
    }

    @Override
    public final void run() {
        this.connection.a(this.result);
    }
}
