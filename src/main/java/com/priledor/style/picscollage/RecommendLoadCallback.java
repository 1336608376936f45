/*
 * Handles the result of loading a reward video for one recommendation dialog and decides when the
 * item gets downloaded, working through RecommendManager's shared fields rewardReady, noReward,
 * rewardLoader and handler. A loaded ad is shown, or released when ConfigFlags says to skip ads,
 * and its listener starts the download through onRewardFinished on reward, click or error. When no
 * ad can be shown, the download starts at once and an interstitial is scheduled. noReward marks
 * that the download has already been started, so onClose resets the dialog only when the user
 * closed the ad without earning it.
 */
package com.priledor.style.picscollage;

import java.util.List;

final class RecommendLoadCallback implements NativeAdLoader.Listener {
  final DailyRecommendDialog dialog;
  final RecommendManager.RecommendListener listener;
  final RecommendManager manager;

  RecommendLoadCallback( RecommendManager manager, DailyRecommendDialog dialog, RecommendManager.RecommendListener listener) {
    this.manager = manager;
    this.dialog = dialog;
    this.listener = listener;
  }

  @Override
  public final void onLoaded(List<RewardAdBase> ads) {
    manager.rewardReady = true;
    // The handler is shared with RecommendManager, so this drops every pending post on it,
    // including delayed interstitial or dialog tasks.
    manager.handler.removeCallbacksAndMessages(null);

    dialog.stopFullScreenAnimation();
    manager.handler.removeCallbacksAndMessages(null);

    // An empty list, or a null first ad, skips the branch below and falls through to the direct
    // download and interstitial at the end.
    if (ads.isEmpty()) {
      manager.noReward = true;
    } else {
      RewardAdBase ad = ads.get(0);
      if (ad != null) {
        final DailyRecommendDialog d = dialog;
        final RecommendManager.RecommendListener l = listener;
        ad.mRewardListener = new RewardAdBase.RewardListener() {
          @Override
          public final void onError(AdError2 error) {
            if (manager.rewardLoader != null) {
              manager.rewardLoader.cancel();
            }

            manager.rewardLoader = null;
            manager.noReward = true;

            manager.onRewardFinished(d, l);
            manager.scheduleInterstitialAd();
          }

          @Override
          public final void onReward(int type) {
            manager.noReward = true;

            manager.onRewardFinished(d, l);
          }

          @Override
          public final void onShown() {
            Analytics.logEvent("recommend_video_ad_show");
            RemoteConfig.reportValue("dailyRecommend", "recommend_video_ad_show");
            RemoteConfig.reportValue("dailyRecommend", "reward_video_show");
          }

          @Override
          public final void onClose() {
            ad.release();

            // If reward, click or error did not set noReward, closing means nothing was earned:
            // the dialog goes back to its start state and pending posts are dropped. The flag is
            // then cleared for the next attempt.
            if (!manager.noReward) {
              d.resetState();
              manager.handler.removeCallbacksAndMessages(null);
            }

            manager.noReward = false;
          }

          @Override
          public final void onClick() {
            manager.noReward = true;

            manager.onRewardFinished(d, l);
          }
        };

        // When ads are skipped, the item still unlocks and downloads, but no interstitial is
        // scheduled on this path.
        if (ConfigFlags.shouldSkipAd(AppContext.getContext())) {
          ad.release();
          manager.onRewardFinished(d, l);
        } else{
          ad.doShow();
        }

        return;
      }
    }

    manager.onRewardFinished(dialog, listener);
    manager.scheduleInterstitialAd();
  }

  @Override
  public final void onError(AdError2 error) {
    // A null error leaves the loader and the dialog as they are.
    if (error != null) {
      if (manager.rewardLoader != null) {
        manager.rewardLoader.cancel();
      }

      manager.rewardLoader = null;

      // With the full-screen loading animation, stopping it and starting the download run 500 ms
      // later on the shared handler, so any later removeCallbacksAndMessages(null) call before
      // then cancels them.
      if (RemoteConfig.getBoolean("dailyRecommend", "loading_fullscreen", false)) {
        final DailyRecommendDialog d = dialog;
        final RecommendManager.RecommendListener l = listener;
        manager.handler.postDelayed(() -> {
          d.stopFullScreenAnimation();
          manager.onRewardFinished(d, l);
          manager.scheduleInterstitialAd();
        }, 500L);

        return;
      }

      dialog.stopFullScreenAnimation();
      manager.onRewardFinished(dialog, listener);
      manager.scheduleInterstitialAd();
    }
  }
}
