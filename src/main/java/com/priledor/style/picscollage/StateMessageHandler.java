/*
 * Handler on a given Looper for a zabe. Message 1 carries a ManagerTask, which is dispatched so it
 * runs only while its owner is still the zabe's current state. Message 2 carries a
 * RuntimeException, which is rethrown on this looper's thread, and other ids are only logged.
 */
package com.priledor.style.picscollage;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.api.internal.zabe;
import com.google.android.gms.internal.base.zal;

public final class StateMessageHandler extends zal {
    private final zabe manager;

    public StateMessageHandler(zabe manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                ((ManagerTask) msg.obj).dispatch(this.manager);
                return;
            case 2:
                throw ((RuntimeException) msg.obj);
            default:
                int i = msg.what;
                Log.w("GACStateManager", new StringBuilder(31).append("Unknown message id: ").append(i).toString());
                return;
        }
    }
}
