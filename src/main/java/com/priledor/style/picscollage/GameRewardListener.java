/*
 * Links a rewarded video ad to GameManager: a reward adds pendingCoinReward to the coins and to
 * the play count of slot 2, and closing the ad releases it and reports an ad event. The rewarded
 * flag is reset when the ad is shown, so each viewing is judged on its own.
 */
package com.priledor.style.picscollage;

final class GameRewardListener implements RewardAdBase.RewardListener {
    final GameManager gameManager;
    final RewardAdBase rewardAd;
    boolean rewarded;

    GameRewardListener(GameManager gameManager, RewardAdBase adapter) {
        this.gameManager = gameManager;
        this.rewardAd = adapter;
        this.rewarded = false;
    }

    @Override
    public final void onReward(int rewardAmount) {
        this.rewarded = true;
        this.gameManager.addPlayCount(2, this.gameManager.pendingCoinReward);
        this.gameManager.addCoins(this.gameManager.pendingCoinReward);
    }

    @Override
    public final void onClose() {
        // Without a reward, addCoins(0) still notifies the session listener with the unchanged
        // balance, provided a listener is set.
        if (!this.rewarded) {
            this.gameManager.addCoins(0);
        }
        if (this.rewardAd != null) {
            this.rewardAd.release();
        }
        AdUnitIds.reportAdEvent(1, "H5Games_RewardedVideo", 3);
    }

    @Override
    public final void onError(AdError2 errorResult) {
    }

    @Override
    public final void onShown() {
        this.rewarded = false;
    }

    @Override
    public final void onClick() {
    }
}
