/*
 * Singleton that drives the rewarded video instance from MobileAds for one fixed placement.
 * Initialization waits for GoogleAdCommon and reports success only when it allows ads.
 * beginLoading posts to the main handler, installs the shared listener and builds either an
 * AdRequest or a PublisherAdRequest from the adapter's config. The listener then turns SDK events
 * into the manager's finish, fail, pause, show, notify and resume calls, always for placementName.
 */
package com.priledor.style.picscollage;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import net.vallara.ads.adadapter.AdmobRewardedVideoAdapter.AdmobRewardedVideoAdapter;

/**
 * Shared manager for AdMob rewarded video ads.
 */
public class AdmobRewardManager extends SingleInstanceAdapterManager {

  private static AdmobRewardManager instance = null;

  /**
   * Listener callbacks and load failures report this placement, whatever placement argument the
   * methods were given.
   */
  public static String placementName = "googleRewardAd";
  /**
   * Lazily creates the single instance under a class lock and returns it.
   */
  public static AdmobRewardManager isMainThread() {
    if (instance == null) {
      synchronized (AdmobRewardManager.class) {
        if (instance == null) {
          instance = new AdmobRewardManager();
        }
      }
    }

    return instance;
  }

  private AdmobRewardManager() {

  }

  @Override public final void onInitialize(Application application, Handler handler,
      Runnable callback) {

    GoogleAdCommon.initialize(application, new Runnable() {
      @Override public void run() {
        // canShowAds is checked only after initialization completes. If it is false,
        // initialization is marked failed.
        if (GoogleAdCommon.canShowAds()) {
          markInitialized(handler, callback);
        } else {
          markInitializeFailed(handler, callback);

        }
      }
    }, handler);
  }


  @Override public void releaseAdapter(String placement) {

    // Shows the rewarded video if one is loaded. Otherwise nothing happens.
    if (MobileAds.getRewardedVideoAdInstance(AppContext2.getContext()).isLoaded()){
      MobileAds.getRewardedVideoAdInstance(AppContext2.getContext()).show();
    }
  }

  @Override public void destroyAdapter(String placement) {

    MobileAds.getRewardedVideoAdInstance(AppContext2.getContext()).destroy(AppContext2.getContext());
  }

  @Override public final void beginLoading(String placement, final AdapterFactory adapter) {

    // The load runs in a runnable posted to mainHandler, so beginLoading returns before any
    // request is made.
    mainHandler.post(new Runnable() {
      @Override public void run() {

        // The listener is set again on every load, so SDK callbacks reach this manager.
        MobileAds.getRewardedVideoAdInstance(AppContext2.getContext()).setRewardedVideoAdListener(rewardListener);

        // The adapter must be an AdmobRewardedVideoAdapter. Any other type throws
        // ClassCastException inside the posted runnable.
        AdRequestConfig config = ((AdmobRewardedVideoAdapter)adapter).config;

        // The vendor name admobrewardedvideo, in any letter case, builds a plain AdRequest. Any
        // other name builds a PublisherAdRequest with the same extras.
        if (config.setting.name.equalsIgnoreCase("admobrewardedvideo") ){
          // When ads are not allowed and GoogleAdCommon.isHuaweiDevice is set, loading fails at once
          // and no request is built.
          if (!AdSdkManager.SingletonHolder.getInstance().isAdAllowed() && GoogleAdCommon.isHuaweiDevice){
            failLoading(placementName,AdErrors.ofSdkMessage(config.setting.name,"GDPR NOT CONSENT HUWEI User can't onLoad "));
            return;
          }
          AdRequest.Builder builder = new AdRequest.Builder();

          if (!TextUtils.isEmpty(config.contentUrl)) {
            builder.setContentUrl(config.contentUrl);
          }
        // In debuggable builds a second id, when present, is registered as a test device. The
        // first id is the ad unit in both branches.
        if (AdLog.isDebuggable() && config.ids.length>1) {
          builder.addTestDevice(config.ids[1]);
        }

        Bundle bundle = new Bundle();

          // Without ad consent, npa set to 1 asks for non-personalized ads.
          if (!AdSdkManager.SingletonHolder.getInstance().isAdAllowed()){
            bundle.putString("npa", "1");
          }

          // regionCode is sent as the maximum content rating unless it equals the literal unknow.
          if (!AdSdkManager.SingletonHolder.getInstance().regionCode.equals("unknow")){
            bundle.putString("max_ad_content_rating",
                AdSdkManager.SingletonHolder.getInstance().regionCode);

        }
        builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
          AdRequest adRequest = builder.build();
          String mAdUnitId = config.ids[0];
          MobileAds.getRewardedVideoAdInstance(AppContext2.getContext()).loadAd(mAdUnitId, adRequest);
        }else {
          PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

          if (!TextUtils.isEmpty(config.contentUrl)) {
            builder.setContentUrl(config.contentUrl);
          }

          Bundle bundle = new Bundle();
          if (!AdSdkManager.SingletonHolder.getInstance().isAdAllowed()){
            bundle.putString("npa", "1");
          }

          if (!AdSdkManager.SingletonHolder.getInstance().regionCode.equals("unknow")){
            bundle.putString("max_ad_content_rating",
                AdSdkManager.SingletonHolder.getInstance().regionCode);

          }
          builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
          if (AdLog.isDebuggable() && config.ids.length>1) {
            builder.addTestDevice(config.ids[1]);
          }
          String mAdUnitId = config.ids[0];
          PublisherAdRequest adRequest = builder.build();
          MobileAds.getRewardedVideoAdInstance(AppContext2.getContext()).loadAd(mAdUnitId, adRequest);
        }


      }
    });

  }
  /**
   * SDK events map as follows: loaded goes to finishLoading, failed to failLoading with the SDK
   * code, opened to pauseAdapter, closed to showAdapter, left application to notifyLoaded, and
   * rewarded to resumeAdapter. The started and completed events do nothing.
   */
  private RewardedVideoAdListener rewardListener = new RewardedVideoAdListener() {
    @Override public void onRewardedVideoAdLoaded() {
      finishLoading(placementName);
    }

    @Override public void onRewardedVideoAdFailedToLoad(int i) {
      failLoading(placementName,AdErrors.ofSdkCode("Admob Rewarded Video",i));
    }

    @Override public void onRewardedVideoAdOpened() {
      AdLog.logDebugWithTag("AcbAdmobRewardManager", "on Ad Display");
      pauseAdapter(placementName);
    }

    @Override public void onRewardedVideoStarted() {}

    @Override public void onRewardedVideoAdClosed() {
      AdLog.logDebugWithTag("AcbAdmobRewardManager", "On Ad Closed");
      showAdapter( placementName);
    }

    @Override public void onRewardedVideoAdLeftApplication() {
      AdLog.logDebugWithTag("AcbAdmobRewardManager", "on Ad clicked");
      notifyLoaded(placementName);
    }

    @Override public void onRewardedVideoCompleted() {

    }

    @Override public void onRewarded(RewardItem rewardItem) {
      AdLog.logDebugWithTag("AcbAdmobRewardManager", "on Ad reward");
      resumeAdapter(placementName);

    }



  };



}
