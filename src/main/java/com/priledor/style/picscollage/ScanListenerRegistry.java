/*
 * Keeps the client's scan callbacks, each paired with the handler it must be called on, and relays
 * the memory service's scan events to all of them. Once the service is bound, ScanStartConnection
 * builds an AppMemoryProcessListener.Stub, stores it as binderListener and calls startScan with
 * it. Each incoming event is fanned out by posting one notifier Runnable per registered handler.
 * The shared running flag gates every event, and the finish and error paths clear it with
 * compareAndSet, so only one of them is delivered. After that, reset empties the map and binds the
 * service again to send cancelScan.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryService;
import com.tormerio.device.common.HSAppFilter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Scan callbacks registered on the client side, each with the handler it is notified on.
 */
public final class ScanListenerRegistry {

    /**
     * The listener that the latest ScanStartConnection passed to the service.
     */
    AppMemoryProcessListener binderListener;
    /**
     * Maps each callback to its handler. ConcurrentHashMap lets addListener run while
     * Binder-thread callbacks iterate over the keys; adding the same callback twice keeps one
     * entry, with the newer handler.
     */
    public final Map<MemoryCleaner.ScanCallback, Handler> handlers = new ConcurrentHashMap<>();
    /**
     * Must be true when the service connects, or no scan is started; a terminal event sets it back
     * to false.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * If a scan is running, ends it for all callbacks with error code 1; then binds the service
     * just long enough to call cancelScan. The binding happens even when nothing was running.
     */
    public final void cancelService() {
        notifyError(1, "Canceled");
        final ServiceBinder2 serviceBinder = new ServiceBinder2();
        serviceBinder.bind(new Intent(AppContext.getContext(), MemoryService.class), new ServiceBinder2.ConnectionCallback() {
            @Override
            public final void onConnected(final IBinder iBinder) {
                try {
                    MemoryServiceInterface.Stub.asInterface(iBinder).cancelScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                serviceBinder.unbind();
            }

            @Override
            public final void onDisconnected() {
                serviceBinder.unbind();
            }
        });
    }

    public final void addListener(final MemoryCleaner.ScanCallback listener) {
        if (listener == null)
            return;
        // Each callback is paired with the handler that DeviceUtils.orMainLooperHandler(null)
        // returns at registration. The null check above matters because ConcurrentHashMap rejects
        // null keys.
        handlers.put(listener, DeviceUtils.orMainLooperHandler((Handler) null));
    }

    /**
     * Drops every callback and asks the service to cancel. When this is called with running
     * already false, the notifyError inside cancelService is skipped.
     */
    public final void reset() {
        handlers.clear();
        cancelService();
    }

    final void notifyError(final int errorCode, final String errorMsg) {
        // Only the first terminal event passes compareAndSet; it posts onError to every registered
        // callback on that callback's own handler. The posted Runnables hold the callback
        // directly, so emptying the map afterwards does not stop them.
        if (running.compareAndSet(true, false)) {
            for (MemoryCleaner.ScanCallback callback : handlers.keySet()) {
                Handler handler = handlers.get(callback);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (callback != null) {
                                callback.onError(errorCode, errorMsg);
                            }
                        }
                    });
                }
            }
            // reset comes after the posts; by then running is false, so the notifyError reached
            // through cancelService does nothing and does not recurse.
            reset();
        }
    }

    static final class ScanStartConnection implements ServiceBinder2.ConnectionCallback {
        final ScanListenerRegistry registry;
        final ServiceBinder2 binder;
        final boolean includeSystemApp;
        final boolean isDIYFreshScan;
        final HSAppFilter filter;

        /**
         * includeSystemApp is fixed to false here, so startScan from this connection always
         * receives false for systemInclude; isDIYFreshScan is passed on as forceScan.
         */
        public ScanStartConnection(ScanListenerRegistry scanListenerRegistry, ServiceBinder2 binder, boolean isDIYFreshScan, HSAppFilter filter) {
            this.registry = scanListenerRegistry;
            this.binder = binder;
            this.includeSystemApp = false;
            this.isDIYFreshScan = isDIYFreshScan;
            this.filter = filter;
        }

        @Override
        public final void onConnected(IBinder iBinder) {
            MemoryServiceInterface service = MemoryServiceInterface.Stub.asInterface(iBinder);
            // A scan that ended before the connection came up releases the binding and never calls
            // startScan.
            if (!this.registry.running.get()) {
                this.binder.unbind();
                return;
            }

            try {
                this.registry.binderListener = new AppMemoryProcessListener.Stub() {
                    @Override
                    public final void onProcessStarted() {
                        ScanListenerRegistry target = registry;
                        if (target.running.get()) {
                            for (final MemoryCleaner.ScanCallback callback : target.handlers.keySet()) {
                                // Started and progress events reach only callbacks that are also
                                // CleanCallbacks, and the started event is delivered as
                                // onCleanFinished; plain ScanCallbacks get only the finish or the
                                // error.
                                if (callback != null && callback instanceof MemoryCleaner.CleanCallback) {
                                    Handler handler = target.handlers.get(callback);
                                    if (handler != null) {
                                        MemoryCleaner.CleanCallback cleanCallback = (MemoryCleaner.CleanCallback) callback;
                                        handler.post(new CleanFinishedNotifier(target, cleanCallback));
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
                                        handler.post(new CleanProgressNotifier(target, cleanCallback, index, count, appMemory));
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public final void onFinished(final List<HSAppMemory> list, final long freeMem) {
                        // The finish is first moved to the main looper, as onError is too, so the
                        // flag check, fan-out and reset for both run one after another on that
                        // thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public final void run() {
                                ScanListenerRegistry target = registry;
                                // Winning compareAndSet makes this the single terminal event: each
                                // callback gets onScanFinished on its handler, then reset empties
                                // the map and binds to send cancelScan. The binding for this scan
                                // is released either way.
                                if (target.running.compareAndSet(true, false)) {
                                    for (final MemoryCleaner.ScanCallback callback : target.handlers.keySet()) {
                                        Handler handler = target.handlers.get(callback);
                                        if (handler != null) {
                                            handler.post(new ScanFinishedNotifier(target, callback, list, freeMem));
                                        }
                                    }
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
                // isDIYFreshScan reaches the service as forceScan, which in MemoryServiceImpl
                // cancels and replaces a running scan instead of joining it.
                service.startScan(this.includeSystemApp, this.isDIYFreshScan, this.filter, this.registry.binderListener);
            } catch (Exception e) {
                // A failure to start, such as a RemoteException, ends the scan for every callback
                // with error code 4 and the exception message.
                registry.notifyError(4, e.getMessage());
                this.binder.unbind();
            }
        }

        @Override
        public final void onDisconnected() {
        	// Losing the service ends the scan with error code 5 for all callbacks, unless the
        	// scan had already finished.
        	this.registry.notifyError(5, "Service Disconnected");
        }
    }

    /**
     * Delivers the started event as onCleanFinished; it does not check running, so it still runs
     * if the scan ended after it was posted.
     */
    private static final class CleanFinishedNotifier implements Runnable {
        final ScanListenerRegistry registry;
        final MemoryCleaner.CleanCallback listener;

        CleanFinishedNotifier(ScanListenerRegistry scanListenerRegistry, MemoryCleaner.CleanCallback cleanCallback) {
            this.registry = scanListenerRegistry;
            this.listener = cleanCallback;
        }

        @Override
        public final void run() {
            this.listener.onCleanFinished();
        }
    }

    /**
     * Delivers one progress step; like the started notifier, it does not recheck running when it
     * runs.
     */
    private static final class CleanProgressNotifier implements Runnable {
        final ScanListenerRegistry registry;
        final MemoryCleaner.CleanCallback callback;
        final int index;
        final int count;
        final HSAppMemory appMemory;

        CleanProgressNotifier(ScanListenerRegistry scanListenerRegistry, MemoryCleaner.CleanCallback cleanCallback, int index, int count, HSAppMemory hsAppMemory) {
            this.registry = scanListenerRegistry;
            this.callback = cleanCallback;
            this.index = index;
            this.count = count;
            this.appMemory = hsAppMemory;
        }

        @Override
        public final void run() {
            this.callback.onCleanProgress(this.index, this.count, this.appMemory);
        }
    }

    private static final class ScanFinishedNotifier implements Runnable {
        final ScanListenerRegistry registry;
        final MemoryCleaner.ScanCallback callback;
        final List list;
        final long freeMem;

        ScanFinishedNotifier(ScanListenerRegistry scanListenerRegistry, MemoryCleaner.ScanCallback scanCallback, List list, long freeMem) {
            this.registry = scanListenerRegistry;
            this.callback = scanCallback;
            this.list = list;
            this.freeMem = freeMem;
        }

        @Override
        public final void run() {
            // This may run after reset has emptied the map; the callback reference held here still
            // receives the result.
            if (this.callback != null) {
                this.callback.onScanFinished(this.list, this.freeMem);
            }
        }
    }
}
