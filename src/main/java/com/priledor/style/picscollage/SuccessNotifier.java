/*
 * Runnable posted to the callback handler after a successful purchase query; it calls the query's
 * change listener if one is set and leaves the inventory unread.
 */
package com.priledor.style.picscollage;

final class SuccessNotifier implements Runnable {
    final BillingQuery query;
    final PurchaseInventory inventory;

    SuccessNotifier(BillingQuery query, PurchaseInventory inventory) {

        this.query = query;
        this.inventory = inventory;
    }

    @Override
    public final void run() {
        BillingQuery q = query;
        if (q.listener != null)
            q.listener.onChanged();
    }
}
