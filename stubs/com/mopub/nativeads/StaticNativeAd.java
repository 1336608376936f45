// Stand-in for the MoPub SDK (com.mopub), which is not served here. There is no ad server: a
// request fails with NETWORK_NO_FILL on the main thread, or fills with a test ad when the system
// property "standin.ads.fill" is "true".
package com.mopub.nativeads;

import android.view.View;

public class StaticNativeAd extends BaseNativeAd {
    private String title = "Test Ad";
    private String text = "This is a test ad.";
    private String callToAction = "Learn More";
    private View preparedView;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }

    public String getPrivacyInformationIconImageUrl() {
        return null;
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return "https://www.mopub.com/optout";
    }

    private NativeAd.MoPubNativeEventListener nativeEventListener;

    public void setNativeEventListener(NativeAd.MoPubNativeEventListener listener) {
        nativeEventListener = listener;
    }

    public void prepare(View view) {
        preparedView = view;
    }

    public void clear(View view) {
        if (preparedView == view) {
            preparedView = null;
        }
    }
}
