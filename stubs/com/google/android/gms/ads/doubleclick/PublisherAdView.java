// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
// here. A request has no ad server to reach: it fails with ERROR_CODE_NETWORK_ERROR on the main
// thread, or fills with a test ad when the system property "standin.ads.fill" is "true".
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class PublisherAdView extends BaseAdView {
    private AdSize[] adSizes;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... sizes) {
        adSizes = sizes;
    }

    public AdSize[] getAdSizes() {
        return adSizes;
    }

    public void loadAd(PublisherAdRequest request) {
        load();
    }
}
