package com.priledor.style.picscollage;

/**
 * Captures holder, callback and flag when built and hands them to the callback on whichever thread
 * runs it.
 */
public final class ContextHolder$1 implements Runnable {
    final ContextHolder holder;
    final ContextHolder.Callback callback;
    final boolean success;

    public ContextHolder$1(ContextHolder contextHolder, ContextHolder.Callback callback, boolean z) {
        this.holder = contextHolder;
        this.callback = callback;
        this.success = z;
    }

    @Override
    public final void run() {
        callback.onResult(success, holder);
    }
}
