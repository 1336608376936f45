package com.priledor.style.picscollage;

import android.os.IBinder;

/**
 * Binds only to cancel the running clean, then unbinds.
 */
public final class MemoryScanSession$2 implements ServiceBinder2.ConnectionCallback {
    final MemoryScanSession session;
    final ServiceBinder2 binder;

    public MemoryScanSession$2(MemoryScanSession memoryScanSession, ServiceBinder2 binder2) {
        this.session = memoryScanSession;
        this.binder = binder2;
    }

    @Override
    public final void onConnected(IBinder iBinder) {
        try {
            MemoryServiceInterface.Stub.asInterface(iBinder).cancelClean();
        } catch (Exception e) {
            // A failed cancel call is printed and otherwise ignored. The binding is still released
            // below.
            e.printStackTrace();
        }
        this.binder.unbind();
    }

    @Override
    public final void onDisconnected() {
    	this.binder.unbind();
    }
}
