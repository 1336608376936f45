/*
 * Handler on a given Looper that turns message ids into calls on the bound zaaw: id 1 goes to
 * zaaw.b, id 2 goes to zaaw.a, and any other id is only logged.
 */
package com.priledor.style.picscollage;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.api.internal.zaaw;
import com.google.android.gms.internal.base.zal;

public final class ClientMessageHandler extends zal {
    private final zaaw manager;

    public ClientMessageHandler(zaaw manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                zaaw.b(this.manager);
                return;
            case 2:
                zaaw.a(this.manager);
                return;
            default:
                int i = msg.what;
                // The StringBuilder capacity of 31 is only an initial size; longer text still
                // grows the buffer.
                Log.w("GoogleApiClientImpl", new StringBuilder(31).append("Unknown message id: ").append(i).toString());
                return;
        }
    }
}
