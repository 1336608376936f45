// Stand-in for the MoPub SDK (com.mopub), which is not served here. There is no ad server: a
// request fails with NETWORK_NO_FILL on the main thread, or fills with a test ad when the system
// property "standin.ads.fill" is "true".
package com.mopub.common;

public class SdkConfiguration {
    private final String adUnitId;

    SdkConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public static class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId);
        }
    }
}
