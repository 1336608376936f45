// Stand-in for the Facebook bidding kit (com.facebook.bidding), which is not served here.
package com.facebook.bidding;

public enum FBAdBidFormat {
    BANNER_HEIGHT_50, BANNER_HEIGHT_90, BANNER_HEIGHT_250, INTERSTITIAL, NATIVE, NATIVE_BANNER, REWARDED_VIDEO
}
