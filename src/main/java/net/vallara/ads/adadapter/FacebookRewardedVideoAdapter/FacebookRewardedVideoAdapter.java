/*
 * Loads one Facebook rewarded video through the Audience Network SDK and hands it to the AdAdapter
 * base as a FacebookRewardAd. startRequest builds the RewardedVideoAd from the first configured
 * id, attaches the shared listener and starts the load. The listener either reports failure
 * through notifyFailed, or on load posts to the handler set in startRequest, wraps the ad and
 * clears the field before notifyFinished. cancel destroys whatever ad the field still holds.
 * initSDK is a static check that the SDK classes exist and the platform is API 15 or newer.
 */
package net.vallara.ads.adadapter.FacebookRewardedVideoAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.AdRequestConfig;
import com.priledor.style.picscollage.FacebookRewardAd;

import java.util.ArrayList;

import com.priledor.style.picscollage.AdAdapter;

public class FacebookRewardedVideoAdapter extends AdAdapter {
    /**
     * The ad being loaded; it is set in startRequest and nulled once delivered in onAdLoaded, so
     * cancel only destroys an ad that was never handed off.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Built with new Handler(), so it is bound to the Looper of the thread that called
     * startRequest; onAdLoaded posts its work there.
     */
    private Handler handler;

    public FacebookRewardedVideoAdapter(Context context, AdRequestConfig adRequestConfig) {
        super(context, adRequestConfig);
    }

    public static boolean initSDK(Context context) {
        boolean isSupport = false;
        // Resolving the class literals loads the SDK classes; if the SDK is absent at runtime this
        // throws an Error such as NoClassDefFoundError, and the method returns false instead of
        // crashing.
        try {
            RewardedVideoAd.class.getSimpleName();
            RewardedVideoAdListener.class.getSimpleName();
        } catch (Error e) {
            return isSupport;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AdLog.logInfoWithTag("FacebookRewardAdapter", "create Ad, FACEBOOK, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
        } else {
            isSupport = true;
        }
        return isSupport;
    }

    @Override
    public final void configure() {
        this.config.setFrequencyRules(3600, 2, 1);
    }

    @Override
    public final void startRequest() {
        // With no ids there is no placement to load, so the request fails at once without creating
        // an ad.
        if (this.config.ids.length <= 0) {
            AdLog.logErrorWithTag("FacebookRewardAdapter", "Facebook reward Adapter onLoad() must have plamentId");
            notifyFailed(AdErrors.byCode(15));
            return;
        }
        AdLog.logDebugWithTag("FacebookRewardAdapter", "facebook reward adapter on loading");
        this.rewardedVideoAd = new RewardedVideoAd(this.appContext, this.config.ids[0]);
        this.rewardedVideoAd.setAdListener(this.adListener);
        // ids[0] is the placement; a second id, when present, is registered as a test device, and
        // only in debuggable builds.
        if (AdLog.isDebuggable() && this.config.ids.length > 1) {
            AdSettings.addTestDevice(this.config.ids[1]);
        }
        // Exceptions and Errors thrown synchronously by loadAd become a failure notification
        // carrying the stack trace instead of propagating to the caller.
        try {
            this.rewardedVideoAd.loadAd();
        } catch (Exception | Error e) {
            notifyFailed(AdErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
        }
        this.handler = new Handler();
    }

    @Override
    public final void cancel() {
        AdLog.logDebugWithTag("FacebookRewardAdapter", "facebook reward adapter cancelled");
        if (this.rewardedVideoAd != null) {
            this.rewardedVideoAd.destroy();
        }
        super.cancel();
    }

    private RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
        public final void onAdClicked(Ad ad) {
        }

        public final void onError(final Ad ad, AdError adError) {
            final String errorMessage = adError.getErrorMessage();
            AdLog.logDebugWithTag("FacebookRewardAdapter", errorMessage);
            FacebookRewardedVideoAdapter.this.notifyFailed(AdErrors.ofSdkMessage("Facebook Rewarded Video", errorMessage));
        }

        public final void onAdLoaded(final Ad ad) {
            FacebookRewardedVideoAdapter.this.handler.post(new Runnable() {
                public final void run() {
                    if (AdLog.isDebuggable()) {
                        AdLog.logInfoWithTag("FacebookRewardAdapter", "onAdLoaded(), ad = " + String.valueOf(ad));
                    }
                    // A null ad, or a field already cleared by an earlier delivery, is reported as
                    // a failure rather than wrapping nothing.
                    if (ad == null || FacebookRewardedVideoAdapter.this.rewardedVideoAd == null) {
                        AdLog.logInfoWithTag("FacebookRewardAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        FacebookRewardedVideoAdapter.this.notifyFailed(AdErrors.byCode(20));
                        return;
                    }
                    AdLog.logInfoWithTag("FacebookRewardAdapter", "onAdLoaded(), Load Success, Facebook!");
                    FacebookRewardAd facebookRewardAd = new FacebookRewardAd(FacebookRewardedVideoAdapter.this.config, FacebookRewardedVideoAdapter.this.rewardedVideoAd);
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(facebookRewardAd);
                    // Clearing the field before notifyFinished passes ownership to the
                    // FacebookRewardAd, so a later cancel does not destroy an ad already
                    // delivered.
                    FacebookRewardedVideoAdapter.this.rewardedVideoAd = null;
                    FacebookRewardedVideoAdapter.this.notifyFinished(arrayList);
                }
            });
        }

        // Impression, close and completion events are not acted on by the adapter.
        public final void onLoggingImpression(Ad ad) {
        }

        public final void onRewardedVideoClosed() {
        }

        public final void onRewardedVideoCompleted() {
        }
    };
}
