/*
 * Runs the Facebook Audience Network bidding flow for a rewarded video. startLoadAfterInit obtains
 * a bid, reports its price or its failure through the BidReporter, and keeps the FBAdBidResponse
 * for getPrice and for loading. startRequest builds a RewardedVideoAd and loads it from that bid's
 * payload. The shared videoListener then turns the result into notifyFinished, with a
 * FacebookBidRewardedVideoAd priced from the bid, or into notifyFailed. loadTimeoutTimer is first
 * the bid timeout and then the bid's expiry, and bid handling, timeouts and cancel are all posted
 * to mainHandler.
 */
package net.vallara.ads.adadapter.FacebookbidRewardedVideoAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;
import com.priledor.style.picscollage.AdAdapter;
import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.AdObject;
import com.priledor.style.picscollage.AdRequestConfig;
import com.priledor.style.picscollage.BidCallback;
import com.priledor.style.picscollage.BidReporter;
import com.priledor.style.picscollage.BidSource;
import com.priledor.style.picscollage.FacebookBidRewardedVideoAd;
import com.priledor.style.picscollage.RemoteConfig2;
import com.priledor.style.picscollage.TimeoutTimer;

import java.util.ArrayList;

public class FacebookbidRewardedVideoAdapter extends AdAdapter implements BidSource {
    private String logTag = "AcbLog.FacebookbidRewardedVideoAdapter";

    private RewardedVideoAd rewardedVideoAd;
    private Handler handler;
    private FBAdBidResponse bidResponse;
    private BidReporter bidReporter;

    public FacebookbidRewardedVideoAdapter(Context context, AdRequestConfig config) {
        super(context, config);
        bidReporter = new BidReporter();
    }

    /**
     * Returns false below API 15 and true otherwise; the context is not used.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AdLog.logError("Failed to Create Ad, The Android version wasn't supported! Facebook support version is 15");
            return false;
        }
        return true;
    }

    @Override
    public final void setCallback(BidCallback callback) {
        // Bid outcomes from startLoadAfterInit reach this callback through bidReporter.
        bidReporter.setCallback(callback);
    }

    @Override
    public final void configure() {
        config.setFrequencyRules(3600, 2, 1);
    }

    @Override
    public final void startRequest() {
        // An empty placement list fails at once with error 15; ids[0] is the placement.
        if (config.ids.length <= 0) {
            AdLog.logErrorWithTag(logTag, "Facebook reward Adapter onLoad() must have plamentId");
            notifyFailed(AdErrors.byCode(15));
            return;
        }

        AdLog.logDebugWithTag(logTag, "facebook reward adapter on loading");

        // Each request creates a new RewardedVideoAd and attaches the one field-level
        // videoListener to it before loading.
        rewardedVideoAd = new RewardedVideoAd(appContext, config.ids[0]);
        rewardedVideoAd.setAdListener(videoListener);

        // In debuggable builds, an optional second id is registered with AdSettings as a test
        // device; it is never used as a placement.
        if (AdLog.isDebuggable() && config.ids.length > 1) {
            AdSettings.addTestDevice(config.ids[1]);
        }
        try {
            // Loads from the stored bid's payload; if no bid is stored, the null dereference is
            // caught here and reported as error 9. Catching Error as well as Exception also turns
            // SDK errors into a failure report instead of letting them propagate.
            rewardedVideoAd.loadAdFromBid(bidResponse.getPayload());
        } catch (Exception | Error e) {
            notifyFailed(AdErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
        }

        // The Handler binds to the calling thread's Looper; onAdLoaded posts through it, so it has
        // to be set before that callback arrives.
        handler = new Handler();
    }



    /**
     * One listener instance serves every request of this adapter. Only load success and load error
     * change state; the click, impression and playback callbacks do nothing.
     */
    private RewardedVideoAdListener videoListener = new RewardedVideoAdListener() {
        @Override
        public void onAdLoaded(final Ad ad) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Fails with error 20 instead of wrapping a missing ad.
                    if (rewardedVideoAd == null || ad == null) {
                        AdLog.logInfoWithTag(logTag, "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyFailed(AdErrors.byCode(20));
                        return;
                    }

                    AdLog.logInfoWithTag(logTag, "onAdLoaded(), Load Success, Facebook!");

                    AdObject adObject = new FacebookBidRewardedVideoAd(config, rewardedVideoAd);
                    // The delivered ad carries the same bid price that getPrice reported to the
                    // bidding callback.
                    adObject.cpm = (float) bidResponse.getPrice();
                    ArrayList<AdObject> array = new ArrayList<>();
                    array.add(adObject);
                    // Cleared after wrapping, so cancel() does not destroy the ad now held by the
                    // FacebookBidRewardedVideoAd.
                    rewardedVideoAd = null;

                    notifyFinished(array);
                }
            });


        }

        @Override
        public void onError(Ad ad, AdError adError) {
            AdLog.logDebugWithTag(logTag, adError.getErrorMessage());

            // SDK load errors are passed on with the SDK's message, with no retry.
            notifyFailed(AdErrors.ofSdkMessage("Facebook Rewarded Video", adError.getErrorMessage()));
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onRewardedVideoClosed() {
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };

    @Override
    public final void cancel() {
        super.cancel();
        // Runs on mainHandler alongside the bid callbacks. It destroys a rewarded ad that has not
        // been handed out and reports an unused bid as lost before dropping it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.destroy();
                }
                if (bidResponse != null) {
                    bidResponse.notifyLoss();
                    bidResponse = null;
                }
            }
        });
    }

    @Override
    public final double getPrice() {
        // -1.0 marks "no bid": before a successful bid, after cancel, or after the expiry timer
        // has released it.
        if (bidResponse == null) {
            return -1.0;
        }

        return bidResponse.getPrice();
    }

    @Override
    public final void startLoadAfterInit() {
        reportBid();

        // An empty remote-config app id, or no placement, fails the bid with error 15 before any
        // network request.
        String appId = RemoteConfig2.getString("", "adAdapter", "facebookbidrewardedvideo", "appid");
        if (TextUtils.isEmpty(appId) || config.ids.length <= 0) {
            bidReporter.reportFailure(this, AdErrors.byCode(15));
            return;
        }
        // Cancelling the previous timer keeps at most one timeout or expiry pending per adapter.
        if (loadTimeoutTimer != null) {
            loadTimeoutTimer.cancel();
        }
        // The callback keeps bidTimer to recognise its own request. If the timeout runs first, it
        // nulls loadTimeoutTimer and reports error 19, so the late response sees a mismatch and is
        // ignored.
        final TimeoutTimer bidTimer = new TimeoutTimer();
        loadTimeoutTimer = bidTimer;
        loadTimeoutTimer.start(getLoadTimeout(), mainHandler, new Runnable() {
            @Override
            public void run() {
                loadTimeoutTimer = null;
                bidReporter.reportFailure(FacebookbidRewardedVideoAdapter.this, AdErrors.byCode(19));
            }
        });

        new FBAdBidRequest(appContext, appId, config.ids[0], FBAdBidFormat.REWARDED_VIDEO).getFBBid(new FBAdBidRequest.BidResponseCallback() {
            @Override
            public void handleBidResponse(final FBAdBidResponse fbAdBidResponse) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A response after the timeout fired, or after a newer request, is dropped.
                        if (loadTimeoutTimer != bidTimer) {
                            return;
                        }
                        if (loadTimeoutTimer != null) {
                            loadTimeoutTimer.cancel();
                            loadTimeoutTimer = null;
                        }
                        if (fbAdBidResponse.isSuccess()) {
                            // Saved before reportSuccess, so getPrice already returns this price
                            // when the callback is invoked.
                            bidResponse = fbAdBidResponse;
                            bidReporter.reportSuccess(FacebookbidRewardedVideoAdapter.this, bidResponse.getPrice());
                            // Give up the bid if it has not been used before it expires
                            loadTimeoutTimer = new TimeoutTimer();
                            // The expiry timer replaces the bid timeout in loadTimeoutTimer. On
                            // firing, it reports a bid that is still unused as lost and clears it,
                            // so getPrice falls back to -1.0.
                            loadTimeoutTimer.start(RemoteConfig2.getInt(1800000, "adAdapter", "facebookrewardedvideo", "bidresponseexpiretime"), mainHandler, new Runnable() {
                                @Override
                                public void run() {
                                    if (bidResponse != null) {
                                        bidResponse.notifyLoss();
                                        bidResponse = null;
                                    }
                                }
                            });
                        } else {
                            // A failed bid is reported under the configured network name with a
                            // fixed message.
                            bidReporter.reportFailure(FacebookbidRewardedVideoAdapter.this, AdErrors.ofSdkMessage(config.setting.name, "bid Fail"));
                        }
                    }
                });

            }
        });

    }
}
