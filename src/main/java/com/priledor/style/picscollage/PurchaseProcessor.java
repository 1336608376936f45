/*
 * Sends purchase verification results back to a listener and consumes in-app products. Results go
 * through notifyError or notifySuccess, which pass only while pending is true and then clear it,
 * so one result is delivered per pending purchase, on the callback handler's thread.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class PurchaseProcessor {
    public AtomicBoolean pending = new AtomicBoolean(false);
    public Handler callbackHandler;
    public Handler workerHandler;
    public PurchaseListener listener;

    public PurchaseProcessor() {
        // Uses the looper of the shared IapUtils.workerThread.
        workerHandler = new Handler(IapUtils.workerThread.getLooper());
    }

    // consumes an in-app product; anything else is reported as not consumable
    static void consumePurchase(PurchaseInfo purchaseInfo) {
        // A product OwnedProducts does not count as in-app goes to ConsumeHandler with -1010 right
        // away, without binding; an in-app one binds a new service connection whose
        // ConsumeCallback gets the handler, the purchase and the connector.
        ConsumeHandler resultHandler = new ConsumeHandler();
        if (!OwnedProducts.isInAppProduct(purchaseInfo.getSku())) {
            Logger.debug("LibIAP", "non-consumable:" + purchaseInfo);
            resultHandler.handle(purchaseInfo, -1010,
                    "Items " + purchaseInfo.getSku() + " can't be consumed.", null, null, null);
            return;
        }
        ServiceConnector request = new ServiceConnector();
        ConsumeCallback callback = new ConsumeCallback(resultHandler, purchaseInfo, request);
        Intent serviceIntent = IapUtils.createBillingIntent();
        request.bind(serviceIntent, callback);
    }

    final void notifyError(final PurchaseInfo purchaseInfo, final int code, final String msg) {
        if (pending.compareAndSet(true, false)) {
            // On the callback thread the listener runs at once; from any other thread the call is
            // posted to that thread.
            if (callbackHandler.getLooper() == Looper.myLooper()) {
                if (listener != null)
                    listener.onPurchaseError(purchaseInfo, code, msg);
            } else {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onPurchaseError(purchaseInfo, code, msg);
                    }
                });
            }
        }
    }

    final void notifySuccess(final PurchaseInfo purchaseInfo, final JSONObject json) {
        if (pending.compareAndSet(true, false)) {
            if (callbackHandler.getLooper() == Looper.myLooper()) {
                // The verify state is saved only when a listener is set, and only after the
                // listener has run.
                if (listener != null) {
                    listener.onPurchaseVerified(purchaseInfo, json);
                    OwnedProducts.saveVerifyState(purchaseInfo);
                }
            } else {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPurchaseVerified(purchaseInfo, json);
                            OwnedProducts.saveVerifyState(purchaseInfo);
                        }
                    }
                });
            }
        }
    }

    public interface PurchaseListener {
        void onPurchaseVerified(PurchaseInfo purchaseInfo, JSONObject data);

        void onPurchaseError(PurchaseInfo purchaseInfo, int code, String message);
    }
}
