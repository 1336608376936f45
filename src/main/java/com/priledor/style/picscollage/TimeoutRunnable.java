/*
 * When run, reports a ConnectionResult with code 4 through the b method of the object that zace.a
 * returns for the stored sign-in handler.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.zace;

public final class TimeoutRunnable implements Runnable {
    private final zace signInHandler;

    public TimeoutRunnable(zace signInHandler) {
        this.signInHandler = signInHandler;
    }

    @Override
    public final void run() {
        zace.a(this.signInHandler).b(new ConnectionResult(4));
    }
}
