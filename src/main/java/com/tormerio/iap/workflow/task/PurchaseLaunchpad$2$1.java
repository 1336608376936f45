/*
 * Runs on the billing worker thread once the billing service has bound. It turns the binder into a
 * billing interface and asks it for a buy bundle for the launchpad's pending sku. It then either
 * launches the returned pending intent for a result or ends the purchase through the launchpad's
 * deliverResult. All purchase parameters are read from the owning launchpad through the connection
 * callback, so they must already be set when the bind completes. Every failure path, exceptions
 * included, funnels into deliverResult with its own code, while the success path leaves completion
 * to the activity result.
 */
package com.tormerio.iap.workflow.task;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.IapUtils;
import com.priledor.style.picscollage.Logger;

final class PurchaseLaunchpad$2$1 implements Runnable {

    /**
     * Callback that created this task; its launchpad supplies sku, item type, old skus and
     * payload, and receives every failure result.
     */
    final PurchaseLaunchpad$2 connection;
    final IBinder binder;

    PurchaseLaunchpad$2$1(PurchaseLaunchpad$2 connection, final IBinder binder) {
        this.connection = connection;
        this.binder = binder;
    }

    @Override
    public final void run() {
        // asInterface wraps the raw binder whether it is local or remote, which is why the calls
        // below can throw RemoteException.
        IInAppBillingService inAppBillingService = IInAppBillingService.Stub.asInterface(this.binder);
        try {
            Bundle bundle;
            Logger.debug("LibIAP", "Constructing buy intent for " + this.connection.launchpad.sku + ", item type: " + this.connection.launchpad.itemType);
            // Without old SKUs this is a plain purchase, otherwise the old SKUs are replaced
            if (this.connection.launchpad.oldSkus == null || this.connection.launchpad.oldSkus.isEmpty()) {
                bundle = inAppBillingService.getBuyIntent(3, AppContext.getContext().getPackageName(), this.connection.launchpad.sku, this.connection.launchpad.itemType, this.connection.launchpad.developerPayload);
                Logger.debug("LibIAP", "buyIntentBundle:" + bundle.toString());
            } else {
                bundle = inAppBillingService.getBuyIntentToReplaceSkus(5, AppContext.getContext().getPackageName(), this.connection.launchpad.oldSkus, this.connection.launchpad.sku, this.connection.launchpad.itemType, this.connection.launchpad.developerPayload);
                Logger.debug("LibIAP", "buyIntentBundle:" + bundle.toString());
            }
            // A nonzero code in the bundle aborts before any intent is read; deliverResult then
            // unbinds the service and finishes the activity.
            int responseCode = IapUtils.extractResponseCode(bundle);
            if (responseCode != 0) {
                Logger.debug("LibIAP", "Unable to buy item, Error response: " + IapUtils.getResponseDescription(responseCode));
                this.connection.launchpad.deliverResult(this.connection.launchpad.sku, responseCode, "Unable to buy item:" + IapUtils.getResponseDescription(responseCode));
                return;
            }
            PendingIntent pendingIntent = (PendingIntent) bundle.getParcelable("BUY_INTENT");
            if (pendingIntent != null) {
                Logger.debug("LibIAP", "Launching buy intent for " + this.connection.launchpad.sku);
                // Request code 10001 is the one onActivityResult accepts, so the purchase outcome
                // arrives there and not here.
                this.connection.launchpad.startIntentSenderForResult(pendingIntent.getIntentSender(), 10001, new Intent(), 0, 0, 0);
                return;
            }
            Logger.debug("LibIAP", "pendingIntent is null for sku " + this.connection.launchpad.sku);
            // A zero response code with no BUY_INTENT parcel still ends the purchase, as a failure
            // with -1004.
            this.connection.launchpad.deliverResult(this.connection.launchpad.sku, -1004, "pendingIntent is null.");
        } catch (IntentSender.SendIntentException e) {
            Logger.debug("LibIAP", "SendIntentException while launching purchase flow for sku " + this.connection.launchpad.sku);
            this.connection.launchpad.deliverResult(this.connection.launchpad.sku, -1004, "Failed to send intent.");
        } catch (RemoteException e) {
            Logger.debug("LibIAP", "RemoteException while launching purchase flow for sku " + this.connection.launchpad.sku);
            this.connection.launchpad.deliverResult(this.connection.launchpad.sku, -1001, "Remote exception while starting purchase flow");
        } catch (Exception e) {
            Logger.debug("LibIAP", "Exception while launching purchase flow for sku " + this.connection.launchpad.sku + " err:" + e.getMessage());
            this.connection.launchpad.deliverResult(this.connection.launchpad.sku, -1008, "Exception while starting purchase flow");
        }
    }
}
