package com.priledor.style.picscollage;

import com.tormerio.device.clean.memory.HSAppMemory;

final class ScanListenerRegistry$4 implements Runnable {
    final ScanListenerRegistry registry;
    final MemoryCleaner.CleanCallback callback;
    final int index;
    final int count;
    final HSAppMemory appMemory;

    ScanListenerRegistry$4(ScanListenerRegistry scanListenerRegistry, MemoryCleaner.CleanCallback cleanCallback, int index, int count, HSAppMemory hsAppMemory) {
        this.registry = scanListenerRegistry;
        this.callback = cleanCallback;
        this.index = index;
        this.count = count;
        this.appMemory = hsAppMemory;
    }

    @Override
    public final void run() {
        // The poster guarantees a non-null callback. Index, count and appMemory are passed exactly
        // as the service sent them.
        this.callback.onCleanProgress(this.index, this.count, this.appMemory);
    }
}
