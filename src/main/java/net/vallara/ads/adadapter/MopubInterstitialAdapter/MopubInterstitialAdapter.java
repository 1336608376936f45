/*
 * Loads one MoPub interstitial for a placement, either directly through the MoPub SDK or, when the
 * config's custom params hold a non-empty "mediatedVendor" list, by handing the request to
 * adapters built from those entries. The constructor picks the mode once and builds the vendor
 * adapters, each wired to pass its result straight into this adapter's notifyFinished or
 * notifyFailed. startRequest then either loads the first vendor adapter or, on mainHandler,
 * creates a MoPubInterstitial for the first placement id and turns its load callbacks into an
 * AdObject list or an error. cancel stops the vendor adapters and destroys the SDK object, and
 * static helpers check the API level and start the shared MoPub initializer.
 */
package net.vallara.ads.adadapter.MopubInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.priledor.style.picscollage.AdAdapter;
import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.AdError2;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.AdObject;
import com.priledor.style.picscollage.AdRequestConfig;
import com.priledor.style.picscollage.MapReader;
import com.priledor.style.picscollage.MopubInitializer;
import com.priledor.style.picscollage.MopubInterstitialAd;
import com.priledor.style.picscollage.PreemptionAdConfig;
import com.priledor.style.picscollage.RemoteConfig2;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


public class MopubInterstitialAdapter extends AdAdapter {
    private static final String[] requiredClassNames = new String[]{"com.mopub.mobileads.MoPubInterstitial", "com.mopub.volley.RequestQueue"};
    /**
     * Written in startRequest's posted runnable and cleared in cancel's posted runnable; both run
     * through mainHandler, so they run one after the other on its thread.
     */
    MoPubInterstitial mopubInterstitial;
    /**
     * Set once in the constructor and never null; it is empty when not mediated, so cancel can
     * loop over it without a null check.
     */
    private List<AdAdapter> vendorAdapters;
    /**
     * True only when the mediatedVendor list has at least one entry; it chooses startRequest's
     * branch even if no vendor adapter could be built.
     */
    private boolean isMediatedVendor;

    public MopubInterstitialAdapter(Context context, AdRequestConfig config) {
        super(context, config);
        // The constructor requires a PreemptionAdConfig; any other config subtype throws
        // ClassCastException here.
        PreemptionAdConfig preemptionConfig = (PreemptionAdConfig) config;
        List<AdAdapter> adAdapterList = new ArrayList();
        List mediatedVendorCfg = MapReader.getList(preemptionConfig.customParams, "mediatedVendor");
        if (mediatedVendorCfg == null || mediatedVendorCfg.size() <= 0) {
            this.isMediatedVendor = false;
        } else {
            this.isMediatedVendor = true;
            // Each mediated vendor gets its own adapter whose results are forwarded to this one
            for (int i = 0; i < mediatedVendorCfg.size(); i++) {
                // Each entry must be a Map and is changed in place: it gets "mediateVendor" =
                // "MOPUB" and this config's first id is appended to its own "ids" list. That list
                // must exist and accept adds, and in this mode ids needs at least one element when
                // the constructor runs.
                Map rawConfig = (Map) mediatedVendorCfg.get(i);
                rawConfig.put("mediateVendor", "MOPUB");
                ((List) rawConfig.get("ids")).add(preemptionConfig.ids[0]);
                // The vendor config shares this adapter's placement and listener.
                AdRequestConfig acbConfig = PreemptionAdConfig.fromMap2(rawConfig, preemptionConfig.placement, preemptionConfig.listener);
                AdAdapter adapter = AdAdapter.createAdapter(appContext, acbConfig);
                // A vendor whose adapter cannot be built is logged and skipped, so the list may
                // end up shorter than the config, or empty.
                if (adapter != null) {
                    adapter.listener = new AdAdapter.AdLoadListener() {
                        @Override
                        public final void onLoadResult(List<AdObject> adObjects, AdError2 error) {
                            // Either a null list or a non-null error counts as failure; the error
                            // is passed on as received, even when it is null.
                            if (adObjects == null || error != null) {
                                MopubInterstitialAdapter.this.notifyFailed(error);
                            } else {
                                MopubInterstitialAdapter.this.notifyFinished(adObjects);
                            }
                        }
                    };
                    adAdapterList.add(adapter);
                } else {
                    AdLog.logErrorWithTag("MopubInterstitialAdapter", acbConfig.setting.name + " create failed!");
                }
            }
        }
        AdLog.logErrorWithTag("MopubInterstitialAdapter", "isMediatedVendorAdapter: " + this.isMediatedVendor);
        this.vendorAdapters = adAdapterList;
    }

    @Override
    public final void startRequest() {
        // An empty ids array fails at once with code 15, before either branch is tried.
        if (this.config.ids.length <= 0) {
            AdLog.logError("MoPub adapter must have PlamentId");
            notifyFailed(AdErrors.byCode(15));
        } else if (this.isMediatedVendor) {
            // Only the first vendor adapter is loaded; the others are only cancelled. With none
            // built, the request fails with code 17.
            if (this.vendorAdapters.size() > 0) {
                ((AdAdapter) this.vendorAdapters.get(0)).load();
            } else {
                notifyFailed(AdErrors.byCode(17));
            }
        } else {
            // The SDK object is created and loaded inside a runnable posted to mainHandler, not on
            // the calling thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        MopubInterstitialAdapter.this.mopubInterstitial = new MoPubInterstitial(MopubInterstitialAdapter.this.appContext, MopubInterstitialAdapter.this.config.ids[0]);
                        MopubInterstitialAdapter.this.mopubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                            @Override
                            public void onInterstitialLoaded(MoPubInterstitial interstitialAd) {
                                AdLog.logDebugWithTag("MopubInterstitialAdapter", "onInterstitialLoaded is in = " + Thread.currentThread().getName());
                                if (AdLog.isDebuggable()) {
                                    AdLog.logInfoWithTag("MopubInterstitialAdapter", "onInterstitialLoaded(), ad = " + interstitialAd);
                                }
                                // A load callback without an ad object is reported as a failure,
                                // not as an empty list.
                                if (interstitialAd == null) {
                                    AdLog.logInfoWithTag("MopubInterstitialAdapter", "onInterstitialLoaded(), Load Success, But The ad is Null, Return!");
                                    MopubInterstitialAdapter.this.notifyFailed(AdErrors.ofSdkMessage("Mopub Interstitial", "MoPub ad is null"));
                                    return;
                                }
                                AdLog.logInfoWithTag("MopubInterstitialAdapter", "onInterstitialLoaded(), Load Success, MoPub!");
                                // The field is cleared before the result is delivered, so a later
                                // cancel does not destroy this ad; the MopubInterstitialAd built
                                // below keeps the interstitial itself.
                                MopubInterstitialAdapter.this.mopubInterstitial = null;
                                List<AdObject> list = new ArrayList();
                                list.add(new MopubInterstitialAd(MopubInterstitialAdapter.this.config, interstitialAd));
                                MopubInterstitialAdapter.this.notifyFinished(list);
                            }

                            @Override
                            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                                // A null error code is reported as "Unknown error" under this
                                // config's setting name.
                                String errorMessage = "Unknown error";
                                if (errorCode != null) {
                                    errorMessage = errorCode.toString();
                                }
                                AdLog.logInfoWithTag("MopubInterstitialAdapter", "onInterstitialFailed(), Load failed, MoPub! " + errorMessage);
                                MopubInterstitialAdapter.this.notifyFailed(AdErrors.ofSdkMessage(MopubInterstitialAdapter.this.config.setting.name, errorMessage));
                            }

                            @Override
                            public void onInterstitialShown(MoPubInterstitial interstitial) {

                            }

                            @Override
                            public void onInterstitialClicked(MoPubInterstitial interstitial) {

                            }

                            @Override
                            public void onInterstitialDismissed(MoPubInterstitial interstitial) {

                            }
                        });
                        MopubInterstitialAdapter.this.mopubInterstitial.load();
                    } catch (Throwable e) {
                        MopubInterstitialAdapter.this.notifyFailed(AdErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                    }
                }
            });
        }
    }

    @Override
    public final boolean isLoadable() {
        // Requests can start only after the shared MopubInitializer reports it has finished.
        return MopubInitializer.isInitialized();
    }

    @Override
    public final void configure() {
        this.config.setFrequencyRules(3600, 4, 1);
    }

    /**
     * Returns false below API 16 (Jelly Bean) and true otherwise.
     */
    public static boolean initSDK(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            AdLog.logError("Failed to Create Ad, The Android version wasn't supported! MoPub Interstitial support version is 16");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application application, Runnable runnable) {
        // The app id comes from remote config at adAdapter, mopubinterstitial, appid; the runnable
        // is passed through to the initializer.
        String appId = RemoteConfig2.getString("", new String[]{"adAdapter", "mopubinterstitial", "appid"});
        MopubInitializer.initialize(appId, application, runnable);
    }

    @Override
    public final void cancel() {
        // Vendor adapters are cancelled at once, while the SDK object is destroyed later on
        // mainHandler's thread, after super.cancel has already run.
        for (int i = 0; i < this.vendorAdapters.size(); i++) {
            ((AdAdapter) this.vendorAdapters.get(i)).cancel();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (MopubInterstitialAdapter.this.mopubInterstitial != null) {
                    MopubInterstitialAdapter.this.mopubInterstitial.destroy();
                    MopubInterstitialAdapter.this.mopubInterstitial = null;
                }
            }
        });
        super.cancel();
    }
}
