/*
 * Runs memory scans and cleans through one shared instance, which binds to MemoryService for each
 * operation and passes a session object to the connection. A scan request joins the listeners of
 * the scan already running, or else starts a new registry and binds with a scan-start connection.
 * Removing a registry's last listener cancels its scan. A clean needs a non-empty list, is refused
 * while another clean runs, and reports errors through the main-looper handler. The scanTask and
 * cleanTask fields hold the current sessions and are changed only inside synchronized methods.
 */
package com.priledor.style.picscollage;

import android.content.Intent;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryService;
import com.tormerio.device.common.HSAppFilter;

import java.util.List;

public final class MemoryCleaner {

    public interface ScanCallback {
        void onScanFinished(List<HSAppMemory> scanResult, long memory);

        void onError(int errorCode, String errorMessage);
    }

    public interface CleanCallback extends ScanCallback {
        void onCleanProgress(int progress, int cleanedCount, HSAppMemory memory);

        void onCleanFinished();
    }

    private ScanListenerRegistry scanTask;

    private HSAppFilter appFilter = new HSAppFilter();

    private MemoryCleaner() {
    }

    public static final class InstanceHolder {
        private static final MemoryCleaner instance = new MemoryCleaner();

        public static MemoryCleaner getInstance() {
            return instance;
        }
    }

    public final void setAppFilter(HSAppFilter appFilter) {
        // A null argument falls back to a default filter, so startScanInner never hands a null
        // filter to the scan connection.
        this.appFilter = (appFilter == null ? new HSAppFilter() : appFilter);
    }

    public final synchronized void scan(ScanCallback listener) {
        // A new scan starts when none exists or the last one is no longer running; otherwise the
        // caller is added to the running scan's listeners.
        if ((scanTask == null) || (!scanTask.running.get())) {
            startScanInner(false, listener);
        } else {
            scanTask.addListener(listener);
        }
    }

    public final synchronized void removeScanListener(ScanCallback listener) {
        if (scanTask != null) {
            ScanListenerRegistry registry = scanTask;
            if (listener != null) {
                registry.handlers.remove(listener);
                // Stop the running scan once nobody listens anymore
                if (registry.handlers.isEmpty()) {
                    registry.cancelService();
                }
            }
        }
    }

    public final void clean(final List<HSAppMemory> cleanList, CleanCallback listener) {
        if ((cleanList != null) && (!cleanList.isEmpty())) {
            cleanInner(cleanList, listener);
        } else {
            // The error is posted to the main-looper handler, so the callback runs later rather
            // than inside this call.
            final CleanCallback callback = listener;
            DeviceUtils.orMainLooperHandler(null).post(new Runnable() {
                public void run() {
                    if (callback != null) {
                        callback.onError(3, "CleanList is empty");
                    }
                }
            });
        }
    }

    private MemoryScanSession cleanTask;

    public final synchronized void cancelClean() {
        if (cleanTask != null) {
            MemoryScanSession session = cleanTask;
            // The listener gets code 1 first, then the service is bound so the cancel connection
            // can act on this session. Clearing cleanTask lets the next cleanInner start a new
            // session straight away.
            session.notifyError(1, "Canceled");
            ServiceBinder2 binder = new ServiceBinder2();
            binder.bind(new Intent(AppContext.getContext(), MemoryService.class), new MemoryScanSession.CleanCancelConnection(session, binder));
            cleanTask = null;
        }
    }

    public final synchronized void startScanInner(boolean withJunk, ScanCallback listener) {
        // A restart replaces the running scan: its service is cancelled, and listeners of the old
        // registry are not moved to the new one.
        if ((scanTask != null) && (scanTask.running.get())) {
            scanTask.cancelService();
        }
        Logger.debug("libDevice", "startScanInner");
        scanTask = new ScanListenerRegistry();
        scanTask.addListener(listener);
        ScanListenerRegistry registry = scanTask;
        HSAppFilter filter = appFilter;
        // Only bind to the memory service if this scan was not started yet
        if (registry.running.compareAndSet(false, true)) {
            ServiceBinder2 binder = new ServiceBinder2();
            binder.bind(new Intent(AppContext.getContext(), MemoryService.class), new ScanListenerRegistry.ScanStartConnection(registry, binder, withJunk, filter));
        }
    }

    public final synchronized void cleanInner(final List<HSAppMemory> cleanList, final CleanCallback listener) {
        // A second clean while one runs gets error code 2, and the running session is left
        // unchanged.
        if ((cleanTask != null) && (cleanTask.running.get())) {
            Logger.debug("libDevice", "is Cleaning");
            DeviceUtils.orMainLooperHandler(null).post(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.onError(2, "is Cleaning");
                    }
                }
            });
        } else {
            cleanTask = new MemoryScanSession();
            MemoryScanSession session = cleanTask;
            if (session.running.compareAndSet(false, true)) {
                // Listener and handler are stored before binding, so the session already carries
                // them when the start connection receives it.
                session.listener = listener;
                session.handler = DeviceUtils.orMainLooperHandler(null);
                ServiceBinder2 binder = new ServiceBinder2();
                binder.bind(new Intent(AppContext.getContext(), MemoryService.class), new MemoryScanSession.CleanStartConnection(session, binder, cleanList));
            }
        }
    }

}
