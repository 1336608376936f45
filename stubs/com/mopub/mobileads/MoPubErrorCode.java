// Stand-in for the MoPub SDK (com.mopub), which is not served here. There is no ad server: a
// request fails with NETWORK_NO_FILL on the main thread, or fills with a test ad when the system
// property "standin.ads.fill" is "true".
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL("No ads found."),
    NETWORK_NO_FILL("Third-party network failed to provide an ad."),
    NETWORK_TIMEOUT("Third-party network failed to respond in a timely manner."),
    INTERNAL_ERROR("Unable to serve ad due to invalid internal state.");

    private final String message;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
