package com.priledor.style.picscollage;

import java.util.List;

final class ScanListenerRegistry$5 implements Runnable {
    final ScanListenerRegistry registry;
    final MemoryCleaner.ScanCallback callback;
    final List list;
    final long freeMem;

    ScanListenerRegistry$5(ScanListenerRegistry scanListenerRegistry, MemoryCleaner.ScanCallback scanCallback, List list, long freeMem) {
        this.registry = scanListenerRegistry;
        this.callback = scanCallback;
        this.list = list;
        this.freeMem = freeMem;
    }

    @Override
    public final void run() {
        // Receives the list and freeMem exactly as the service reported them, and the list may be
        // null.
        if (this.callback != null) {
            this.callback.onScanFinished(this.list, this.freeMem);
        }
    }
}
