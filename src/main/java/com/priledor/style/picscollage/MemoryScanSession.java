/*
 * Holds the client-side state of one clean request and turns the service's Binder callbacks into
 * calls on a MemoryCleaner.CleanCallback, posted through a Handler. Once the service binds,
 * CleanStartConnection builds an AppMemoryProcessListener.Stub and passes it, together with the
 * list of memories, to startClean. Each Binder callback checks the shared running flag and posts a
 * notifier Runnable to the session's handler. The finish and error paths both flip running from
 * true to false with compareAndSet, so only one of them is delivered, and its notifier then drops
 * the listener and the handler. CleanCancelConnection binds only to ask the service to cancel, and
 * then unbinds.
 */
package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.IBinder;

import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Client-side state of a clean request: the callback and the handler it is notified on.
 */
public final class MemoryScanSession {
    /**
     * Must already be true when the service connects, or onConnected unbinds without starting a
     * clean; once a terminal event sets it to false, later progress and terminal callbacks are
     * dropped.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Handler on which every callback is posted; it is set to null once a terminal notifier has
     * run.
     */
    public Handler handler;
    public MemoryCleaner.CleanCallback listener;

    /**
     * Posts onError at most once per request: compareAndSet lets through only the caller that
     * still sees running as true, so repeated errors, or errors that arrive after a finish, are
     * ignored.
     */
    public final void notifyError(final int errorCode, final String errorMsg) {
        if (running.compareAndSet(true, false)) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // After the error is delivered, the listener and the handler are dropped, so
                    // the session keeps no reference to the client.
                    if (listener != null) {
                        listener.onError(errorCode, errorMsg);
                        listener = null;
                        handler = null;
                    }
                }
            });
        }
    }

    /**
     * Connection callback for starting a clean; memories is passed unchanged to the service's
     * startClean.
     */
    static final class CleanStartConnection implements ServiceBinder2.ConnectionCallback {
        final MemoryScanSession session;
        final ServiceBinder2 binder;
        final List memories;

        public CleanStartConnection(MemoryScanSession memoryScanSession, ServiceBinder2 binder, List list) {
            this.session = memoryScanSession;
            this.binder = binder;
            this.memories = list;
        }

        @Override
        public final void onConnected(final IBinder iBinder) {
            // If the request ended before the service connected, for example through notifyError,
            // the binding is released and nothing is started.
            if (!this.session.running.get()) {
                this.binder.unbind();
                return;
            }

            try {
                // When the service runs in another process these callbacks arrive on Binder
                // threads, so each one only checks the flag and posts work to the session's
                // handler.
                AppMemoryProcessListener.Stub processListener = new AppMemoryProcessListener.Stub() {
                    @Override
                    public final void onProcessStarted() {
                        MemoryScanSession target = session;
                        if (target.running.get()) {
                            // The started event is reported to the client as onCleanFinished,
                            // through CleanFinishedNotifier.
                            target.handler.post(new CleanFinishedNotifier(target));
                        }
                    }

                    @Override
                    public final void onProcessUpdate(final int index, final int count, final HSAppMemory appMemory) {
                    	MemoryScanSession target = session;
                        if (target.running.get()) {
                            target.handler.post(new CleanProgressNotifier(target, index, count, appMemory));
                        }
                    }

                    @Override
                    public final void onFinished(final List<HSAppMemory> list, final long freeMem) {
                        MemoryScanSession target = session;
                        // Winning compareAndSet makes the finish terminal, so a later onError
                        // finds running false and is dropped; the binding is released whether or
                        // not this call won.
                        if (target.running.compareAndSet(true, false)) {
                            target.handler.post(new ScanFinishedNotifier(target, list, freeMem));
                        }
                        binder.unbind();
                    }

                    @Override
                    public final void onError(final int errorCode, final String errorMsg) {
                    	MemoryScanSession target = session;
                        target.notifyError(errorCode, errorMsg);
                        binder.unbind();
                    }
                };
                // Any exception here, including a RemoteException from the Proxy, ends the request
                // with error code 4 and the exception message, and the binding is released.
                MemoryServiceInterface.Stub.asInterface(iBinder).startClean(this.memories, processListener);
            } catch (Exception e) {
                e.printStackTrace();
                this.session.notifyError(4, e.getMessage());
                this.binder.unbind();
            }
        }

        @Override
        public final void onDisconnected() {
        	// Losing the service ends the request with error code 5; notifyError does nothing if
        	// the request had already finished.
        	this.session.notifyError(5, "Service Disconnected");
        	this.binder.unbind();
        }
    }

    static final class CleanCancelConnection implements ServiceBinder2.ConnectionCallback {
        final MemoryScanSession session;
        final ServiceBinder2 binder;

        public CleanCancelConnection(MemoryScanSession memoryScanSession, ServiceBinder2 binder) {
            this.session = memoryScanSession;
            this.binder = binder;
        }

        @Override
        public final void onConnected(IBinder iBinder) {
            try {
                // Cancelling is best effort: a failure is only printed, and the binding is
                // released either way.
                MemoryServiceInterface.Stub.asInterface(iBinder).cancelClean();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.binder.unbind();
        }

        @Override
        public final void onDisconnected() {
        	this.binder.unbind();
        }
    }

    private static final class CleanFinishedNotifier implements Runnable {
        final MemoryScanSession session;

        CleanFinishedNotifier(MemoryScanSession memoryScanSession) {
            this.session = memoryScanSession;
        }

        @Override
        public final void run() {
            if (this.session.listener != null) {
                this.session.listener.onCleanFinished();
            }
        }
    }

    private static final class CleanProgressNotifier implements Runnable {
        final MemoryScanSession session;
        final int index;
        final int count;
        final HSAppMemory memory;

        CleanProgressNotifier(MemoryScanSession memoryScanSession, int index, int count, HSAppMemory hsAppMemory) {
            this.session = memoryScanSession;
            this.index = index;
            this.count = count;
            this.memory = hsAppMemory;
        }

        @Override
        public final void run() {
            // Skips silently once a terminal notifier has set the listener to null.
            if (this.session.listener != null) {
                this.session.listener.onCleanProgress(this.index, this.count, this.memory);
            }
        }
    }

    private static final class ScanFinishedNotifier implements Runnable {
        final MemoryScanSession session;
        final List list;
        final long freeMem;

        ScanFinishedNotifier(final MemoryScanSession memoryScanSession, final List list, final long freeMem) {
            this.session = memoryScanSession;
            this.list = list;
            this.freeMem = freeMem;
        }

        @Override
        public final void run() {
            // Terminal notifier: after onScanFinished it drops the listener and the handler, so
            // any notifier that runs later sees null and does nothing.
            if (this.session.listener != null) {
                this.session.listener.onScanFinished(this.list, this.freeMem);
                this.session.listener = null;
                this.session.handler = null;
            }
        }
    }
}
