/*
 * Runs a Facebook bidding round for a banner and, when the bid is used, loads the banner from that
 * bid. startLoadAfterInit requests a bid under a timeout, reports its price or a failure through
 * the BidReporter to the callback given in setCallback, and keeps the successful FBAdBidResponse,
 * whose price getPrice exposes. startRequest consumes that stored response: it notifies the win,
 * builds an AdView for the bid's placement, loads it from the bid payload and delivers a
 * FacebookBidBannerAd priced at the bid. Bid responses, expiry, startRequest and cancel all do
 * their work in runnables posted to mainHandler, and expiry or cancel release an unused bid with
 * notifyLoss.
 */
package net.vallara.ads.adadapter.FacebookbidBannerAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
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
import com.priledor.style.picscollage.FacebookBidBannerAd;
import com.priledor.style.picscollage.PreemptionAdConfig;
import com.priledor.style.picscollage.RemoteConfig2;
import com.priledor.style.picscollage.TimeoutTimer;

import java.util.ArrayList;

public class FacebookbidBannerAdapter extends AdAdapter implements BidSource {
    private String logTag = "AcbLog.FacebookbidBannerAdapter";
    private AdView adView;
    /**
     * Created in the constructor, so setCallback can be called at any point after construction.
     */
    private BidReporter adNotifier;
    /**
     * The bid waiting to be used; non-null only between a successful bid and its use in
     * startRequest, its expiry or cancel, and getPrice returns -1.0 while it is null.
     */
    private FBAdBidResponse bidResponse;

    public FacebookbidBannerAdapter(Context context, AdRequestConfig adRequestConfig) {
        super(context, adRequestConfig);
        this.adNotifier = new BidReporter();
    }

    public static boolean initSDK(Context context) {
        // Devices below API 15 are refused.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AdLog.logError("Failed to Create Ad, The Android version wasn't supported! Facebook support version is 15");
            return false;
        }
        return true;
    }

    @Override
    public final void setCallback(BidCallback bidCallback) {
        this.adNotifier.setCallback(bidCallback);
    }

    @Override
    public final void configure() {
        this.config.configureFrequency(20);
    }

    @Override
    public final void startLoadAfterInit() {
        reportBid();
        // The app id comes from remote config under adAdapter/facebookbidbanner/appid with an
        // empty default; an empty id or no placement ids skips bidding and reaches the failure
        // report at the end of the method.
        String facebookbidAppId = RemoteConfig2.getString("", new String[]{"adAdapter", "facebookbidbanner", "appid"});
        if (!TextUtils.isEmpty(facebookbidAppId) && this.config.ids.length > 0) {
            PreemptionAdConfig.AdSize2 configuredSize = ((PreemptionAdConfig) this.config).getSize();
            FBAdBidFormat fbAdBidFormat = null;
            // Only two sizes map to bid formats, 300x250 and 320x50; a 728x90 config, for example,
            // leaves the format null and fails with an error instead of bidding.
            if (configuredSize.width == 300 && configuredSize.height == 250) {
                fbAdBidFormat = FBAdBidFormat.BANNER_HEIGHT_250;
            } else if (configuredSize.width == 320 && configuredSize.height == 50) {
                fbAdBidFormat = FBAdBidFormat.BANNER_HEIGHT_50;
            }
            if (fbAdBidFormat == null) {
                this.adNotifier.reportFailure(this, AdErrors.byCode(16));
                return;
            }
            // Any previous timer is cancelled and replaced, so bidTimer identifies this request;
            // the identity check in the response handler depends on it.
            if (this.loadTimeoutTimer != null) {
                this.loadTimeoutTimer.cancel();
            }
            final TimeoutTimer bidTimer = new TimeoutTimer();
            this.loadTimeoutTimer = bidTimer;
            this.loadTimeoutTimer.start(getLoadTimeout(), FacebookbidBannerAdapter.mainHandler, new Runnable() {
                public final void run() {
                    // Clearing the field when the timeout fires makes a late bid response fail the
                    // identity check, so it is not reported on top of the timeout failure.
                    FacebookbidBannerAdapter.this.loadTimeoutTimer = null;
                    FacebookbidBannerAdapter.this.adNotifier.reportFailure(FacebookbidBannerAdapter.this, AdErrors.byCode(19));
                }
            });
            new FBAdBidRequest(this.appContext, facebookbidAppId, this.config.ids[0], fbAdBidFormat).getFBBid(new FBAdBidRequest.BidResponseCallback() {
                public final void handleBidResponse(final FBAdBidResponse fbAdBidResponse) {
                    // Handling the response on mainHandler, where the timeout runnable also runs,
                    // keeps the timer check and its update in order with the timeout.
                    FacebookbidBannerAdapter.mainHandler.post(new Runnable() {
                        public final void run() {
                            // A response after the timeout fired, or after a newer request, is dropped.
                            if (FacebookbidBannerAdapter.this.loadTimeoutTimer != bidTimer) {
                                return;
                            }
                            // Stopping the timeout here keeps it from also reporting a failure for
                            // a bid that answered in time.
                            if (FacebookbidBannerAdapter.this.loadTimeoutTimer != null) {
                                FacebookbidBannerAdapter.this.loadTimeoutTimer.cancel();
                                FacebookbidBannerAdapter.this.loadTimeoutTimer = null;
                            }
                            if (fbAdBidResponse.isSuccess()) {
                                // Stored before reportSuccess so getPrice and startRequest already
                                // see the bid when the callback learns of it.
                                FacebookbidBannerAdapter.this.bidResponse = fbAdBidResponse;
                                FacebookbidBannerAdapter.this.adNotifier.reportSuccess(FacebookbidBannerAdapter.this, FacebookbidBannerAdapter.this.bidResponse.getPrice());
                                // Give up the bid once it has expired
                                FacebookbidBannerAdapter.this.loadTimeoutTimer = new TimeoutTimer();
                                // Expiry time comes from remote config key bidresponseexpiretime
                                // with a default of 1800000; because it reuses loadTimeoutTimer, a
                                // new startLoadAfterInit cancels this expiry along with the old
                                // timer.
                                FacebookbidBannerAdapter.this.loadTimeoutTimer.start(RemoteConfig2.getInt(1800000, new String[]{"adAdapter", "facebookbidbanner", "bidresponseexpiretime"}), FacebookbidBannerAdapter.mainHandler, new Runnable() {
                                    public final void run() {
                                        // If startRequest or cancel already consumed the bid, the
                                        // field is null and no loss is sent.
                                        if (FacebookbidBannerAdapter.this.bidResponse != null) {
                                            FacebookbidBannerAdapter.this.bidResponse.notifyLoss();
                                            FacebookbidBannerAdapter.this.bidResponse = null;
                                        }
                                    }
                                });
                                return;
                            }
                            FacebookbidBannerAdapter.this.adNotifier.reportFailure(FacebookbidBannerAdapter.this, AdErrors.ofSdkMessage(FacebookbidBannerAdapter.this.config.setting.name, "bid Fail"));
                        }
                    });
                }
            });
            return;
        }
        this.adNotifier.reportFailure(this, AdErrors.byCode(15));
    }

    @Override
    public final void startRequest() {
        mainHandler.post(new Runnable() {
            public final void run() {
                // No stored bid, because none succeeded, it expired or it was cancelled, leaves
                // nothing to load.
                if (FacebookbidBannerAdapter.this.bidResponse == null) {
                    FacebookbidBannerAdapter.this.notifyFailed(AdErrors.ofSdkMessage("FacebookBidBanner", "facebook bid response is null"));
                    return;
                }
                // The price is read now because bidResponse is cleared at the end of this
                // runnable, before onAdLoaded can fire; it later becomes the ad's cpm.
                final double price = FacebookbidBannerAdapter.this.bidResponse.getPrice();
                FacebookbidBannerAdapter.this.bidResponse.notifyWin();
                final PreemptionAdConfig.AdSize2 configuredSize = ((PreemptionAdConfig) FacebookbidBannerAdapter.this.config).getSize();
                AdSize adSize = null;
                // Same two-size mapping as the bid formats, here to the AdView sizes.
                if (configuredSize.width == 300 && configuredSize.height == 250) {
                    adSize = AdSize.RECTANGLE_HEIGHT_250;
                } else if (configuredSize.width == 320 && configuredSize.height == 50) {
                    adSize = AdSize.BANNER_HEIGHT_50;
                }
                if (adSize == null) {
                    FacebookbidBannerAdapter.this.notifyFailed(AdErrors.byCode(16));
                    return;
                }
                FacebookbidBannerAdapter.this.adView = new AdView(FacebookbidBannerAdapter.this.appContext, FacebookbidBannerAdapter.this.bidResponse.getPlacementId(), adSize);
                // Bound to the Looper of the thread running this posted runnable, so onAdLoaded
                // work runs there.
                final Handler handler = new Handler();
                FacebookbidBannerAdapter.this.adView.setAdListener(new AdListener() {
                    public final void onAdClicked(Ad ad) {
                    }

                    public final void onAdLoaded(final Ad ad) {
                        handler.post(new Runnable() {
                            public final void run() {
                                // A null adView here means cancel cleared it while the load was in
                                // flight.
                                if (FacebookbidBannerAdapter.this.adView != null && ad != null) {
                                    AdLog.logInfoWithTag(FacebookbidBannerAdapter.this.logTag, "onAdLoaded(), Load Success, Facebook!");
                                    AdObject facebookBidBannerAd = new FacebookBidBannerAd(FacebookbidBannerAdapter.this.config, FacebookbidBannerAdapter.this.adView);
                                    facebookBidBannerAd.cpm = (float) price;
                                    ArrayList arrayList = new ArrayList();
                                    arrayList.add(facebookBidBannerAd);
                                    // Cleared before notifyFinished so a later cancel does not
                                    // destroy the view now owned by the delivered ad.
                                    FacebookbidBannerAdapter.this.adView = null;
                                    FacebookbidBannerAdapter.this.notifyFinished(arrayList);
                                    return;
                                }
                                AdLog.logInfoWithTag(FacebookbidBannerAdapter.this.logTag, "onAdLoaded(), Load Success, But The ad is Null, Return!");
                                FacebookbidBannerAdapter.this.notifyFailed(AdErrors.byCode(20));
                            }
                        });
                    }

                    public final void onError(Ad ad, AdError adError) {
                        FacebookbidBannerAdapter.this.notifyFailed(AdErrors.ofSdkMessage("FacebookBidBanner", adError.getErrorMessage()));
                    }

                    public final void onLoggingImpression(Ad ad) {
                    }
                });
                FacebookbidBannerAdapter.this.adView.loadAdFromBid(FacebookbidBannerAdapter.this.bidResponse.getPayload());
                // Clearing the bid after loadAdFromBid means it is used once, and a later cancel
                // does not also send notifyLoss for a bid that already won.
                FacebookbidBannerAdapter.this.bidResponse = null;
            }
        });
    }

    @Override
    public final void cancel() {
        super.cancel();
        // Cleanup is posted to mainHandler so it does not interleave with startRequest or the bid
        // callbacks touching the same fields.
        mainHandler.post(new Runnable() {
            public final void run() {
                if (FacebookbidBannerAdapter.this.adView != null) {
                    FacebookbidBannerAdapter.this.adView.destroy();
                    // Detaching the listener after destroy drops any callback the view might still
                    // send.
                    FacebookbidBannerAdapter.this.adView.setAdListener(null);
                    FacebookbidBannerAdapter.this.adView = null;
                }
                if (FacebookbidBannerAdapter.this.bidResponse != null) {
                    // A bid that was never used is reported to Facebook as lost.
                    FacebookbidBannerAdapter.this.bidResponse.notifyLoss();
                    FacebookbidBannerAdapter.this.bidResponse = null;
                }
            }
        });
    }

    @Override
    public final double getPrice() {
        if (this.bidResponse == null) {
            return -1.0;
        }
        return this.bidResponse.getPrice();
    }
}
