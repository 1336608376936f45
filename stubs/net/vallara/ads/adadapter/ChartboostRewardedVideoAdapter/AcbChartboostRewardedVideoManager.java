// Stand-in for the ad SDK's AcbChartboostRewardedVideoManager adapter: the Chartboost network is not part of this app, so its
// adapter is absent; the ad SDK's adapter manager still names it when it starts and updates
// consent.
package net.vallara.ads.adadapter.ChartboostRewardedVideoAdapter;

public final class AcbChartboostRewardedVideoManager {
    private static final AcbChartboostRewardedVideoManager INSTANCE = new AcbChartboostRewardedVideoManager();

    public static AcbChartboostRewardedVideoManager getInstance() {
        return INSTANCE;
    }

    public void updateGdprConsentGranted(boolean granted) {
    }
}
