/*
 * Loads Inneractive banner ads, one ad spot per request. initializeSDK reads the app id from
 * RemoteConfig2 and starts the Inneractive SDK once per process, recording this in a static flag
 * that isLoadable reports for every instance. startRequest builds and requests the spot in a task
 * on the main looper, and requestListener wraps a filled spot in an InneractiveBannerAd for
 * notifyFinished. cancel posts its cleanup to the same looper, so it runs after a request task
 * queued earlier.
 */
package net.vallara.ads.adadapter.InneractiveBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveAdViewVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.AdRequestConfig;
import com.priledor.style.picscollage.AdSdkManager;
import com.priledor.style.picscollage.InneractiveBannerAd;
import com.priledor.style.picscollage.RemoteConfig2;

import java.util.ArrayList;
import java.util.List;

import com.priledor.style.picscollage.AdAdapter;

public class InneractiveBannerAdapter
        extends AdAdapter
{
    /**
     * Static flag shared by every instance and reported by isLoadable. It is set after a
     * non-empty app id is found, or when the SDK was already initialized elsewhere.
     */
    private static boolean sdkInitialized = false;
    private InneractiveAdSpot adSpot;
    InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
        @Override
        public final void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode)
        {
            notifyFailed(AdErrors.ofSdkMessage("Inneractive Banner", inneractiveErrorCode.toString()));
        }

        @Override
        public final void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot)
        {
            // adSpot is null once cancel has destroyed the spot, so a late success is dropped
            // without notifying.
            if (adSpot == null)
            {
                return;
            }
            List list = new ArrayList<>();
            list.add(new InneractiveBannerAd(config, adSpot));
            // The listener is detached and the field cleared before notifying, so a later cancel
            // leaves the delivered spot to the InneractiveBannerAd instead of destroying it.
            adSpot.setRequestListener(null);
            adSpot = null;
            notifyFinished(list);
        }
    };
    private Handler mainHandler;

    public InneractiveBannerAdapter(Context context, AdRequestConfig adRequestConfig) {
        super(context, adRequestConfig);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void initializeSDK(final Application application, final Runnable runnable) {
        if (sdkInitialized) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // Unlike the already-initialized path, a missing SDK returns without running the runnable.
        if (!initSDK(application)) {
            return;
        }
        Handler handlder = new Handler();
        updateGdprConsentGranted(AdSdkManager.SingletonHolder.getInstance().isAdAllowed());
        // Setup runs as a task posted to the calling thread's looper, and the flag is checked
        // again inside because an earlier posted task may already have set it.
        handlder.post(new Runnable() {
            @Override
            public final void run() {
                if (!sdkInitialized) {
                    if (!InneractiveAdManager.wasInitialized())
                    {
                        // An empty app id under adAdapter/inneractivebanner/appid aborts setup:
                        // the flag stays false and the runnable never runs, so isLoadable keeps
                        // returning false.
                        String appId = RemoteConfig2.getString("", new String[]{"adAdapter", "inneractivebanner", "appid"});
                        if (TextUtils.isEmpty(appId)) {
                            AdLog.logWarn("AppId is empty, initSDK failed.");
                            return;
                        }
                        sdkInitialized = true;
                        InneractiveAdManager.initialize(application.getApplicationContext(), appId);
                        InneractiveAdManager.setLogLevel(2);
                        AdLog.logDebugWithTag(InneractiveBannerAdapter.class.getName(), "InneractiveAdManager initialize");
                    } else {
                        sdkInitialized = true;
                    }
                }
                if (runnable != null) {
                    // The runnable is posted rather than run inline, so it executes after this
                    // task on the same looper.
                    handlder.post(runnable);
                }
            }
        });
    }

    public static boolean initSDK(Context context) {
        try {
            // Touching the class forces it to load; if the SDK is absent, the resulting Error
            // (such as NoClassDefFoundError) is caught and false is returned.
            InneractiveAdManager.class.getSimpleName();
        } catch (Error error) {
            AdLog.logDebugWithTag(InneractiveBannerAdapter.class.getName(), "SDK class not Found");
            return false;
        }
        return true;
    }

    public static void updateGdprConsentGranted(boolean granted) {
        InneractiveAdManager.setGdprConsent(granted);
    }

    @Override
    public final void cancel() {
        super.cancel();
        // Cleanup shares the main-looper queue with startRequest's task. For example, a cancel
        // called right after startRequest still destroys the spot that the earlier task creates.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (adSpot != null) {
                    adSpot.setRequestListener(null);
                    adSpot.destroy();
                    adSpot = null;
                }
            }
        });
    }

    @Override
    public final boolean isLoadable() {
        return sdkInitialized;
    }

    @Override
    public final void configure() {
        config.setFrequencyRules(3600, 20, 5);
    }

    @Override
    public final void startRequest() {
        // Only ids[0] is used as the spot id; an empty array fails with code 15 before anything is
        // posted.
        if (config.ids.length <= 0) {
            AdLog.logError("InneractiveBannerAdapter onLoad() must have spot_id");
            notifyFailed(AdErrors.byCode(15));
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                adSpot = InneractiveAdSpotManager.get().createSpot();
                // The spot gets one view unit controller carrying a video content controller
                // before the listener is set and the request is made.
                InneractiveAdViewUnitController controller = new InneractiveAdViewUnitController();
                adSpot.addUnitController(controller);
                controller.addContentController(new InneractiveAdViewVideoContentController());
                adSpot.setRequestListener(requestListener);
                InneractiveAdRequest request = new InneractiveAdRequest(config.ids[0]);
                try {
                    adSpot.requestAd(request);
                } catch (Exception | Error e) {
                    notifyFailed(AdErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                }
            }
        });
    }
}
