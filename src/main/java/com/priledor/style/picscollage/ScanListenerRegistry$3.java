package com.priledor.style.picscollage;

final class ScanListenerRegistry$3 implements Runnable {
    final ScanListenerRegistry registry;
    final MemoryCleaner.CleanCallback listener;

    ScanListenerRegistry$3(ScanListenerRegistry scanListenerRegistry, MemoryCleaner.CleanCallback cleanCallback) {
        this.registry = scanListenerRegistry;
        this.listener = cleanCallback;
    }

    @Override
    public final void run() {
        // No null check is needed: the poster only passes callbacks that passed a non-null
        // CleanCallback check.
        this.listener.onCleanFinished();
    }
}
