package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The effect stores' switches: the badges and lock marks on their items, and the ad gates in
 * front of a download. An item that asks for a reward video
 * is unlocked by watching one; an item that asks for an interstitial downloads after one. Each gate
 * is switched by the remote config (Application/DownloadGate). When no ad comes, the user is not
 * held up: the gate opens as if the ad had run. Ads that arrive once the app has left the
 * foreground are dropped instead of shown.
 */
public final class ConfigFlags {

    private ConfigFlags() {
    }

    /**
     * The badges and lock marks on the effect stores' items: each shows on the items the content
     * config marks only while its switch (Application/Badges/NAME) is on, as it is unless the
     * remote config turns it off.
     */
    private static boolean badge(String name) {
        return ConfigManager.getBoolean(true, "Application", "Badges", name);
    }

    /** The "new" badge. */
    public static boolean isPrimaryBadgeEnabled() {
        return badge("New");
    }

    /** The "hot" badge. */
    public static boolean isSecondaryBadgeEnabled() {
        return badge("Hot");
    }

    public static boolean isNewBadgeEnabled() {
        return badge("New");
    }

    public static boolean isHotBadgeEnabled() {
        return badge("Hot");
    }

    /** The lock on items unlocked by an update of the app. */
    public static boolean isFirstFlagEnabled() {
        return badge("NewVersionLock");
    }

    /** The lock on items unlocked by rating the app. */
    public static boolean isSecondFlagEnabled() {
        return badge("RateLock");
    }

    /** The lock on items that need unlocking. */
    public static boolean isUnlockEnabled() {
        return badge("Unlock");
    }

    /** The badge on filters that come with the app. */
    public static boolean isAssetFilterEnabled() {
        return badge("AssetFilter");
    }

    /** The badge on downloaded filters. */
    public static boolean isPackageFilterEnabled() {
        return badge("PackageFilter");
    }

    public static boolean isFilterStoreEnabled() {
        return badge("AssetFilter");
    }

    public static boolean isCameraFilterStoreEnabled() {
        return badge("PackageFilter");
    }

    public static boolean isRewardGateEnabled() {
        return ConfigManager.getBoolean(true, "Application", "DownloadGate", "RewardVideo");
    }

    public static boolean isInterstitialGateEnabled() {
        return ConfigManager.getBoolean(true, "Application", "DownloadGate", "Interstitial");
    }

    /**
     * Plays a reward video for an item of the given type; onUnlocked hears the click once the
     * reward is earned (or no video could be had).
     */
    public static void showGate(final Activity activity, final String type, final View.OnClickListener onUnlocked) {
        AdEventLogger.logChance("reward_video");
        final NativeAdLoader loader = RewardAdManager.createLoader("RewardVideo");
        loader.startLoad(new NativeAdLoader.Listener() {
            @Override
            public void onLoaded(List<RewardAdBase> ads) {
                if (ads.isEmpty() || shouldSkipAd(activity)) {
                    unlock(onUnlocked);
                    return;
                }
                RewardAdBase ad = ads.get(0);
                ad.mRewardListener = new RewardAdBase.RewardListener() {
                    @Override
                    public void onReward(int coins) {
                        Analytics.logEvent("download_gate_reward", "type", type);
                        unlock(onUnlocked);
                    }

                    @Override
                    public void onError(AdError2 error) {
                        unlock(onUnlocked);
                    }

                    @Override
                    public void onClick() {
                    }

                    @Override
                    public void onShown() {
                        AdEventLogger.logShow("reward_video");
                    }

                    @Override
                    public void onClose() {
                    }
                };
                ad.doShow();
            }

            @Override
            public void onError(AdError2 error) {
                unlock(onUnlocked);
            }
        });
    }

    /**
     * Shows the download interstitial; afterAd hears the click whether or not one showed.
     */
    public static void showGate(Activity activity, final View.OnClickListener afterAd) {
        AdEventLogger.logChance("interstitial_download");
        AdAlertManager.showInterstitial("interstitial_download", null, null,
                (AdAlertManager.AdHelperListener) shown -> unlock(afterAd));
    }

    /**
     * True when the app is no longer in the foreground, so an ad that just loaded is not shown.
     */
    public static boolean shouldSkipAd(Context context) {
        return !AppForegroundTracker.isAppInForeground(context);
    }

    private static void unlock(View.OnClickListener listener) {
        if (listener != null) {
            listener.onClick(null);
        }
    }
}
