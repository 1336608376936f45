// Stand-in for the Facebook bidding kit (com.facebook.bidding), which is not served here.
package com.facebook.bidding;

public class FBAdBidResponse {
    private final boolean success;
    private final String placementId;
    private final double price;
    private final String payload;
    private final String errorMessage;

    FBAdBidResponse(boolean success, String placementId, double price, String payload, String errorMessage) {
        this.success = success;
        this.placementId = placementId;
        this.price = price;
        this.payload = payload;
        this.errorMessage = errorMessage;
    }

    public Boolean isSuccess() {
        return success;
    }

    public String getPlacementId() {
        return placementId;
    }

    public double getPrice() {
        return price;
    }

    public String getPayload() {
        return payload;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void notifyWin() {
    }

    public void notifyLoss() {
    }
}
