/*
 * Verifies one purchase and reports the outcome through its PurchaseProcessor. Verification mode 0
 * checks the receipt signature on the device against the stored key; any other mode posts the
 * receipt and account details as JSON to the configured server and reads meta.code from the reply.
 * Each path ends in one notifyError or notifySuccess call, except server meta codes other than
 * 200, 400 and 500. An in-app product is consumed after a success, and also after a server 400
 * rejection.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseVerifyTask implements Runnable {
    final PurchaseProcessor processor;
    final PurchaseInfo purchaseInfo;

    public PurchaseVerifyTask(PurchaseProcessor processor, PurchaseInfo purchaseInfo) {
        this.processor = processor;
        this.purchaseInfo = purchaseInfo;
    }

    @Override
    public final void run() {
        // Mode 0 is on-device checking; every other mode takes the server branch.
        if (purchaseInfo.getVerificationMode() == 0) {
            Logger.debug("LibIAP", "verifyOnDevice:" + purchaseInfo);
            // verify
            PurchaseProcessor p = processor;
            PurchaseInfo info = purchaseInfo;
            String pks = OwnedProducts.getDeviceSignatureKey();
            Logger.debug("LibIAP", "signaturePublicKey:" + pks);
            // Without a stored key nothing can be checked, so the purchase fails with 400 before
            // any signature work.
            if (TextUtils.isEmpty(pks)) {
                p.notifyError(info, 400, "signaturePublicKey is null");
                return;
            }
            String receiptData = info.getReceiptData();
            String receiptSignature = info.getReceiptSignature();

            //1.从google play 拿到的收据
            //2.真的来自google play

            boolean verified = SignatureVerifier.verify(pks, receiptData, receiptSignature);
            // A bad signature fails with 400 and the product is not consumed.
            if (!verified) {
                Logger.debug("LibIAP", "Purchase signature verification FAILED for sku " +
                        info.getSku());
                p.notifyError(info, 400,
                        "Signature verification failed for sku " + info.getSku());
                return;
            }
            Logger.debug("LibIAP", "Purchase signature verification Succeed for sku " +
                    info.getSku());
            // On-device success has no server data, so the listener gets an empty JSONObject.
            p.notifySuccess(info, new JSONObject());

            // The result is reported before consuming starts.
            if (OwnedProducts.isInAppProduct(info.getSku())) {
                IapLog.logDebug("充值成功，直接 consume");
                PurchaseProcessor.consumePurchase(info);
            }
        } else {
            Logger.debug("LibIAP", "verifyOnServer:" + purchaseInfo);
            PurchaseProcessor processor = this.processor;
            PurchaseInfo purchaseInfo = this.purchaseInfo;

            // The receipt goes as a nested object holding the raw purchase data, its signature and
            // the SKU.
            Map<String, String> receiptMap = new HashMap<>();
            receiptMap.put("receipt_data", purchaseInfo.getReceiptData());
            receiptMap.put("product_id", purchaseInfo.getSku());
            receiptMap.put("receipt_signature", purchaseInfo.getReceiptSignature());
            JSONObject receipt = new JSONObject(receiptMap);
            JSONObject postData = new JSONObject();

            // A JSONException here is only logged, and the request is still sent with the fields
            // put before it.
            try {
                postData.put("app_id", OwnedProducts.getServerAppId());
                // device_id is always sent as an empty string.
                String deviceInfo = "";
                postData.put("device_id", deviceInfo);
                postData.put("google_account", purchaseInfo.getPayload());
                postData.put("google_event_id", purchaseInfo.getPurchaseTime());
                postData.put("platform", "Android");
                postData.put("source", "google");
                postData.put("receipt", receipt);
                postData.put("bundle_id", AppContext.getContext().getPackageName());
                // mid, type and user_info are optional and left out when empty or null.
                if (!TextUtils.isEmpty(purchaseInfo.getMid()))
                    postData.put("mid", purchaseInfo.getMid());
                if (purchaseInfo.getPurchaseType() != null)
                    postData.put("type", purchaseInfo.getPurchaseType().toString());
                if (purchaseInfo.getUserInfo() != null)
                    postData.put("user_info", purchaseInfo.getUserInfo());
            } catch (JSONException e) {
                Logger.debug("LibIAP", "err:" + e.getMessage());
            }
            String serverUrl = OwnedProducts.getServerUrl();
            Logger.debug("LibIAP", "verifyProductSync URL:" + serverUrl + " postData:" + postData.toString());
            // Without a server URL the purchase fails with 1000 and no request is made.
            if (TextUtils.isEmpty(serverUrl)) {
                processor.notifyError(purchaseInfo, 1000, "url is null");
                return;
            }
            try {
                HttpRequest urlConnection = new HttpRequest(serverUrl, HttpRequest.Method.POST, postData);
                Logger.debug("LibIAP", "verifyProductSync urlConnection start " + purchaseInfo.getSku() + " "
                        + Thread.currentThread().getName());
                // The request runs here, on the thread that runs this task.
                urlConnection.execute();
                Logger.debug("LibIAP", "urlConnection.:" + urlConnection.responseCode + " msg:"
                        + urlConnection.responseMessage);
                if (urlConnection.isSucceeded()) {
                    //加载成功
                    JSONObject jsonReturn = urlConnection.getJsonResponse();
                    // A succeeded request with no JSON body fails with 201.
                    if (jsonReturn == null) {
                        processor.notifyError(purchaseInfo, 201,
                                "Server Response Json is null");
                        return;
                    }
                    Logger.debug("LibIAP", "onConnectionSucceeded jsonReturn:" + jsonReturn.toString());
                    Integer code = 0;
                    try {
                        // A missing meta object or a non-integer code fails with 201.
                        code = jsonReturn.getJSONObject("meta").getInt("code");
                    } catch (JSONException e) {
                        processor.notifyError(purchaseInfo, 201,
                                "Server Response Json exception:" + e.getMessage());
                        return;
                    }
                    Logger.debug("LibIAP", "jsonReturn meta code:" + code);
                    // Example: meta {code: 200, success_type: "needretry"} matches NeedRetry
                    // ignoring case, so the purchase fails with 201 and is not consumed; without
                    // success_type the data object goes to notifySuccess.
                    if (code == 200) {
                        JSONObject tempJson = null;
                        String responseString = "";
                        try {
                            // A 200 reply without a data object fails with 201 instead of
                            // succeeding.
                            tempJson = jsonReturn.getJSONObject("data");
                            if (jsonReturn.getJSONObject("meta").has("success_type"))
                                responseString = jsonReturn.getJSONObject("meta")
                                        .getString("success_type");
                        } catch (JSONException e) {
                            processor.notifyError(purchaseInfo, 201,
                                    "Server Response Json exception:" + e.getMessage());
                            return;
                        }
                        Logger.debug("LibIAP", "responseString:" + responseString);
                        if (responseString.equalsIgnoreCase("NeedRetry")) {
                            processor.notifyError(purchaseInfo, 201,
                                    "Server Response need retry");
                            return;
                        }
                        processor.notifySuccess(purchaseInfo, tempJson);
                        if (OwnedProducts.isInAppProduct(purchaseInfo.getSku())) {
                            IapLog.logDebug("充值成功，直接 consume");
                            PurchaseProcessor.consumePurchase(purchaseInfo);
                        }
                    } else if (code == 400) {
                        // A missing error_type leaves this empty, which falls to the last branch
                        // like any unknown type.
                        String errorString = "";
                        try {
                            if (jsonReturn.getJSONObject("meta").has("error_type"))
                                errorString = jsonReturn.getJSONObject("meta").getString("error_type");
                        } catch (JSONException e) {
                            processor.notifyError(purchaseInfo, 201,
                                    "Server Response Json exception:" + e.getMessage());
                            return;
                        }
                        // All three outcomes report 400 and differ only in message; any other or
                        // absent error_type reads as an old receipt.
                        if (errorString.equalsIgnoreCase("ParamterError")) {
                            processor.notifyError(purchaseInfo,
                                    400,
                                    "Server Response Parameter Error");
                        } else if (errorString.equalsIgnoreCase("ReceiptInvalid")) {
                            processor.notifyError(purchaseInfo,
                                    400,
                                    "Server Response Receipt Invalid");
                        } else {
                            processor.notifyError(purchaseInfo,
                                    400,
                                    "Server Response Old Receipt");
                        }
                        IapLog.logDebug("发票非法");
                        // After a 400 rejection an in-app product is still consumed.
                        if (OwnedProducts.isInAppProduct(purchaseInfo.getSku())) {
                            Logger.debug("LibIAP", "直接 consume");
                            PurchaseProcessor.consumePurchase(purchaseInfo);
                        }
                    } else if (code == 500) {
                        processor.notifyError(purchaseInfo,
                                201,
                                "Server Response error");
                    }
                } else if (!urlConnection.isSucceeded()) {//加载失败
                    Logger.debug("LibIAP", "verifyProductSync onConnectionFailed");
                    processor.notifyError(purchaseInfo, 1000,
                            "connection error");
                }
            } catch (Exception e) {
                // Any exception from building or running the request fails with 1000 and its
                // message; if a result was already reported, pending is clear and this call
                // delivers nothing.
                Logger.debug("LibIAP", "connection Exception:" + e.getMessage());
                processor.notifyError(purchaseInfo, 1000,
                        "connection Exception:" + e.getMessage());
            }
        }
    }
}
