/*
 * Handles the billing service binding for a BillingQuery: on connect it runs the purchase queries
 * on the query's worker thread, saves the owned purchases and reports success, and on disconnect
 * it reports failure. With level fixed at 0 and enabled at false, both in-app and subscription
 * purchases are queried and the SKU-detail queries are skipped. Every finishing path first wins
 * the query's pending flag, then unbinds and hands the result to the callback handler.
 */
package com.priledor.style.picscollage;

import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

public final class BillingServiceListener implements ServiceConnector.BinderCallback {
    final int level;
    final boolean enabled;
    final BillingQuery query;

    public BillingServiceListener(BillingQuery query) {
        this.query = query;
        this.level = 0;
        this.enabled = false;
    }

    @Override
    public final void onServiceConnected(final IBinder binder) {
        // The binder calls block, so they run on the worker handler rather than on the thread
        // delivering the connection.
        query.workerHandler.post(new Runnable() {
            @Override
            public final void run() {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    PurchaseInventory inventory = new PurchaseInventory();
                    // Levels 0 to 2 select in-app purchases and levels 0 or 3 select
                    // subscriptions, so level 0 gathers both into one inventory.
                    int response = 0;
                    // in-app purchase
                    if (level <= 2) {
                        response = BillingQuery.queryPurchases(inventory, "inapp",
                                service);
                        if (0 == response && enabled
                                && inventory.getSkus("inapp").size() > 0) {
                            BillingQuery.querySkuDetails("inapp", inventory, service);
                        }
                    }
                    // query subscription
                    if ((3 == level || level == 0) && BillingQuery.queryPurchases(inventory, "subs", service)
                            == 0) {
                        if (enabled && inventory.getSkus("subs").size() > 0) {
                            BillingQuery.querySkuDetails("subs", inventory, service);
                        }
                    }

                    // Purchases are saved whatever the responses were; a failed in-app response
                    // only stops its detail query, and a failed subscription response is dropped.
                    Logger.debug("LibIAP", "query succeeded:" + inventory.getAllPurchases().size());
                    // update locally owned products
                    OwnedProducts.saveOwnedProducts(inventory.getAllPurchases());
                    BillingQuery q = query;
                    if (q.pending.compareAndSet(true, false)) {
                        q.serviceConnector.unbind();
                        // If the worker and callback threads share a looper, the listener runs
                        // now; otherwise SuccessNotifier runs it on the callback thread.
                        if (q.callbackHandler.getLooper() == Looper.myLooper()) {
                            if (q.listener != null)
                                q.listener.onChanged();
                        } else
                            q.callbackHandler.post(new SuccessNotifier(q, inventory));
                    }
                } catch (Exception e) {
                    Logger.debug("LibIAP", "Exception:" + e.getMessage());
                    BillingQuery q = query;
                    // An exception ends the run through the same flag, posting an ErrorNotifier
                    // with -1002 and the exception message.
                    if (q.pending.compareAndSet(true, false)) {
                        q.serviceConnector.unbind();
                        if (q.callbackHandler.getLooper() == Looper.myLooper()) {
                            if (q.listener != null)
                                return;
                        } else
                            q.callbackHandler.post(new ErrorNotifier(q, -1002, e.getMessage()));
                    }
                }
            }
        });
    }

    @Override
    public final void onServiceDisconnected() {
        BillingQuery q = query;
        // A lost connection competes for the same flag, so it posts code 2 only if the query had
        // not already finished.
        if (q.pending.compareAndSet(true, false)) {
            q.serviceConnector.unbind();
            if (q.callbackHandler.getLooper() == Looper.myLooper()) {
                if (q.listener != null)
                    return;
            } else
                q.callbackHandler.post(new ErrorNotifier(q, 2,
                        "Billing Service Unavailable"));
        }
    }
}
