// Stand-in for the ad SDK's AcbUnityManager adapter: the Unity network is not part of this app, so its
// adapter is absent; the ad SDK's adapter manager still names it when it starts and updates
// consent.
package net.vallara.ads.adadapter.UnityAdapterCommon;

public final class AcbUnityManager {
    private static final AcbUnityManager INSTANCE = new AcbUnityManager();

    public static AcbUnityManager getInstance() {
        return INSTANCE;
    }

    public void updateGdprConsentGranted(boolean granted) {
    }
}
