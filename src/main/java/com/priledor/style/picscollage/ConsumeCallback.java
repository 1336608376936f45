package com.priledor.style.picscollage;

import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

/**
 * Consumes one purchase once the billing service is bound, on the billing worker thread, and
 * reports the outcome to the handler.
 */
public final class ConsumeCallback implements ServiceConnector.BinderCallback {
    final ConsumeHandler handler;
    final PurchaseInfo purchaseInfo;
    final ServiceConnector connector;

    public ConsumeCallback(ConsumeHandler handler, PurchaseInfo purchaseInfo, ServiceConnector connector) {
        this.handler = handler;
        this.purchaseInfo = purchaseInfo;
        this.connector = connector;
    }

    @Override
    public final void onServiceConnected(final IBinder binder) {
        new android.os.Handler(IapUtils.workerThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                String token = purchaseInfo.getToken();
                try {
                    if (TextUtils.isEmpty(token)) {
                        handler.handle(purchaseInfo, -1007, "PurchaseInfo is missing token for sku: "
                                + purchaseInfo.getSku(), token, purchaseInfo.getPurchaseType(), null);
                        return;
                    }
                    int response = service.consumePurchase(3, AppContext.getContext().getPackageName(), token);
                    handler.handle(purchaseInfo, response, IapUtils.getResponseDescription(response), token,
                            purchaseInfo.getPurchaseType(), null);
                } catch (RemoteException e) {
                    handler.handle(purchaseInfo, -1001, "Remote exception while consuming", token,
                            purchaseInfo.getPurchaseType(), e);
                } finally {
                    connector.unbind();
                }
            }
        });
    }

    @Override
    public final void onServiceDisconnected() {
        handler.handle(purchaseInfo, 2, "Billing Service Unavailable", purchaseInfo.getToken(),
                purchaseInfo.getPurchaseType(), null);
    }
}
