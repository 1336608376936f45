package com.priledor.style.picscollage;

import android.os.IBinder;

import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.List;

/**
 * Connection callback that starts a clean once the service is bound. It relays service callbacks
 * onto the session's handler.
 */
public final class MemoryScanSession$1 implements ServiceBinder2.ConnectionCallback {
    final MemoryScanSession session;
    final ServiceBinder2 binder;
    final List memories;

    public MemoryScanSession$1(MemoryScanSession memoryScanSession, ServiceBinder2 binder2, List list) {
        this.session = memoryScanSession;
        this.binder = binder2;
        this.memories = list;
    }

    @Override
    public final void onConnected(final IBinder iBinder) {
        // If the session stopped before binding completed, the binding is released without
        // starting a clean.
        if (!this.session.running.get()) {
            this.binder.unbind();
            return;
        }

        try {
            AppMemoryProcessListener.Stub listener2 = new AppMemoryProcessListener.Stub() {
                @Override
                public final void onProcessStarted() {
                    MemoryScanSession target = session;
                    if (target.running.get()) {
                        target.handler.post(new MemoryScanSession$3(target));
                    }
                }

                @Override
                public final void onProcessUpdate(final int index, final int count, final HSAppMemory appMemory) {
                	MemoryScanSession target = session;
                    if (target.running.get()) {
                        target.handler.post(new MemoryScanSession$4(target, index, count, appMemory));
                    }
                }

                @Override
                public final void onFinished(final List<HSAppMemory> list, final long freeMem) {
                    MemoryScanSession target = session;
                    // compareAndSet delivers the finish once, and never after an error has been
                    // delivered.
                    if (target.running.compareAndSet(true, false)) {
                        target.handler.post(new MemoryScanSession$5(target, list, freeMem));
                    }
                    // The binding is released whether or not the result was delivered.
                    binder.unbind();
                }

                @Override
                public final void onError(final int errorCode, final String errorMsg) {
                	MemoryScanSession target = session;
                    target.notifyError(errorCode, errorMsg);
                    binder.unbind();
                }
            };
            MemoryServiceInterface.Stub.asInterface(iBinder).startClean(this.memories, listener2);
        } catch (Exception e) {
            e.printStackTrace();
            // Code 4 marks a failure to start the clean. The message may be null.
            this.session.notifyError(4, e.getMessage());
            this.binder.unbind();
        }
    }

    @Override
    public final void onDisconnected() {
    	// Code 5 marks a lost connection. It is ignored if the session already ended.
    	this.session.notifyError(5, "Service Disconnected");
    	this.binder.unbind();
    }
}
