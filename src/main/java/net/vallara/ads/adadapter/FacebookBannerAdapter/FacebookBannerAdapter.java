/*
 * Loads a single Facebook Audience Network banner and hands it over wrapped in a FacebookBannerAd.
 * All view work runs on a Handler bound to the main looper: startRequest picks the AdView size
 * from the config, attaches a listener and starts loading; onAdLoaded posts again before handing
 * the view off; cancel posts the teardown. The adView field is shared by these steps and is
 * cleared both on hand-off and on cancel, so whichever runs first decides what happens to the
 * view.
 */
package net.vallara.ads.adadapter.FacebookBannerAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.FacebookBannerAd;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.PreemptionAdConfig;
import com.priledor.style.picscollage.AdRequestConfig;

import java.util.ArrayList;
import java.util.List;

import com.priledor.style.picscollage.AdAdapter;

public class FacebookBannerAdapter extends AdAdapter {
    private AdView adView = null;
    private Handler handler = new Handler(Looper.getMainLooper());

    public FacebookBannerAdapter(Context context, AdRequestConfig config) {
        super(context, config);
    }

    public static boolean initSDK(Context applicationContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AdLog.logError("Failed to Create Ad, The Android version wasn't supported! Mopub support version is " + 16);
            return false;
        } else {

            return true;
        }
    }

    @Override
    public final void configure() {
        config.configureFrequency(20);
    }


    @Override
    public final void startRequest() {
        // An empty id list fails with code 15 before anything is posted; ids[0] is the placement
        // id.
        if (config.ids.length <= 0) {
            AdLog.logError("FacebookBanner Adapter onLoad() must have PlacementId");
            notifyFailed(AdErrors.byCode(15));
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {

                // The config must be a PreemptionAdConfig here, and only two sizes are accepted:
                // 300x250 becomes RECTANGLE_HEIGHT_250 and 320x50 becomes BANNER_HEIGHT_50, while
                // for example 320x100 falls through to failure code 16 without creating a view.
                PreemptionAdConfig.AdSize2 size = ((PreemptionAdConfig) config).getSize();

                if (size.width == 300 && size.height == 250) {
                    adView = new AdView(appContext, config.ids[0], AdSize.RECTANGLE_HEIGHT_250);
                } else if (size.width == 320 && size.height == 50) {
                    adView = new AdView(appContext, config.ids[0], AdSize.BANNER_HEIGHT_50);
                } else {
                    notifyFailed(AdErrors.byCode(16));
                    return;
                }

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        AdLog.logDebugWithTag(FacebookBannerAdapter.class.getName(), "adLoader onFailure : " + adError.getErrorMessage());

                        notifyFailed(AdErrors.ofSdkMessage("Facebook Banner", adError.getErrorMessage()));
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        //Nothing
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        //Nothing
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        // Posting again keeps the hand-off on the main looper, and the null check
                        // drops the result when cancel already destroyed and cleared the view.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (adView == null) {
                                    return;
                                }

                                List expressAdList = new ArrayList<>();
                                expressAdList.add(new FacebookBannerAd(config, adView));
                                // Clearing the field before notifying means a later cancel will
                                // not destroy the view now owned by the FacebookBannerAd.
                                adView = null;
                                notifyFinished(expressAdList);
                            }
                        });
                    }
                });

                // In debuggable builds an optional second id is registered as a test device.
                if (AdLog.isDebuggable() && config.ids.length > 1) {
                    if (!TextUtils.isEmpty(config.ids[1])) {
                        AdSettings.addTestDevice(config.ids[1]);
                    }
                }
                // Any throw from loadAd is reported as code 9 with the stack trace text instead of
                // escaping the posted task.
                try {
                    AdView loadingView = adView;
                    loadingView.loadAd();
                } catch (Throwable e) {
                    notifyFailed(AdErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                }
            }
        });
    }

    @Override
    public final void cancel() {
        // The base cancel runs first; the view teardown is posted so it happens on the same looper
        // that created and loads the view.
        super.cancel();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.destroy();
                    adView.setAdListener(null);
                    adView = null;
                }
            }
        });
    }

}
