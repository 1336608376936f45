package com.priledor.style.picscollage;

/**
 * Receives the outcome of consuming a purchase: code 0 is consumed, any other code failed.
 */
public final class ConsumeHandler {
    public final void handle(PurchaseInfo purchaseInfo, int code, String message, String token, String itemType,
            Exception error) {
        if (code == 0) {
            Logger.debug("LibIAP", "consumed:" + purchaseInfo.getSku());
        } else {
            Logger.debug("LibIAP", "consume failed(" + code + "):" + message + (error != null ? " " + error.getMessage() : ""));
        }
    }
}
