/*
 * Loads one MoPub native ad for the first placement id and returns it wrapped as a MopubNativeAd.
 * startRequest builds the MoPubNative loader on the main looper, registers a static renderer, asks
 * for five assets plus optional keywords from placement config, and makes the request. The
 * loader's listener turns a StaticNativeAd into notifyFinished and anything else into
 * notifyFailed. cancel runs super.cancel first and then destroys the loader on the main looper,
 * and static helpers check the API level and start the shared MoPub initializer.
 */
package net.vallara.ads.adadapter.MopubNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.priledor.style.picscollage.AdAdapter;
import com.priledor.style.picscollage.AdConfigUtil;
import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.AdRequestConfig;
import com.priledor.style.picscollage.MopubInitializer;
import com.priledor.style.picscollage.MopubNativeAd;
import com.priledor.style.picscollage.RemoteConfig2;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class MopubNativeAdapter extends AdAdapter {
    /**
     * Assigned and cleared only inside runnables posted to the main looper, so all access happens
     * on the UI thread.
     */
    private MoPubNative nativeLoader;

    @Override
    public final void startRequest() {
        // An empty ids array fails with code 15 and returns before anything is posted.
        if (this.config.ids.length <= 0) {
            AdLog.logError("Mopub adapter must have PlamentId");
            notifyFailed(AdErrors.byCode(15));
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                try {
                    // The listener is passed at construction, so results for this request always
                    // go through the callbacks below.
                    MopubNativeAdapter.this.nativeLoader = new MoPubNative(MopubNativeAdapter.this.appContext, MopubNativeAdapter.this.config.ids[0], new MoPubNative.MoPubNativeNetworkListener() {
                        @Override
                        public final void onNativeLoad(NativeAd nativeAd) {
                            // Only a StaticNativeAd is accepted; a null ad or any other base ad
                            // type takes the else branch and fails with code 0, although the log
                            // text mentions only null.
                            if (nativeAd != null && nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
                                AdLog.logDebugWithTag("MopubAdapter_TAG", "mopub nativead load success");
                                MopubNativeAd mopubNativeAd = new MopubNativeAd(MopubNativeAdapter.this.config, MopubNativeAdapter.this.appContext, nativeAd);
                                List adlist = new ArrayList();
                                adlist.add(mopubNativeAd);
                                MopubNativeAdapter.this.notifyFinished(adlist);
                            } else {
                                AdLog.logDebug("onLoad().onNativeLoad() nativeAd null");
                                MopubNativeAdapter.this.notifyFailed(AdErrors.create(0, "Expected StaticNativeAd but is not"));
                            }
                        }

                        @Override
                        public final void onNativeFail(NativeErrorCode errorCode) {
                            // The failure message is the SDK error code's text, tagged with this
                            // config's setting name.
                            MopubNativeAdapter.this.notifyFailed(AdErrors.ofSdkMessage(MopubNativeAdapter.this.config.setting.name, errorCode.toString()));
                        }
                    });
                } catch (Throwable e) {
                    MopubNativeAdapter.this.notifyFailed(AdErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                    // Returning here keeps a failed construction from reaching the renderer and
                    // request steps below.
                    return;
                }

                // The request asks for title, text, main image, call-to-action text and icon.
                EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE);
                RequestParameters.Builder requestParams = new RequestParameters.Builder().desiredAssets(desiredAssets);
                // Keywords are looked up by placement; a null or empty value leaves them unset.
                String keywords = AdConfigUtil.getConfigValue(MopubNativeAdapter.this.config.placement);
                if (!TextUtils.isEmpty(keywords)) {
                    AdLog.logInfoWithTag("MopubNative", "keywords" + keywords);
                    requestParams.keywords(keywords);
                }
                RequestParameters requestParameters = requestParams.build();
                ViewBinder viewBinder = new ViewBinder.Builder(0).build();
                MoPubStaticNativeAdRenderer staticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
                // The renderer is registered before makeRequest so the loader has a renderer when
                // the ad arrives.
                MopubNativeAdapter.this.nativeLoader.registerAdRenderer(staticNativeAdRenderer);
                try {
                    MopubNativeAdapter.this.nativeLoader.makeRequest(requestParameters);
                } catch (Exception e) {
                    MopubNativeAdapter.this.notifyFailed(AdErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                }
            }
        });
    }

    public MopubNativeAdapter(Context context, AdRequestConfig config) {
        super(context, config);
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

    public static boolean initSDK(Context context) {
        // Returns false below API 16 (Jelly Bean) and true otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            AdLog.logError("Failed to Create Ad, The Android version wasn't supported! Mopub support version is 16");
            return false;
        }

        return true;
    }

    public static void initializeSDK(Application application, Runnable runnable) {
        // The app token comes from remote config at adAdapter, mopubnative, appid; the runnable is
        // passed through to the initializer.
        String appToken = RemoteConfig2.getString("", new String[]{"adAdapter", "mopubnative", "appid"});
        MopubInitializer.initialize(appToken, application, runnable);
    }

    @Override
    public final void cancel() {
        // super.cancel runs before the loader is destroyed, and the destroy step is deferred to
        // the main looper.
        super.cancel();
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public final void run() {
                if (MopubNativeAdapter.this.nativeLoader != null) {
                    MopubNativeAdapter.this.nativeLoader.destroy();
                    MopubNativeAdapter.this.nativeLoader = null;
                }
            }
        });
    }
}
