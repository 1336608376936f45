package com.priledor.style.picscollage;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A purchase with the account and event the Play store logged for it. Purchases are verified on
 * the device unless a verification server is configured.
 */
public final class PurchaseInfo {
    private final PurchaseData data;
    private final String account;
    private final long eventId;
    private String mid;
    private JSONObject userInfo;

    public PurchaseInfo(String itemType, String purchaseData, String signature, String account, long eventId) {
        this(new PurchaseData(itemType, purchaseData, signature), account, eventId);
    }

    public PurchaseInfo(PurchaseData data, String account, long eventId) {
        this.data = data;
        this.account = account;
        this.eventId = eventId;
    }

    public final String getSku() {
        return data.sku;
    }

    public final String getToken() {
        return data.token;
    }

    public final String getPurchaseType() {
        return data.itemType;
    }

    /**
     * 0 verifies on the device with the signature key, 1 on the verification server.
     */
    public final int getVerificationMode() {
        return TextUtils.isEmpty(OwnedProducts.getServerUrl()) ? 0 : 1;
    }

    public final String getReceiptData() {
        return data.json;
    }

    public final String getReceiptSignature() {
        return data.signature;
    }

    /**
     * The Google account the purchase was made with.
     */
    public final String getPayload() {
        return account;
    }

    /**
     * The Play store's event id of the purchase.
     */
    public final long getPurchaseTime() {
        return eventId;
    }

    public final String getMid() {
        return mid;
    }

    public final JSONObject getUserInfo() {
        return userInfo;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + data.itemType + "):" + data.json;
    }
}
