/*
 * Runs a Facebook bidding flow for native ads in two steps. startLoadAfterInit requests a bid for
 * the first placement id, reports the bid price, and holds the response under an expiry timer that
 * reports a loss if the bid is never used. startRequest turns the held bid into a loaded NativeAd
 * wrapped in FacebookBidNativeAd, reports the win and delivers the ad through notifyFinished.
 * cancel and getPrice read the same bidResponse and nativeAd fields, and the callbacks change that
 * state through mainHandler posts.
 */
package net.vallara.ads.adadapter.FacebookbidNativeAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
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
import com.priledor.style.picscollage.FacebookBidNativeAd;
import com.priledor.style.picscollage.RemoteConfig2;
import com.priledor.style.picscollage.TimeoutTimer;

import java.util.ArrayList;

public class FacebookbidNativeAdapter extends AdAdapter implements BidSource {

    /**
     * Holds one unspent bid; startRequest, expiry and cancel each set it back to null.
     */
    private FBAdBidResponse bidResponse;
    private BidReporter adCallback = new BidReporter();
    /**
     * Stays set while a native load is pending and is cleared once the loaded ad is handed off, so
     * cancel destroys only an ad that was never delivered.
     */
    private NativeAd nativeAd;

    private String logTag = "AcbLog.FacebookbidNativeAdapter";

    public FacebookbidNativeAdapter(Context context, AdRequestConfig config) {
        super(context, config);
    }

    public static boolean initSDK(Context context) {
        // API 14 and lower fail this comparison and are refused with a logged error.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AdLog.logError("Failed to Create Ad, The Android version wasn't supported! Facebook support version is " + Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
            return false;
        }

        return true;
    }

    @Override
    public final void setCallback(BidCallback callback) {
        adCallback.setCallback(callback);
    }

    @Override
    public final void configure() {
        this.config.configureFrequency(100);
    }

    @Override
    public final void startRequest() {
        // Running on mainHandler keeps this read of bidResponse in order with the bid callback and
        // the expiry timer that also write it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bidResponse == null) {
                    notifyFailed(AdErrors.ofSdkMessage("FacebookBidNative", "facebook bid response is null"));
                    return;
                }

                // Saved before bidResponse is cleared below, since onAdLoaded needs the price
                // after the field is gone.
                double price = bidResponse.getPrice();

                // The bid counts as won as soon as loading begins, even if the native load fails
                // later; clearing bidResponse afterwards stops expiry and cancel from reporting a
                // loss for it.
                bidResponse.notifyWin();

                nativeAd = new NativeAd(appContext, bidResponse.getPlacementId());
                // Bound to the looper of the thread running this post, so the load result is
                // handled there rather than on the SDK's callback thread.
                final Handler handler = new Handler();
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        notifyFailed(AdErrors.ofSdkMessage("FacebookBidNative", adError.getErrorMessage()));
                    }

                    @Override
                    public void onAdLoaded(final Ad ad) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (nativeAd == null || ad == null) {
                                    AdLog.logInfoWithTag(logTag, "onAdLoaded(), Load Success, But The ad is Null, Return!");
                                    notifyFailed(AdErrors.byCode(20));
                                } else {
                                    AdLog.logInfoWithTag(logTag, "onAdLoaded(), Load Success, Facebook!");
                                    FacebookBidNativeAd finalFacebookAd = new FacebookBidNativeAd(config, nativeAd);
                                    // For example, a bid price of 1.25 becomes a cpm of 1.25f on
                                    // the delivered ad.
                                    finalFacebookAd.cpm = (float) price;

                                    ArrayList<AdObject> resultList = new ArrayList<AdObject>();
                                    resultList.add(finalFacebookAd);
                                    // Ownership passes to the returned ad, so the field is cleared
                                    // and cancel will not destroy it.
                                    nativeAd = null;
                                    notifyFinished(resultList);
                                }
                            }
                        });
                    }
                });
                nativeAd.loadAdFromBid(bidResponse.getPayload());
                bidResponse = null;
            }
        });
    }

    @Override
    public final void startLoadAfterInit() {
        reportBid();
        String appId = RemoteConfig2.getString("", new String[]{"adAdapter", "facebookbidnative", "appid"});
        // Without a remote app id or any placement id, no bid is attempted and code 15 is
        // reported.
        if (TextUtils.isEmpty(appId) || config.ids.length <= 0) {
            adCallback.reportFailure(this, AdErrors.byCode(15));
            return;
        }

        // A timer left from an earlier request is stopped; replacing the field also makes that
        // earlier response fail the check below.
        if (loadTimeoutTimer != null) {
            loadTimeoutTimer.cancel();
        }

        // The callback compares the field against this local to detect a stale or timed-out
        // request.
        final TimeoutTimer bidTimer = new TimeoutTimer();
        loadTimeoutTimer = bidTimer;
        loadTimeoutTimer.start(getLoadTimeout(), mainHandler, new Runnable() {
            @Override
            public void run() {
                // After this runs the field no longer equals bidTimer, so a late bid response is
                // dropped instead of being reported after the failure.
                loadTimeoutTimer = null;
                adCallback.reportFailure(FacebookbidNativeAdapter.this, AdErrors.byCode(19));
            }
        });



        // The bid covers only config.ids[0]; any further ids are not used.
        FBAdBidRequest request = new FBAdBidRequest(appContext, appId, config.ids[0], FBAdBidFormat.NATIVE);
        request.getFBBid(new FBAdBidRequest.BidResponseCallback() {
            @Override
            public void handleBidResponse(final FBAdBidResponse response) {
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

                        if (response.isSuccess()) {
                            bidResponse = response;
                            adCallback.reportSuccess(FacebookbidNativeAdapter.this, bidResponse.getPrice());

                            // The field is reused as an expiry timer, driven by
                            // bidresponseexpiretime or the 1800000 fallback passed to getInt,
                            // after which an unused bid is reported as lost.
                            loadTimeoutTimer = new TimeoutTimer();
                            loadTimeoutTimer.start(RemoteConfig2.getInt(1800000, new String[]{"adAdapter", "facebookbidnative", "bidresponseexpiretime"}), mainHandler, new Runnable() {
                                @Override
                                public void run() {
                                    // Nothing is reported if the bid was already spent or
                                    // cancelled.
                                    if (bidResponse == null) {
                                        return;
                                    }

                                    bidResponse.notifyLoss();
                                    bidResponse = null;
                                }
                            });

                        } else {
                            adCallback.reportFailure(FacebookbidNativeAdapter.this, AdErrors.ofSdkMessage(config.setting.name, "bid Fail"));
                        }

                    }
                });

            }
        });
    }

    @Override
    public final void cancel() {
        super.cancel();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                // Only a bid that is still held is reported as lost; a bid that has been spent is
                // already null.
                if (bidResponse != null) {
                    bidResponse.notifyLoss();
                    bidResponse = null;
                }
            }
        });
    }

    @Override
    public final double getPrice() {
        // Returns -1 whenever no bid is held, including after startRequest has spent it.
        return bidResponse == null ? -1 : bidResponse.getPrice();
    }
}
