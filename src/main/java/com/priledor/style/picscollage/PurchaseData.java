package com.priledor.style.picscollage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its item type, the signed purchase JSON and the
 * signature.
 */
public final class PurchaseData {
    public final String itemType;
    public final String json;
    public final String signature;
    String orderId;
    String sku;
    long purchaseTime;
    int purchaseState;
    String developerPayload;
    String token;

    public PurchaseData(String itemType, String json, String signature) {
        this.itemType = itemType;
        this.json = json;
        this.signature = signature;
        try {
            JSONObject o = new JSONObject(json);
            orderId = o.optString("orderId");
            sku = o.optString("productId");
            purchaseTime = o.optLong("purchaseTime");
            purchaseState = o.optInt("purchaseState");
            developerPayload = o.optString("developerPayload");
            token = o.optString("token", o.optString("purchaseToken"));
        } catch (JSONException e) {
            Logger.debug("LibIAP", "bad purchase data: " + e.getMessage());
        }
    }
}
