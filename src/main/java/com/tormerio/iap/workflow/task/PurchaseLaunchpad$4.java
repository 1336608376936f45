/*
 * Delivers a successful purchase to the static listener when the result arrives off the main
 * handler's thread. The listener is read when the task runs, and a null listener is skipped.
 */
package com.tormerio.iap.workflow.task;

import com.priledor.style.picscollage.PurchaseInfo;

final class PurchaseLaunchpad$4 implements Runnable {
    final PurchaseLaunchpad launchpad;
    final PurchaseInfo purchaseInfo;

    PurchaseLaunchpad$4(PurchaseLaunchpad launchpad, PurchaseInfo purchaseInfo) {
        this.launchpad = launchpad;
        this.purchaseInfo = purchaseInfo;
    }

    @Override
    public final void run() {
        if (PurchaseLaunchpad.purchaseListener != null) {
            PurchaseLaunchpad.purchaseListener.onPurchaseCompleted(this.purchaseInfo);
        }
    }
}
