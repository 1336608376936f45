/*
 * Bridges the service connector to the launchpad: a connected binder is handed to the worker
 * thread as a purchase task, and a disconnect ends the purchase as a failure.
 */
package com.tormerio.iap.workflow.task;

import android.os.IBinder;

import com.priledor.style.picscollage.ServiceConnector;

final class PurchaseLaunchpad$2 implements ServiceConnector.BinderCallback {
    final PurchaseLaunchpad launchpad;

    PurchaseLaunchpad$2(PurchaseLaunchpad launchpad) {
        this.launchpad = launchpad;
    }

    @Override
    public final void onServiceConnected(IBinder iBinder) {
        // Posting runs the binder calls on the billing HandlerThread's looper rather than on the
        // callback's thread.
        this.launchpad.workerHandler.post(new PurchaseLaunchpad$2$1(this, iBinder));
    }

    @Override
    public final void onServiceDisconnected() {
        // If the purchase has already ended, deliverResult ignores this call.
        this.launchpad.deliverResult(this.launchpad.sku, 2, "Billing Service Unavailable");
    }
}
