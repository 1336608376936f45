/*
 * Rewarded video ad that depends on the shared AdmobRewardManager for its one fixed placement.
 * doShow makes this ad the manager's active callback and destroy releases it. The Callback methods
 * forward manager events to base-class events.
 */
package com.priledor.style.picscollage;

import java.util.HashMap;
import java.util.Map;

/**
 * AdMob rewarded video ad.
 */
public final class AdmobRewardAd extends RewardAdBase
    implements SingleInstanceAdapterManager.Callback {

  /**
   * Instantiates a new Admob reward ad.
   *
   * @param config the configuration the ad is loaded from
   */
  public AdmobRewardAd(AdRequestConfig config) {
    super(config);
  }

  @Override public void destroy() {
    super.destroy();
    AdLog.logDebugWithTag("AcbAdmobRewardAd", "on Ad released");
    AdmobRewardManager.isMainThread().releaseCallback(AdmobRewardManager.placementName, this);
  }

  @Override public void doShow() {
    AdLog.logInfoWithTag("AcbAdmobRewardAd", "show(), AcbAdmobRewardedVideoAd show ");
    AdmobRewardManager.isMainThread().activateAdapter(AdmobRewardManager.placementName, this);
  }

  /**
   * Each manager callback triggers a different base event. onLoaded calls onClick, onPause calls
   * onShown2, onResume calls onReward and onShown calls onClose.
   */
  @Override public void onLoaded() {
    onClick();
  }

  @Override public void onClose() {
    super.onClose();

  }

  /**
   * On a load failure the reward listener, if set, receives the error, and an ad_show_failed event
   * is logged with the placement, the vendor name and the ids.
   */
  @Override public void onLoadFailed(AdError2 error) {
    if (mRewardListener != null) {
      mRewardListener.onError(error);
    }
    Map<String, String> params = new HashMap<>();
    params.put("placement_name", getConfig().placement);
    params.put("vendor", getConfig().setting.name);
    AdStatistics.putIdParams(params, getConfig().ids);
    AdStatistics.logEventRepeatedly("ad_show_failed",params,1);
  }

  @Override public void onPause() {
    onShown2();
  }

  @Override public void onResume() {
    onReward();
  }


  @Override
  public void onShown() {
    super.onClose();

  }
}
