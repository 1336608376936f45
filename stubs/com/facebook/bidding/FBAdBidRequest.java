// Stand-in for the Facebook bidding kit (com.facebook.bidding), which is not served here.
// There is no bidding server here: the bid is answered on a background thread with a failed
// response, unless the system property "standin.ads.fill" is "true", which gives a test bid.
package com.facebook.bidding;

import android.content.Context;

public class FBAdBidRequest {
    public interface BidResponseCallback {
        void handleBidResponse(FBAdBidResponse response);
    }

    private final String placementId;
    private final FBAdBidFormat format;

    public FBAdBidRequest(Context context, String appId, String placementId, FBAdBidFormat format) {
        this.placementId = placementId;
        this.format = format;
    }

    public void getFBBid(final BidResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Boolean.getBoolean("standin.ads.fill")) {
                    callback.handleBidResponse(new FBAdBidResponse(true, placementId, 1.0, "test:" + format, null));
                } else {
                    callback.handleBidResponse(new FBAdBidResponse(false, placementId, 0, null, "Network Error"));
                }
            }
        }).start();
    }
}
