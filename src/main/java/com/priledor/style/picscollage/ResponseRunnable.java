/*
 * Defers a zaj response so that zace.a(signInHandler, response) runs on whichever thread later
 * executes this Runnable rather than on the caller's.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.api.internal.zace;
import com.google.android.gms.signin.internal.zaj;

public final class ResponseRunnable implements Runnable {
    private final zaj response;
    private final zace signInHandler;

    public ResponseRunnable(zace signInHandler, zaj response) {
        this.signInHandler = signInHandler;
        this.response = response;
    }

    @Override
    public final void run() {
        zace.a(this.signInHandler, this.response);
    }
}
