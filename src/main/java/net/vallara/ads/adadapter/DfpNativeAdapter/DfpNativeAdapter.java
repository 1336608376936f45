/*
 * Requests one DFP native ad through an AdLoader, accepting app-install ads, content ads or both,
 * as the config's ad types select. startRequest builds native options with portrait images and a
 * video mute setting taken from custom params. It registers a listener for each requested format,
 * adds consent, content-URL and test-device settings to a PublisherAdRequest, and loads. A loaded
 * ad is wrapped in AdmobNativeAd2 and reported. The adListener field handles the loader's failure
 * callback and, through the wrapper, later click and destroy events. nativeAd holds the current
 * wrapper so clicks can be forwarded until it is destroyed.
 */
package net.vallara.ads.adadapter.DfpNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.priledor.style.picscollage.AdAdapter;
import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.AdObject;
import com.priledor.style.picscollage.AdRequestConfig;
import com.priledor.style.picscollage.AdSdkManager;
import com.priledor.style.picscollage.AdmobNativeAd2;
import com.priledor.style.picscollage.GoogleAdCommon;
import com.priledor.style.picscollage.MapReader;
import com.priledor.style.picscollage.NativeAdCallback;

import java.util.ArrayList;

/**
 * Dfp 原生广告
 */
public class DfpNativeAdapter extends AdAdapter {
    private String logTag = "AcbLog.".concat(DfpNativeAdapter.class.getSimpleName());
    private AdLoader adLoader;
    /**
     * Read once in the constructor from the "videoStartMuted" custom param, with true passed as
     * the fallback; applied to every request's video options.
     */
    private boolean videoStartMuted;
    /**
     * The most recently wrapped ad. It is set by either load callback, cleared by onAdDestroyed,
     * and used only to forward clicks.
     */
    private AdmobNativeAd2 nativeAd;

    public DfpNativeAdapter(Context context, AdRequestConfig config) {
        super(context, config);
        videoStartMuted = MapReader.getBoolean(config.customParams, true, new String[]{"videoStartMuted"});
    }

    @Override
    public final void startRequest() {
        try {
            // With no ids, the request fails with code 15 and no loader is built.
            if (config.ids.length <= 0) {
                String errorTips = "onLoad must have plamentId";
                AdLog.logErrorWithTag(logTag, errorTips);
                notifyFailed(AdErrors.byCode(15));
                return;
            }

            NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
            // False makes the SDK download image assets itself instead of handing back only their
            // URLs.
            optionsBuilder.setReturnUrlsForImageAssets(false);
            optionsBuilder.setAdChoicesPlacement(2);
            optionsBuilder.setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT);
            VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
            videoOptionsBuilder.setStartMuted(videoStartMuted);
            optionsBuilder.setVideoOptions(videoOptionsBuilder.build());
            NativeAdOptions options = optionsBuilder.build();

            try {
                AdLoader.Builder builder = new AdLoader.Builder(appContext, config.ids[0]);
                // Type 1 registers the app-install listener and type 2 the content listener. With
                // neither type, no format listener is registered.
                if (config.hasAdType(1)) {
                    AdLog.logDebug("Admob load categogy : app");
                    builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                            AdLog.logInfoWithTag(logTag, "onAppInstallAdLoaded()");
                            // A null ad from the SDK is reported as code 20 instead of being
                            // wrapped.
                            if (appInstallAd == null) {
                                notifyFailed(AdErrors.byCode(20));
                                return;
                            }
                            // The wrapper receives adListener, so its click and destroy events
                            // come back to this adapter.
                            nativeAd = new AdmobNativeAd2(config,null,appInstallAd,adListener);
                            ArrayList<AdObject> list = new ArrayList<AdObject>();
                            list.add(nativeAd);
                            notifyFinished(list);
                        }
                    });
                }
                if (config.hasAdType(2)) {
                    AdLog.logDebug("Admob load categogy : link");
                    builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener(){
                        @Override
                        public void onContentAdLoaded(NativeContentAd contentAd) {
                            AdLog.logInfoWithTag(logTag, "onContentAdLoaded()");
                            if(contentAd == null){
                                notifyFailed(AdErrors.byCode(20));
                                return;
                            }
                            nativeAd = new AdmobNativeAd2(config,contentAd,null,adListener);
                            ArrayList<AdObject> list = new ArrayList<AdObject>();
                            list.add(nativeAd);
                            notifyFinished(list);
                        }
                    });
                }
                // Instance initializers run before the constructor body, so adListener is already
                // set here. A NullPointerException while building is reported as code 9 with its
                // stack trace, and the method returns before loadAd.
                adLoader = builder.withAdListener(adListener).withNativeAdOptions(options).build();
            } catch (NullPointerException e) {
                notifyFailed(AdErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                return;
            }
            // The "npa" extra set to "1" asks for non-personalized ads when the ad manager does
            // not allow personalized ones.
            PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();
            if (!AdSdkManager.SingletonHolder.getInstance().isAdAllowed()) {
                // 请求非个性化广告
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            if (!TextUtils.isEmpty(config.contentUrl)) {
                requestBuilder.setContentUrl(config.contentUrl);
            }
            // In debuggable builds exactly one test device is added: the second id when it is
            // present and non-empty, otherwise a fixed device id.
            if (AdLog.isDebuggable()) {
                String adMobTestDeviceId;
                if (config.ids.length > 1 && !TextUtils.isEmpty(config.ids[1])) {
                    adMobTestDeviceId = config.ids[1];
                } else {
                    adMobTestDeviceId = "B3EEABB8EE11C2BE770B684D95219ECB";
                }
                requestBuilder.addTestDevice(adMobTestDeviceId);
            }
            // The outer catch of Throwable turns anything thrown up to this call, including
            // Errors, into code 9 with the exception text.
            adLoader.loadAd(requestBuilder.build());

        } catch (Throwable e) {
            notifyFailed(AdErrors.create(9, e.toString()));
        }

    }

    @Override
    public boolean isLoadable() {
        return GoogleAdCommon.canShowAds();
    }

    /**
     * @param context android
     * @return 是否有此sdk
     */
    public static boolean initSDK(final Context context) {
        // Touching AdLoader forces the class to load, so a missing SDK raises an Error and the
        // method returns false.
        try {
            AdLoader.class.getSimpleName();
            return true;
        } catch (Error error) {
            return false;
        }
    }

    public static void initializeSDK(final Application application, final Runnable completionHandler) {
        GoogleAdCommon.initialize(application, completionHandler, mainHandler);
    }

    @Override
    public void configure() {
        // Uses the same frequency rule values as the interstitial adapter.
        config.setFrequencyRules(3600, 100,5);
    }


    /**
     * This single callback object is passed both to the AdLoader and to each AdmobNativeAd2 it
     * creates.
     */
    NativeAdCallback adListener = new NativeAdCallback() {

        /**
         * 广告被点击
         */
        @Override
        public void onAdLeftApplication() {
            // Leaving the application is counted as a click and forwarded only while a wrapped ad
            // is held.
            AdLog.logInfoWithTag(logTag, "onAdLeftApplication(), The Ad Is Clicked.");
            if (nativeAd != null) {
                nativeAd.onAdClicked2();
            }
        }

        @Override
        public void onAdDestroyed() {
            // Once the ad is destroyed, later leave-application events are no longer forwarded as
            // clicks.
            nativeAd = null;
        }

        @Override
        public void onAdClosed() {
            AdLog.logInfoWithTag(logTag, "onAdClosed()");
        }

        @Override
        public void onAdOpened() {
            AdLog.logInfoWithTag(logTag, "onAdOpened()");
        }

        /**
         * 广告加载失败
         */
        @Override
        public void onAdFailedToLoad(int error) {
            AdLog.logInfoWithTag(logTag, "onAdFailedToLoad(), Admob Native Ad Request Failed! error code = " + String.valueOf(error));
            // Failures are mapped with the fixed name "Dfp Native", not the config's setting name
            // as in the interstitial adapter.
            notifyFailed(AdErrors.ofSdkCode("Dfp Native", error));
        }

    };

}
