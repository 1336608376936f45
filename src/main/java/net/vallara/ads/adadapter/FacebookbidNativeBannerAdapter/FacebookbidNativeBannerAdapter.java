/*
 * Runs the Facebook Audience Network bidding flow for a native banner. startLoadAfterInit requests
 * a bid, reports its price or its failure through the BidReporter, and keeps the FBAdBidResponse,
 * whose price getPrice exposes. startRequest then loads a NativeBannerAd from that bid's payload
 * and passes the loaded ad to notifyFinished, wrapped in a FacebookBidNativeBannerAd. The
 * loadTimeoutTimer field serves first as the bid timeout and then as the bid's expiry, and its
 * identity tells a late bid callback whether it is still current. Bid results, timeouts and cancel
 * are all posted to mainHandler.
 */
package net.vallara.ads.adadapter.FacebookbidNativeBannerAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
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
import com.priledor.style.picscollage.FacebookBidNativeBannerAd;
import com.priledor.style.picscollage.RemoteConfig2;
import com.priledor.style.picscollage.TimeoutTimer;

import java.util.ArrayList;

public class FacebookbidNativeBannerAdapter extends AdAdapter implements BidSource {
    private String logTag = "AcbLog.FacebookbidNativeBannerAdapter";
    private Handler handler;

    private NativeBannerAd bannerAd;
    private BidReporter bidReporter;
    private FBAdBidResponse bidResponse;

    public FacebookbidNativeBannerAdapter(Context context, AdRequestConfig config) {
        super(context, config);
        bidReporter = new BidReporter();
    }

    /**
     * Returns false below API 15 (ICE_CREAM_SANDWICH_MR1) and true otherwise; the context is not
     * used for any setup.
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
        // Bid successes and failures from startLoadAfterInit reach this callback through
        // bidReporter.
        bidReporter.setCallback(callback);
    }

    @Override
    public final void configure() {
        config.configureFrequency(100);
    }

    @Override
    public final void startRequest() {
        // An empty placement list fails at once with error 15; only ids[0] is ever used as the
        // placement.
        if (config.ids.length <= 0) {
            AdLog.logError("Facebook Adapter onLoad() must have plamentId");
            notifyFailed(AdErrors.byCode(15));
            return;
        }

        // The Handler binds to the calling thread's Looper, and onAdLoaded posts back to it, so
        // startRequest has to run on a thread that has a Looper.
        handler = new Handler();

        try {
            bannerAd = new NativeBannerAd(new AdAdapter.UnlockDeferredContext(appContext), config.ids[0]);
            bannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    notifyFailed(AdErrors.ofSdkMessage("Facebook Native", adError.getErrorMessage()));
                }

                @Override
                public void onAdLoaded(final Ad ad) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (AdLog.isDebuggable()) {
                                AdLog.logInfoWithTag(logTag, "onAdLoaded(), ad = " + ad);
                            }

                            // Fails with error 20 instead of wrapping a null ad.
                            if (ad == null || bannerAd == null) {
                                AdLog.logInfoWithTag(logTag, "onAdLoaded(), Load Success, But The ad is Null, Return!");
                                notifyFailed(AdErrors.byCode(20));
                                return;
                            }

                            AdLog.logInfoWithTag(logTag, "onAdLoaded(), Load Success, Facebook!");


                            AdObject adObject = new FacebookBidNativeBannerAd(config, bannerAd);
                            ArrayList<AdObject> adList = new ArrayList<>();
                            adList.add(adObject);
                            // Cleared after wrapping, so a later cancel() does not destroy the ad
                            // now held by the returned FacebookBidNativeBannerAd.
                            bannerAd = null;

                            notifyFinished(adList);
                        }
                    });
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            // Loads from the payload of the bid kept by startLoadAfterInit; if no bid is stored,
            // bidResponse is null, this call throws, and the catch reports error 9 with the stack
            // trace.
            bannerAd.loadAdFromBid(bidResponse.getPayload());
        } catch (Exception e) {
            notifyFailed(AdErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
        }
    }


    @Override
    public final void cancel() {
        super.cancel();
        // Runs on mainHandler, the same thread that sets and clears bidResponse, so this cleanup
        // cannot interleave with a bid callback; a held ad is destroyed, and an unused bid is
        // reported lost to Facebook and dropped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bannerAd != null) {
                    bannerAd.destroy();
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
        // -1.0 means "no bid": it is returned before any successful bid, after cancel, and after
        // the expiry timer has dropped the bid.
        if (bidResponse == null) {
            return -1.0;
        }

        return bidResponse.getPrice();
    }

    @Override
    public final void startLoadAfterInit() {
        reportBid();

        // The app id comes from remote config; an empty value, like an empty placement list, fails
        // the bid with error 15 before any request is sent.
        String appId = RemoteConfig2.getString("", "adAdapter", "facebookbidnativebanner", "appid");
        if (TextUtils.isEmpty(appId) || config.ids.length <= 0) {
            bidReporter.reportFailure(this, AdErrors.byCode(15));
            return;
        }
        // Only one timer is live at a time, so a stale timeout or expiry from an earlier call
        // cannot fire against this one.
        if (loadTimeoutTimer != null) {
            loadTimeoutTimer.cancel();
        }
        // bidTimer is kept in a final local so the response callback can compare it with
        // loadTimeoutTimer. For example, if the timeout fires first, it sets loadTimeoutTimer to
        // null and reports error 19; the late response then sees null != bidTimer and returns
        // without reporting a second time.
        final TimeoutTimer bidTimer = new TimeoutTimer();
        loadTimeoutTimer = bidTimer;
        loadTimeoutTimer.start(getLoadTimeout(), mainHandler, new Runnable() {
            @Override
            public void run() {
                loadTimeoutTimer = null;
                bidReporter.reportFailure(FacebookbidNativeBannerAdapter.this, AdErrors.byCode(19));
            }
        });

        new FBAdBidRequest(appContext, appId, config.ids[0], FBAdBidFormat.NATIVE_BANNER).getFBBid(new FBAdBidRequest.BidResponseCallback() {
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
                            // Stored before reportSuccess, so by the time the callback runs,
                            // getPrice already returns this price.
                            bidResponse = fbAdBidResponse;
                            bidReporter.reportSuccess(FacebookbidNativeBannerAdapter.this, bidResponse.getPrice());
                            // Give up the bid if it has not been used before it expires
                            loadTimeoutTimer = new TimeoutTimer();
                            // The expiry timer reuses loadTimeoutTimer, so a new
                            // startLoadAfterInit cancels it. When it fires, a bid that is still
                            // held is reported lost and cleared, after which getPrice returns
                            // -1.0.
                            loadTimeoutTimer.start(RemoteConfig2.getInt(1800000, "adAdapter", "facebookNativeBannerAd", "bidresponseexpiretime"), mainHandler, new Runnable() {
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
                            // fixed "bid Fail" message.
                            bidReporter.reportFailure(FacebookbidNativeBannerAdapter.this, AdErrors.ofSdkMessage(config.setting.name, "bid Fail"));
                        }
                    }
                });

            }
        });

    }
}
