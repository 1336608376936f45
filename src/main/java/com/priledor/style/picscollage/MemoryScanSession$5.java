package com.priledor.style.picscollage;

import java.util.List;

final class MemoryScanSession$5 implements Runnable {
    final MemoryScanSession session;
    final List list;
    final long freeMem;

    MemoryScanSession$5(final MemoryScanSession memoryScanSession, final List list, final long freeMem) {
        this.session = memoryScanSession;
        this.list = list;
        this.freeMem = freeMem;
    }

    @Override
    public final void run() {
        // Delivers the final result, then clears listener and handler so this session cannot
        // notify again.
        if (this.session.listener != null) {
            this.session.listener.onScanFinished(this.list, this.freeMem);
            this.session.listener = null;
            this.session.handler = null;
        }
    }
}
