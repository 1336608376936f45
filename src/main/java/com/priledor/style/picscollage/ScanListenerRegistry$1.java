package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.HSAppFilter;

import java.util.List;

/**
 * Connection callback that starts a scan once the service is bound. It fans service callbacks out
 * to every registered callback on its own handler.
 */
public final class ScanListenerRegistry$1 implements ServiceBinder2.ConnectionCallback {
    final ScanListenerRegistry registry;
    final ServiceBinder2 binder;
    final boolean includeSystemApp;
    final boolean isDIYFreshScan;
    final HSAppFilter filter;

    public ScanListenerRegistry$1(ScanListenerRegistry scanListenerRegistry, ServiceBinder2 binder2, boolean isDIYFreshScan, HSAppFilter filter2) {
        this.registry = scanListenerRegistry;
        this.binder = binder2;
        // Always false, so system apps are never included, whatever the caller wants.
        this.includeSystemApp = false;
        this.isDIYFreshScan = isDIYFreshScan;
        this.filter = filter2;
    }

    @Override
    public final void onConnected(IBinder iBinder) {
        MemoryServiceInterface service = MemoryServiceInterface.Stub.asInterface(iBinder);
        // If the scan stopped before binding completed, the binding is released without starting a
        // scan.
        if (!this.registry.running.get()) {
            this.binder.unbind();
            return;
        }

        try {
            // Stored on the registry, so the listener binder stays referenced for the length of
            // the scan.
            this.registry.binderListener = new AppMemoryProcessListener.Stub() {
                @Override
                public final void onProcessStarted() {
                    ScanListenerRegistry target = registry;
                    if (target.running.get()) {
                        for (final MemoryCleaner.ScanCallback callback : target.handlers.keySet()) {
                            // Only callbacks that are also CleanCallback receive start and
                            // progress. Plain ScanCallback ones get only the finish or the error.
                            if (callback != null && callback instanceof MemoryCleaner.CleanCallback) {
                                Handler handler = target.handlers.get(callback);
                                if (handler != null) {
                                    MemoryCleaner.CleanCallback cleanCallback = (MemoryCleaner.CleanCallback) callback;
                                    handler.post(new ScanListenerRegistry$3(target, cleanCallback));
                                }
                            }
                        }
                    }
                }

                @Override
                public final void onProcessUpdate(final int index, final int count, final HSAppMemory appMemory) {
                    ScanListenerRegistry target = registry;
                    if (target.running.get()) {
                        for (final MemoryCleaner.ScanCallback callback : target.handlers.keySet()) {
                            if (callback != null && callback instanceof MemoryCleaner.CleanCallback) {
                                Handler handler = target.handlers.get(callback);
                                if (handler != null) {
                                    MemoryCleaner.CleanCallback cleanCallback = (MemoryCleaner.CleanCallback) callback;
                                    handler.post(new ScanListenerRegistry$4(target, cleanCallback, index, count, appMemory));
                                }
                            }
                        }
                    }
                }

                @Override
                public final void onFinished(final List<HSAppMemory> list, final long freeMem) {
                    // Hops to the main thread first, so the running check, dispatch and reset
                    // happen on the same thread as the error path.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public final void run() {
                            ScanListenerRegistry target = registry;
                            // compareAndSet delivers the result once, and nothing is delivered
                            // after a cancel or an error.
                            if (target.running.compareAndSet(true, false)) {
                                for (final MemoryCleaner.ScanCallback callback : target.handlers.keySet()) {
                                    Handler handler = target.handlers.get(callback);
                                    if (handler != null) {
                                        handler.post(new ScanListenerRegistry$5(target, callback, list, freeMem));
                                    }
                                }
                                // Clearing the callbacks after posting means each one receives
                                // this result only once.
                                target.reset();
                            }
                            binder.unbind();
                        }
                    });
                }

                @Override
                public final void onError(final int errorCode, final String errorMsg) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public final void run() {
                                    ScanListenerRegistry target = registry;
                                    target.notifyError(errorCode, errorMsg);
                                    binder.unbind();
                                }
                            }
                    );
                }
            };
            service.startScan(this.includeSystemApp, this.isDIYFreshScan, this.filter, this.registry.binderListener);
        } catch (Exception e) {
            // Code 4 marks a failure to start the scan. The message may be null.
            registry.notifyError(4, e.getMessage());
            this.binder.unbind();
        }
    }

    @Override
    public final void onDisconnected() {
    	// Code 5 marks a lost connection. It is ignored if the scan already ended.
    	this.registry.notifyError(5, "Service Disconnected");
    }
}
