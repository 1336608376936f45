package com.priledor.style.picscollage;

final class MemoryScanSession$3 implements Runnable {
    final MemoryScanSession session;

    MemoryScanSession$3(MemoryScanSession memoryScanSession) {
        this.session = memoryScanSession;
    }

    @Override
    public final void run() {
        // Does nothing once finish or error has cleared the listener.
        if (this.session.listener != null) {
            this.session.listener.onCleanFinished();
        }
    }
}
