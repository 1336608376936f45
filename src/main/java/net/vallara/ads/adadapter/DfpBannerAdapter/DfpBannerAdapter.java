/*
 * Loads a banner either directly through a DFP PublisherAdView or through child adapters listed in
 * the config. The constructor reads the "mediatedVendor" list from the custom params and builds
 * one child adapter per entry, forwarding each child's result to this adapter. startRequest then
 * loads the first child, or, when there is no list, posts a DfpBannerLoadTask to the main-thread
 * handler. That task, the success and fail tasks of its listener, and cancel all share the
 * publisherAdView field. The config must be a PreemptionAdConfig, since the constructor casts it.
 */
package net.vallara.ads.adadapter.DfpBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.priledor.style.picscollage.AdAdapter;
import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.AdError2;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.AdObject;
import com.priledor.style.picscollage.AdRequestConfig;
import com.priledor.style.picscollage.GoogleAdCommon;
import com.priledor.style.picscollage.MapReader;
import com.priledor.style.picscollage.PreemptionAdConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


public class DfpBannerAdapter extends AdAdapter {
    private static final String logTag = "DfpBannerAdapter";
    /**
     * Set only by setSdkFlagged; on devices with GoogleAdCommon's device flag and API 24 or
     * higher, it makes initSDK return false.
     */
    private static boolean sdkFlagged = false;

    public static void setSdkFlagged() {
        sdkFlagged = true;
    }

    public static boolean initSDK(Context ctx) {
        // Example: API 13 returns false here, while API 14 goes on to the device and class checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AdLog.logError("Failed to Create Ad, The Android version wasn't supported! DFPBanner support version is 14");
            return false;
        }
        if (sdkFlagged && GoogleAdCommon.isHuaweiDevice && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return false;
        }

        // Fails when the Google ads classes are not on the classpath
        try {
            PublisherAdView.class.getName();
            AdRequest.class.getName();
        } catch (NoClassDefFoundError e) {
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application app, Runnable callback) {
        GoogleAdCommon.initialize(app, callback, backgroundHandler);
    }

    /**
     * Main-looper handler; load tasks and view cleanup are posted here, so they run in the order
     * they were posted.
     */
    Handler handler;
    /**
     * Set by DfpBannerLoadTask and set back to null when DfpBannerSuccessTask hands the view off
     * or when cancel destroys it.
     */
    PublisherAdView publisherAdView;
    /**
     * True once the custom params held at least one vendor entry, even if no child adapter could
     * be created from it.
     */
    private boolean mediated;
    private List<AdAdapter> adapters;

    public DfpBannerAdapter(Context context, AdRequestConfig config) {
        super(context, config);
        handler = new Handler(Looper.getMainLooper());
        createMediatedAdapters(context, (PreemptionAdConfig) config);
    }

    @Override
    public boolean isLoadable() {
        return GoogleAdCommon.canShowAds();
    }

    @Override
    public void configure() {
        config.setFrequencyRules(3600, 100, 5);
    }

    private void createMediatedAdapters(Context context, PreemptionAdConfig config) {
        List<AdAdapter> adFutures = new ArrayList<>();
        List campaignExData = MapReader.getList(config.customParams, "mediatedVendor");
        if (campaignExData != null && campaignExData.size() > 0) {
            mediated = true;
            Map mediatedVendorExData;
            AdRequestConfig mediatedVendorAdConfig;
            for (int i = 0; i < campaignExData.size(); i++) {
                mediatedVendorExData = (Map) campaignExData.get(i);
                // Each vendor map is changed in place: it is tagged "mediateVendor" = "DFP", and
                // this adapter's first id is appended to its "ids" list, which must therefore
                // exist and be mutable.
                mediatedVendorExData.put("mediateVendor", "DFP");
                List<String> placementIds = (List<String>) mediatedVendorExData.get("ids");
                if (config.ids.length > 0) {
                    placementIds.add(config.ids[0]);
                }
                mediatedVendorAdConfig = PreemptionAdConfig.fromMap2(mediatedVendorExData, config.placement, config.listener);
                // Entries that yield no adapter are logged and skipped, so adapters can end up
                // shorter than the vendor list, or empty.
                AdAdapter adAdapter = AdAdapter.createAdapter(appContext, mediatedVendorAdConfig);
                if (adAdapter != null) {
                    adAdapter.listener = new AdAdapter.AdLoadListener() {
                        @Override
                        public void onLoadResult(List<AdObject> adObjects, AdError2 error) {
                            // Only a non-null list with no error counts as loaded. Otherwise
                            // error is passed on, even when it is null.
                            if (adObjects != null && error == null) {
                                notifyFinished(adObjects);
                            } else {
                                notifyFailed(error);
                            }
                        }
                    };
                    adFutures.add(adAdapter);
                } else {
                    AdLog.logErrorWithTag(logTag, mediatedVendorAdConfig.setting.name + " create failed!");
                }
            }
        } else {
            mediated = false;
        }
        AdLog.logErrorWithTag(logTag, "isMediatedVendorAdapter: " + mediated);
        this.adapters = adFutures;
    }

    @Override
    public final void startRequest() {
        if (config.ids.length <= 0) {
            AdLog.logErrorWithTag(DfpBannerAdapter.class.getName(), getClass().getSimpleName() + " Adapter onLoad() must have plamentId");
            notifyFailed(AdErrors.byCode(15));
            return;
        }
        if (mediated) {
            // Only the first child adapter is loaded; with two vendor entries both created,
            // adapters.get(1) is never loaded here. When every creation failed, the request ends
            // with error code 17.
            if (adapters.size() > 0) {
                adapters.get(0).load();
            } else {
                notifyFailed(AdErrors.byCode(17));
            }
        } else {
            handler.post(new DfpBannerLoadTask(this));
        }
    }

    @Override
    public final void cancel() {
        // Children are cancelled first. The view cleanup is posted to the handler, so it runs
        // after any load task already queued there, and destroy happens on the main thread.
        for (int i = 0; i < adapters.size(); i++) {
            adapters.get(i).cancel();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(publisherAdView != null) {
                    publisherAdView.destroy();
                    publisherAdView.setAdListener(null);
                    publisherAdView = null;
                }
            }
        });
        super.cancel();
    }
}
