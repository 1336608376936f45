// Stand-in for the MoPub SDK (com.mopub), which is not served here. There is no ad server: a
// request fails with NETWORK_NO_FILL on the main thread, or fills with a test ad when the system
// property "standin.ads.fill" is "true".
package com.mopub.nativeads;

import java.util.EnumSet;

public class RequestParameters {
    public enum NativeAdAsset {
        TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT, STAR_RATING
    }

    private final EnumSet<NativeAdAsset> desiredAssets;
    private final String keywords;

    RequestParameters(Builder builder) {
        desiredAssets = builder.desiredAssets;
        keywords = builder.keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    public static final class Builder {
        EnumSet<NativeAdAsset> desiredAssets;
        String keywords;

        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            desiredAssets = assets;
            return this;
        }

        public Builder keywords(String keywords) {
            this.keywords = keywords;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
