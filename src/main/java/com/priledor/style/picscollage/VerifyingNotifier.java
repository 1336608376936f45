/*
 * Runnable that tells a purchase listener a verification is still running, by calling
 * onPurchaseError with code 0 and the message "Is Verifying"; it skips the call when the listener
 * is null and never reads the processor.
 */
package com.priledor.style.picscollage;

public final class VerifyingNotifier implements Runnable {
    final PurchaseProcessor processor;
    final PurchaseProcessor.PurchaseListener listener;
    final PurchaseInfo purchaseInfo;

    public VerifyingNotifier(PurchaseProcessor processor, PurchaseProcessor.PurchaseListener listener, PurchaseInfo purchaseInfo) {
        this.processor = processor;
        this.listener = listener;
        this.purchaseInfo = purchaseInfo;
    }

    @Override
    public final void run() {
        if (listener != null)
            listener.onPurchaseError(purchaseInfo, 0, "Is Verifying");
    }
}
