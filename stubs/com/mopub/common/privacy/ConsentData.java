// Stand-in for the MoPub SDK (com.mopub), which is not served here. There is no ad server: a
// request fails with NETWORK_NO_FILL on the main thread, or fills with a test ad when the system
// property "standin.ads.fill" is "true".
package com.mopub.common.privacy;

public interface ConsentData {
    String getCurrentVendorListVersion();

    boolean isForceGdprApplies();

    String getCurrentPrivacyPolicyLink();

    String getCurrentVendorListLink();
}
