package com.priledor.style.picscollage;

import com.tormerio.device.clean.memory.HSAppMemory;

final class MemoryScanSession$4 implements Runnable {
    final MemoryScanSession session;
    final int index;
    final int count;
    final HSAppMemory memory;

    MemoryScanSession$4(MemoryScanSession memoryScanSession, int index, int count, HSAppMemory hsAppMemory) {
        this.session = memoryScanSession;
        this.index = index;
        this.count = count;
        this.memory = hsAppMemory;
    }

    @Override
    public final void run() {
        // Index and count pass through unchanged from the service. Does nothing once the listener
        // is cleared.
        if (this.session.listener != null) {
            this.session.listener.onCleanProgress(this.index, this.count, this.memory);
        }
    }
}
