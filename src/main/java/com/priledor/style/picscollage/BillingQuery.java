/*
 * Reads a user's owned purchases and product details from the Play billing service into a
 * PurchaseInventory. queryPurchases pages through getPurchases with a continuation token, checks
 * each receipt on the device or admits it unchecked depending on its verification mode, and
 * querySkuDetails then asks for details of the SKUs that inventory already holds, twenty at a
 * time. An instance carries the shared state of one query run: the worker handler for the blocking
 * service calls, the callback handler and listener for the result, the service connector, and the
 * pending flag that lets a single completion path finish the run.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public final class BillingQuery {
    /**
     * Told of a finished query, either directly or through SuccessNotifier on the callback
     * handler's looper.
     */
    public IapManager.ChangeListener listener;
    public Handler callbackHandler;
    /**
     * Each completion path in BillingServiceListener clears this with compareAndSet, so for each
     * time it is set to true only one of success, failure or disconnect unbinds and notifies.
     */
    public AtomicBoolean pending = new AtomicBoolean(false);
    public ServiceConnector serviceConnector;
    /**
     * Built on the looper passed to the constructor; BillingServiceListener posts the blocking
     * service calls to it.
     */
    Handler workerHandler;

    public BillingQuery(Looper workerThread) {
        workerHandler = new Handler(workerThread);
        serviceConnector = new ServiceConnector();
    }

    // itemType: "inapp" or "subs"
    static int queryPurchases(PurchaseInventory inv, String itemType, IInAppBillingService service) {
        // Returns 0 when every page was read, the service's own nonzero response code as is, or
        // -1002 when the bundle lacks the three lists or the remote call throws; purchases added
        // from earlier pages stay in inv even when a later page fails.
        String continueToken = null;
        // A null token asks for the first page, each page's INAPP_CONTINUATION_TOKEN asks for the
        // next, and an empty or absent token ends the loop.
        do {
            Bundle ownedItems;
            try {
                ownedItems = service.getPurchases(3, AppContext.getContext().getPackageName(), itemType,
                        continueToken);
                int response = IapUtils.extractResponseCode(ownedItems);
                if (response != 0) {
                    return response;
                }
                if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
                        || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                        || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                    Logger.debug("LibIAP", "Bundle returned from getPurchases() doesn't contain " +
                            "required fields.");
                    return -1002;
                }
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList(
                        "INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(
                        "INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList(
                        "INAPP_DATA_SIGNATURE_LIST");
                // containsKey does not guarantee a non-null list of strings, so each list is
                // checked again after reading.
                if (purchaseDataList == null || ownedSkus == null || signatureList == null) {
                    Logger.debug("LibIAP", "err: ownedSkus:" + ownedSkus + " purchaseDataList:" +
                            purchaseDataList + " signatureList:" + signatureList);
                    return -1002;
                }
                if (purchaseDataList.size() > 0) {
                    Logger.debug("LibIAP", "================= >>>>>>>> Querying owned items, " + itemType);
                    // The three lists are read at the same index, so entry i of the data list is
                    // paired with entry i of the signature and SKU lists.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        // Mode 0 checks the signature here before adding, mode 1 adds the purchase
                        // without a check, and any other mode is skipped without adding it.
                        PurchaseInfo purchaseInfo = new PurchaseInfo(itemType, purchaseData,
                                signature, "", 0L);
                        // verify signature
                        if (purchaseInfo.getVerificationMode() == 0) {
                            Logger.debug("LibIAP", "verificationMode: VERIFICATION_ON_DEVICE " +
                                    "(" + purchaseInfo.getVerificationMode() + ")");
                            // A receipt is added only if its data verifies against this key with
                            // its own signature; a failed check logs the key and drops just that
                            // purchase.
                            String signaturePublicKey = OwnedProducts.getDeviceSignatureKey();
                            boolean verified = SignatureVerifier.verify(signaturePublicKey,
                                    purchaseData, signature);
                            if (verified) {
                                Logger.debug("LibIAP", "Sku is owned: " +
                                        ownedSkus.get(i));
                                // An empty token is only logged; the purchase is still added.
                                if (TextUtils.isEmpty(purchaseInfo.getToken())) {
                                    Logger.debug("LibIAP", "BUG: empty/null token!");
                                    Logger.debug("LibIAP", "Purchase data: " + purchaseData);
                                }

                                // Record ownership and token
                                inv.addPurchase(purchaseInfo);
                                Logger.debug("LibIAP", "------------ >>" + (i + 1) + " " + purchaseInfo);
                            } else {
                                Logger.debug("LibIAP", "Purchase signature verification **FAILED**. " +
                                        "Not adding item. key:" + signaturePublicKey);
                            }
                        } else if (purchaseInfo.getVerificationMode() == 1) {
                            Logger.debug("LibIAP", "verificationMode: VERIFICATION_ON_SERVER " +
                                    "(" + purchaseInfo.getVerificationMode() + ")");
                            inv.addPurchase(purchaseInfo);
                            Logger.debug("LibIAP", "------------ >>" + (i + 1) + " " + purchaseInfo);
                        }
                    }
                }
                continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            } catch (RemoteException e) {
                e.printStackTrace();
                return -1002;
            }
        } while (!TextUtils.isEmpty(continueToken));
        return 0;
    }

    // itemType: "inapp" or "subs"
    static int querySkuDetails(String itemType, PurchaseInventory inv, IInAppBillingService service) {
        // Fetches details for every SKU of itemType already in inv, so it must run after
        // queryPurchases has filled the inventory. Returns 0 also when there are no SKUs;
        // otherwise it stops at the first failing batch and returns the service's code or -1002,
        // keeping details from earlier batches.
        Logger.debug("LibIAP", "Querying SKU details.------------>itemType:" + itemType);
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.addAll(inv.getSkus(itemType));
        if (skuList.size() == 0) {
            Logger.debug("LibIAP", "queryPrices: nothing to do because there are no SKUs.");
            return 0;
        }

        // split the SKUs into batches of at most 20
        ArrayList<ArrayList<String>> skuLists = new ArrayList<>();
        // Example: 45 SKUs give loop 2 and mod 5, so the batches cover indexes 0-19, 20-39 and
        // 40-44; 40 SKUs give two full batches and no remainder batch.
        int loop = skuList.size() / 20;
        int mod = skuList.size() % 20;
        for (int i = 0; i < loop; ++i) {
            ArrayList<String> temp = new ArrayList<>();
            int start = i * 20;
            for (String item : skuList.subList(start, start + 20)) {
                temp.add(item);
            }
            skuLists.add(temp);
        }
        if (mod != 0) {
            ArrayList<String> temp = new ArrayList<>();
            int start = loop * 20;
            for (String item : skuList.subList(start, start + mod)) {
                temp.add(item);
            }
            skuLists.add(temp);
        }
        for (ArrayList<String> skuItem : skuLists) {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuItem);
            try {
                Bundle skuDetailsBundle = service.getSkuDetails(3,
                        AppContext.getContext().getPackageName(), itemType, querySkus);
                // A bundle without DETAILS_LIST is a failure either way: a nonzero response code
                // is returned as is, and a zero code becomes -1002.
                if (!skuDetailsBundle.containsKey("DETAILS_LIST")) {
                    int response = IapUtils.extractResponseCode(skuDetailsBundle);
                    if (response != 0) {
                        Logger.debug("LibIAP", "getSkuDetails() failed: " +
                                IapUtils.getResponseDescription(response));
                        return response;
                    }
                    Logger.debug("LibIAP", "getSkuDetails() returned a bundle with neither an error nor a " +
                            "detail list.");
                    return -1002;
                }
                ArrayList<String> responseList = skuDetailsBundle.getStringArrayList(
                        "DETAILS_LIST");
                if (responseList != null) {
                    for (String thisResponse : responseList) {
                        SkuDetails d = null;
                        try {
                            d = new SkuDetails(itemType, thisResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logger.debug("LibIAP", "Got sku details: " + d);
                        // Details are keyed by SKU, so a SKU returned twice keeps the later entry.
                        inv.skuDetailsMap.put(d.sku, d);
                    }
                } else {
                    return -1002;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                return -1002;
            }
        }
        return 0;
    }
}
