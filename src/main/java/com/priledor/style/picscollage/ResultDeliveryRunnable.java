/*
 * Handles a ConnectionResult for a GoogleApiManager.b. When result.b() is true, the owner's client
 * goes through GoogleApiManager.b.c if it requires sign-in, and otherwise is asked for its remote
 * service with a null account and no scopes. In every other case, a result goes to the zaa stored
 * in GoogleApiManager.i's map under GoogleApiManager.b.d. That result is either the given one or,
 * if getRemoteService throws SecurityException, a code-10 result.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.GoogleApiManager;

import java.util.Collections;

public final class ResultDeliveryRunnable implements Runnable {
    private final ConnectionResult result;
    private final GoogleApiManager.b owner;

    public ResultDeliveryRunnable(GoogleApiManager.b owner, ConnectionResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        if (this.result.b()) {
            GoogleApiManager.b.a(this.owner);
            if (GoogleApiManager.b.b(this.owner).requiresSignIn()) {
                GoogleApiManager.b.c(this.owner);
            } else {
                try {
                    GoogleApiManager.b.b(this.owner).getRemoteService(null, Collections.emptySet());
                } catch (SecurityException ex) {
                    ((GoogleApiManager.zaa) GoogleApiManager.i(this.owner.this$0).get(GoogleApiManager.b.d(this.owner))).a(new ConnectionResult(10));
                }
            }
        } else {
            ((GoogleApiManager.zaa) GoogleApiManager.i(this.owner.this$0).get(GoogleApiManager.b.d(this.owner))).a(this.result);
        }
    }
}
