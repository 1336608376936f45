// Stand-in for the MoPub SDK (com.mopub), which is not served here. There is no ad server: a
// request fails with NETWORK_NO_FILL on the main thread, or fills with a test ad when the system
// property "standin.ads.fill" is "true".
package com.mopub.common.privacy;

public class PersonalInfoManager {
    private boolean consented;

    public void grantConsent() {
        consented = true;
    }

    public void revokeConsent() {
        consented = false;
    }

    public boolean canCollectPersonalInformation() {
        return consented;
    }

    public Boolean gdprApplies() {
        return Boolean.TRUE;
    }

    public ConsentData getConsentData() {
        return new ConsentData() {
            public String getCurrentVendorListVersion() {
                return "";
            }

            public boolean isForceGdprApplies() {
                return false;
            }

            public String getCurrentPrivacyPolicyLink() {
                return "https://www.mopub.com/legal/privacy/";
            }

            public String getCurrentVendorListLink() {
                return "https://www.mopub.com/legal/partners/";
            }
        };
    }
}
