/*
 * Runs a two-stage Facebook bidding flow for interstitial ads. startLoadAfterInit asks for a bid
 * on the first configured placement id, reports its price through the BidReporter, and keeps the
 * FBAdBidResponse until an expiry timer reports a loss. startRequest later spends that held bid:
 * it reports a win, loads an InterstitialAd from the bid payload and passes the ad on through
 * notifyFinished. The bidResponse and interstitialAd fields and the inherited loadTimeoutTimer are
 * shared by these steps and by cancel, and the callbacks change them through mainHandler posts.
 * startLoadAfterInit must have stored a bid before startRequest can succeed.
 */
package net.vallara.ads.adadapter.FacebookbidInterstitialAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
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
import com.priledor.style.picscollage.FacebookBidInterstitialAd;
import com.priledor.style.picscollage.RemoteConfig2;
import com.priledor.style.picscollage.TimeoutTimer;

import java.util.ArrayList;

public class FacebookbidInterstitialAdapter extends AdAdapter implements BidSource {

    /**
     * Set only by a successful bid, and cleared by startRequest, the expiry timer or cancel, so at
     * most one bid is held at a time.
     */
    private FBAdBidResponse bidResponse;
    private BidReporter adCallback = new BidReporter();
    /**
     * Non-null from the start of a load until onAdLoaded hands the ad over, so cancel destroys an
     * interstitial only if it was never delivered.
     */
    private InterstitialAd interstitialAd;
    private String logTag = "AcbLog.FacebookbidInterstitialAdapter";

    public FacebookbidInterstitialAdapter(Context context, AdRequestConfig config) {
        super(context, config);
    }

    public static boolean initSDK(Context context) {
        // The check compares API levels, so API 14 and lower return false and log an error.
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
        // Posted so that bidResponse is read and cleared on the same thread where the bid callback
        // and the expiry timer also change it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bidResponse == null) {
                    notifyFailed(AdErrors.ofSdkMessage("FacebookBidInterstitial", "facebook bid response is null"));
                    return;
                }

                // Read now because bidResponse is set to null at the end of this runnable, before
                // onAdLoaded stamps the price onto the ad.
                double price = bidResponse.getPrice();

                // The win is reported before loading, so a load that later fails still counts as a
                // won bid; clearing bidResponse below keeps the expiry timer and cancel from also
                // reporting a loss.
                bidResponse.notifyWin();

                interstitialAd = new InterstitialAd(appContext, bidResponse.getPlacementId());
                // Created on mainHandler's thread, so the onAdLoaded work runs back on that looper
                // whatever thread the SDK calls back on.
                final Handler handler = new Handler();
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                    }


                    @Override
                    public void onError(Ad ad, AdError adError) {
                        notifyFailed(AdErrors.ofSdkMessage("FacebookBidInterstital", adError.getErrorMessage()));
                    }

                    @Override
                    public void onAdLoaded(final Ad ad) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (AdLog.isDebuggable()) {
                                    AdLog.logInfoWithTag(logTag , "onAdLoaded(), ad = " + ad);
                                }
                                if (interstitialAd == null || ad == null) {
                                    notifyFailed(AdErrors.byCode(20));
                                } else {
                                    AdObject adObject = new FacebookBidInterstitialAd(config, interstitialAd);
                                    ArrayList<AdObject> resultList = new ArrayList<AdObject>();
                                    // The won bid's price becomes the ad's cpm, narrowed from
                                    // double to float.
                                    adObject.cpm = (float) price;
                                    resultList.add(adObject);
                                    // Cleared before delivery so that a later cancel does not
                                    // destroy the interstitial now owned by the returned ad
                                    // object.
                                    interstitialAd = null;
                                    notifyFinished(resultList);
                                }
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
                interstitialAd.loadAdFromBid(bidResponse.getPayload());
                bidResponse = null;
            }
        });
    }


    @Override
    public final void startLoadAfterInit() {
        reportBid();
        String appId = RemoteConfig2.getString("", new String[]{"adAdapter", "facebookbidinterstitial", "appid"});
        // A blank app id from remote config or an empty ids array fails at once with code 15,
        // before any timer starts.
        if (TextUtils.isEmpty(appId) || config.ids.length <= 0) {
            adCallback.reportFailure(this, AdErrors.byCode(15));
            return;
        }

        // A previous request's timer is stopped and replaced, which also makes that request's late
        // response fail the identity check below.
        if (loadTimeoutTimer != null) {
            loadTimeoutTimer.cancel();
        }

        // Kept in a final local so the response callback can tell whether this request's timer is
        // still the current one.
        final TimeoutTimer bidTimer = new TimeoutTimer();
        loadTimeoutTimer = bidTimer;
        loadTimeoutTimer.start(getLoadTimeout(), mainHandler, new Runnable() {
            @Override
            public void run() {
                // Clearing the field marks this request as timed out, so a bid that arrives
                // afterwards no longer matches bidTimer and is ignored.
                loadTimeoutTimer = null;
                adCallback.reportFailure(FacebookbidInterstitialAdapter.this, AdErrors.byCode(19));
            }
        });



        // Only the first configured placement id is bid on.
        FBAdBidRequest request = new FBAdBidRequest(appContext, appId, config.ids[0], FBAdBidFormat.INTERSTITIAL);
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
                            adCallback.reportSuccess(FacebookbidInterstitialAdapter.this, bidResponse.getPrice());

                            // The same field now holds an expiry timer for the stored bid, timed
                            // by the bidresponseexpiretime remote value or the 1800000 fallback
                            // given to getInt; it bounds how long the bid can wait for
                            // startRequest.
                            loadTimeoutTimer = new TimeoutTimer();
                            loadTimeoutTimer.start(RemoteConfig2.getInt(1800000, new String[]{"adAdapter", "facebookbidinterstitial", "bidresponseexpiretime"}), mainHandler, new Runnable() {
                                @Override
                                public void run() {
                                    // startRequest or cancel may already have taken the bid, and
                                    // then there is nothing left to report as lost.
                                    if (bidResponse == null) {
                                        return;
                                    }

                                    bidResponse.notifyLoss();
                                    bidResponse = null;
                                }
                            });

                        } else {
                            adCallback.reportFailure(FacebookbidInterstitialAdapter.this, AdErrors.ofSdkMessage(config.setting.name, "bid Fail"));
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
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
                // An unspent bid is reported as lost; a bid that startRequest already spent is
                // null here, so it is not reported a second time.
                if (bidResponse != null) {
                    bidResponse.notifyLoss();
                    bidResponse = null;
                }
            }
        });
    }

    @Override
    public final double getPrice() {
        // -1 means no bid is held, for example before a bid returns, after expiry, or once
        // startRequest has used it.
        return bidResponse == null ? -1 : bidResponse.getPrice();
    }
}
