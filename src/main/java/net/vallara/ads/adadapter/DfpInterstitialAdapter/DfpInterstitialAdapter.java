/*
 * Loads one DFP publisher interstitial ad, or hands the request to vendor adapters listed under
 * "mediatedVendor" in the config's custom params. The constructor builds those child adapters and
 * routes each child's result to this adapter's notifyFinished or notifyFailed. When there are no
 * such entries, startRequest posts to a main-thread handler that creates a
 * PublisherInterstitialAd, attaches a listener and loads it. A loaded ad is wrapped in an
 * AdmobInterstitialAd and the field is cleared. cancel stops the children and detaches any pending
 * ad on the same handler.
 */
package net.vallara.ads.adadapter.DfpInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.priledor.style.picscollage.AdAdapter;
import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.AdError2;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.AdObject;
import com.priledor.style.picscollage.AdRequestConfig;
import com.priledor.style.picscollage.AdmobInterstitialAd;
import com.priledor.style.picscollage.AdSdkManager;
import com.priledor.style.picscollage.GoogleAdCommon;
import com.priledor.style.picscollage.MapReader;
import com.priledor.style.picscollage.PreemptionAdConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


/**
 * Dfp 插全屏
 */
public class DfpInterstitialAdapter extends AdAdapter {
    private static final String TAG = DfpInterstitialAdapter.class.getSimpleName();
    PublisherInterstitialAd publisherAd;
    /**
     * Static, so it is shared by every instance and stays set for the life of the process once
     * markUnsupported runs; only initSDK reads it.
     */
    private static boolean unsupported = false;
    /**
     * Child adapters built from the mediatedVendor entries, empty when there are none;
     * startRequest loads only the first, but cancel cancels all of them.
     */
    private List<AdAdapter> adapters;
    /**
     * True whenever the mediatedVendor list is non-empty, even if no child could be created;
     * startRequest then fails with code 17.
     */
    private boolean mediatedVendorAdapter;
    // The ad's creation, load callbacks and destroy run in order on this main-thread handler.
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DfpInterstitialAdapter(Context context, AdRequestConfig config) {
        super(context, config);
        // The cast requires config to be a PreemptionAdConfig, otherwise construction throws
        // ClassCastException.
        AdRequestConfig adConfig = (PreemptionAdConfig) config;

        List<AdAdapter> adapterBases = new ArrayList<>();

        List<Map<String, Object>> map2s = (List<Map<String, Object>>) (List) MapReader.getList(adConfig.customParams, "mediatedVendor");
        if (map2s != null && map2s.size() > 0) {
            mediatedVendorAdapter = true;
            for (int i = 0; i < map2s.size(); i++) {
                Map<String, Object> map = map2s.get(i);
                // Each entry map is changed in place before it becomes a child config: it is
                // tagged with "DFP", and this adapter's first id is appended to its "ids" list.
                // For example, ids ["a"] with ids[0] "x" become ["a", "x"]. This needs a mutable
                // "ids" list in every entry and at least one id in config.ids.
                map.put("mediateVendor", "DFP");
                List<String> list = (List<String>) map.get("ids");
                list.add(adConfig.ids[0]);
                AdRequestConfig config1 = PreemptionAdConfig.fromMap(map, adConfig.placement, adConfig.listener);
                AdAdapter adapterBase = AdAdapter.createAdapter(appContext, config1);
                if (adapterBase != null) {
                    // A result counts as success only when data is non-null and error2 is null;
                    // every other combination is forwarded as a failure carrying error2.
                    adapterBase.listener = new AdAdapter.AdLoadListener() {
                        @Override
                        public final void onLoadResult(List<AdObject> data, AdError2 error2) {
                            if (data != null && error2 == null) {
                                DfpInterstitialAdapter.this.notifyFinished(data);
                            } else {
                                DfpInterstitialAdapter.this.notifyFailed(error2);
                            }
                        }
                    };
                    adapterBases.add(adapterBase);
                } else {
                    AdLog.logErrorWithTag(TAG, config1.setting.name + " create failed!");
                }
            }
        } else {
            mediatedVendorAdapter = false;
        }
        AdLog.logErrorWithTag(TAG, "isMediatedVendorAdapter: " + mediatedVendorAdapter);
        this.adapters = adapterBases;
    }

    public static void markUnsupported() {
        unsupported = true;
    }

    /**
     * Returns false below API 14, or when the unsupported flag is set on a device flagged by
     * GoogleAdCommon at API 24 or later. Otherwise it probes the SDK classes.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AdLog.logError("Failed to Create Ad, The Android version wasn't supported! DFPBanner support version is " + Build.VERSION_CODES.ICE_CREAM_SANDWICH);
            return false;
        }
        if (unsupported && GoogleAdCommon.isHuaweiDevice && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return false;
        }
        try {
            // Touching the classes forces them to load, so a missing SDK raises an Error, caught
            // below as false.
            PublisherInterstitialAd.class.getName();
            PublisherAdRequest.class.getName();
            return true;
        } catch (Error error) {
            return false;
        }
    }

    public static void initializeSDK(final Application application, final Runnable completionHandler) {
        GoogleAdCommon.initialize(application, completionHandler, mainHandler);
    }

    @Override
    public boolean isLoadable() {
        return GoogleAdCommon.canShowAds();
    }

    @Override
    public void configure() {
        config.setFrequencyRules(3600, 100,5);
    }

    @Override
    public final void startRequest() {
        // An empty id array fails with code 15 before the mediated branch, so the mediated path
        // also needs an id.
        if (config.ids.length <= 0) {
            String errorTips = this.getClass().getSimpleName() + " Adapter onLoad() must have plamentId";
            AdLog.logErrorWithTag(TAG, errorTips);
            notifyFailed(AdErrors.byCode(15));
            return;
        }
        // The mediated path never creates a publisher ad; the remaining children exist only so
        // cancel can reach them.
        if (mediatedVendorAdapter) {
            if (adapters.size() > 0) {
                adapters.get(0).load();
            } else {
                notifyFailed(AdErrors.byCode(17));
            }
            return;
        }
        // Creation and loading run on the main-thread handler, so startRequest returns before the
        // request starts, and this task is ordered with the handler tasks posted by cancel.
        handler.post(new Runnable() {
            @Override
            public void run() {
                publisherAd = new PublisherInterstitialAd(appContext);
                publisherAd.setAdUnitId(config.ids[0]);
                publisherAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Both callbacks re-post to the same handler. If a cancel task ran in
                        // between, publisherAd is null and the load is reported as a failure
                        // instead of producing an ad.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (publisherAd != null) {
                                    List<AdObject> adObjects = new ArrayList<>();
                                    adObjects.add(new AdmobInterstitialAd(config, publisherAd));
                                    // Detaching the listener and clearing the field leaves the ad
                                    // owned by the wrapper, so a later cancel does not detach it.
                                    publisherAd.setAdListener(null);
                                    publisherAd = null;
                                    DfpInterstitialAdapter.this.notifyFinished(adObjects);
                                } else {
                                    DfpInterstitialAdapter.this.notifyFailed(AdErrors.create(0, "publisherInterstitialAd is null"));
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(final int errorCode) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DfpInterstitialAdapter.this.notifyFailed(AdErrors.ofSdkCode(config.setting.name, errorCode));
                            }
                        });
                    }
                });
                PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
                // The "npa" extra set to "1" asks for non-personalized ads when the ad manager
                // does not allow personalized ones.
                if (!AdSdkManager.SingletonHolder.getInstance().isAdAllowed()) {
                    // 请求非个性化广告
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    request.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }
                if (!TextUtils.isEmpty(config.contentUrl)) {
                    request.setContentUrl(config.contentUrl);
                }

                // Only in debuggable builds, and only when a second, non-empty id exists, that id
                // and a fixed device id are both registered as test devices.
                if (AdLog.isDebuggable()) {
                    if (config.ids.length > 1) {
                        String adMobTestDeviceId = config.ids[1];
                        if (!TextUtils.isEmpty(adMobTestDeviceId)) {
                            request.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                            request.addTestDevice(adMobTestDeviceId);
                        }
                    }
                }

                // Failures while building or loading, including Errors, become code 9 with the
                // exception text rather than escaping the handler task.
                try {
                    PublisherAdRequest publisherAdRequest = request.build();
                    publisherAd.loadAd(publisherAdRequest);
                } catch (Exception | Error e) {
                    DfpInterstitialAdapter.this.notifyFailed(AdErrors.create(9, e.toString()));
                }
            }
        });
    }

    @Override
    public final void cancel() {
        // Children are cancelled at once. The publisher ad is detached in a posted task, so it
        // runs after any creation task that is still queued.
        for (int i = 0; i < adapters.size(); i++) {
            adapters.get(i).cancel();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (publisherAd != null) {
                    publisherAd.setAdListener(null);
                    publisherAd = null;
                }
            }
        });
        super.cancel();
    }
}
