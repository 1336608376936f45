package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.tormerio.device.clean.memory.MemoryService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Scan callbacks registered on the client side, each with the handler it is notified on.
 */
public final class ScanListenerRegistry {

    AppMemoryProcessListener binderListener;
    public final Map<MemoryCleaner.ScanCallback, Handler> handlers = new ConcurrentHashMap<>();
    public final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Notifies callbacks with code 1, but only if a scan is running. It then binds a new
     * connection just to call cancelScan on the service.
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
        // Re-adding a callback replaces its handler. Null is skipped because ConcurrentHashMap
        // rejects null keys.
        handlers.put(listener, DeviceUtils.orMainLooperHandler((Handler) null));
    }

    public final void reset() {
        handlers.clear();
        cancelService();
    }

    final void notifyError(final int errorCode, final String errorMsg) {
        // Errors are delivered at most once per run. Iterating keySet is weakly consistent under
        // concurrent changes.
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
            // reset clears the callbacks after posting. Its cancelService call does not notify
            // again, because running is already false.
            reset();
        }
    }
}
