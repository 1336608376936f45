// Stand-in: the billing service as it answers here, with no Play store. Nothing is owned until a
// test's own call to addPurchase records one; nothing can be bought (BILLING_UNAVAILABLE, 3).
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BillingUnavailable extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    private final ArrayList<String> skus = new ArrayList<>();
    private final ArrayList<String> types = new ArrayList<>();
    private final ArrayList<String> data = new ArrayList<>();
    private final ArrayList<String> signatures = new ArrayList<>();

    /**
     * Records an owned purchase; only tests call this.
     */
    public synchronized void addPurchase(String type, String sku, String purchaseJson, String signature) {
        types.add(type);
        skus.add(sku);
        data.add(purchaseJson);
        signatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        return result;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
            String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> ownedSkus = new ArrayList<>();
        ArrayList<String> ownedData = new ArrayList<>();
        ArrayList<String> ownedSignatures = new ArrayList<>();
        for (int i = 0; i < skus.size(); i++) {
            if (types.get(i).equals(type)) {
                ownedSkus.add(skus.get(i));
                ownedData.add(data.get(i));
                ownedSignatures.add(signatures.get(i));
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ownedSkus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", ownedData);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ownedSignatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).contains(purchaseToken)) {
                skus.remove(i);
                types.remove(i);
                data.remove(i);
                signatures.remove(i);
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }
}
