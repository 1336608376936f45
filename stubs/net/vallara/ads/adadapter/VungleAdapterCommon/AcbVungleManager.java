// Stand-in for the ad SDK's AcbVungleManager adapter: the Vungle network is not part of this app, so its
// adapter is absent; the ad SDK's adapter manager still names it when it starts and updates
// consent.
package net.vallara.ads.adadapter.VungleAdapterCommon;

public final class AcbVungleManager {
    private static final AcbVungleManager INSTANCE = new AcbVungleManager();

    public static AcbVungleManager getInstance() {
        return INSTANCE;
    }

    public void updateGdprConsentGranted(boolean granted) {
    }
}
