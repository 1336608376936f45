package com.priledor.style.picscollage;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The ad gates in front of a download from the effect stores. An item that asks for a reward video
 * is unlocked by watching one; an item that asks for an interstitial downloads after one. Each gate
 * is switched by the remote config (Application/DownloadGate). When no ad comes, the user is not
 * held up: the gate opens as if the ad had run. Ads that arrive once the app has left the
 * foreground are dropped instead of shown.
 */
public final class ConfigFlags {

    private ConfigFlags() {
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
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    private static void unlock(View.OnClickListener listener) {
        if (listener != null) {
            listener.onClick(null);
        }
    }
}
