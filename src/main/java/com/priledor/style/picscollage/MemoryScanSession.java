package com.priledor.style.picscollage;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Client-side state of a clean request: the callback and the handler it is notified on.
 */
public final class MemoryScanSession {
    public final AtomicBoolean running = new AtomicBoolean(false);

    public Handler handler;
    public MemoryCleaner.CleanCallback listener;

    public final void notifyError(final int errorCode, final String errorMsg) {
        // compareAndSet delivers the error at most once. Because running is then false, later
        // progress and finish posts are skipped.
        if (running.compareAndSet(true, false)) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        listener.onError(errorCode, errorMsg);
                        // Clearing listener and handler ends the session, so runnables already
                        // queued find no listener and do nothing.
                        listener = null;
                        handler = null;
                    }
                }
            });
        }
    }
}
