/*
 * Pairs a BillingQuery with an IapManager change listener in a Runnable; neither field is read
 * when it runs.
 */
package com.priledor.style.picscollage;

public final class NoopTask implements Runnable {
    final BillingQuery query;
    final IapManager.ChangeListener listener;

    public NoopTask(BillingQuery query, IapManager.ChangeListener listener) {
        this.query = query;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // intentionally does nothing
    }
}
