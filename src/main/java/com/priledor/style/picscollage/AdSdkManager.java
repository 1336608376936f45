/*
 * Single process-wide object that sets up the ad SDK once and tracks GDPR consent. initialize
 * reads the bundled app configuration, builds the remote configuration manager and checks that the
 * package is listed. It then starts analytics, the adapters and each ad-type manager in a fixed
 * order. updateGdprConsent stores the two consent codes and, once the SDK is initialized, pushes
 * the outcome to analytics, the adapters and a content provider on the background handler. Consent
 * is read through synchronized getters, and isAdAllowed derives the flag passed to the adapters
 * and the provider.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

import net.vallara.canary.Canary;

import org.json.JSONObject;

public final class AdSdkManager {
    public static StatusListener statusListener;
    ConfigManager3 adConfig;
    private Map<String, ?> configMap;
    private boolean initialized = false;
    /**
     * Consent codes are compared with the literals 4 (a GDPR user, per isGdprUser) and 1 or 2.
     * With these starting values isAdAllowed is true, because gdprUser is not 4.
     */
    private volatile int gdprGranted = 3;
    private volatile int gdprUser = 6;
    public volatile String regionCode = "unknow";
    private volatile String logLevel = "info";
    public long initStartTime = -1;
    private volatile boolean remoteEnabled = true;
    public long sessionStartTime = 0;
    public volatile boolean testMode = false;

    /**
     * 初始化 AD SDK
     */
    public final synchronized void initialize(final Application application) {
        /* 重复调用 */
        if (initialized) {
            return;
        }
        // The app context is set up before the config load because the posted VersionLoader, and
        // later GdprSyncTask, read AppContext2.getContext().
        initStartTime = System.currentTimeMillis();
        /* 初始化 App Context*/
        AppContext2.initialize(application);
        /* 加载AD配置并解析 */
        if (!loadAdConfig(application)) {
            // A config failure throws only in debuggable builds. In other builds initialization
            // stops here and initialized stays false.
            if (AdLog.isDebuggable()) {
                throw new RuntimeException("GoldenEye Init AdConfig Error");
            }
            return;
        }
        /* 初始化Canary */
        try {
            // Any Throwable from the install is swallowed, so it cannot stop the rest of
            // initialization.
            Canary.install(application, "5.10.2.beta01", 1545477348099L);
        } catch (Throwable ignored) {
        }
        AnalyticsHub.instance.init();
        /* 初始化Adapter */
        AdAdapterManager.init(application);
        /* 非 GDPR 用户或已授权时启用，gdprGranted 为 2 时停用 */
        if (gdprUser != 4 || gdprGranted == 1) {
            // Worked cases: gdprUser 6 enables analytics whatever gdprGranted is. gdprUser 4
            // enables it with gdprGranted 1, disables it with 2, and with any other value leaves
            // the enabled state untouched.
            AnalyticsHub.instance.init();
            AnalyticsHub.setEnabled(true);
        } else if (gdprUser == 4 && gdprGranted == 2) {
            AnalyticsHub.instance.init();
            AnalyticsHub.setEnabled(false);
        }

        // The adapters get the same rule through isAdAllowed, called while this thread already
        // holds the lock, which synchronized methods allow because they are reentrant.
        AdAdapterManager.setGdprConsentGranted(isAdAllowed());
        // The ad-type managers are started only after the adapters have received their consent
        // flag.
        NativeAdManager.getInstance().initialize();
        AcbAdsManager.getInstance().init(application);
        InterstitialAdManager.getInstance().init();
        RewardAdManager.getInstance().initialize();
        DeviceSampling.initDeviceSampling();

        // initialized is set only after every step has finished. A run that returns early or
        // throws leaves it false, so the next call repeats all the steps.
        initialized = true;
    }
     /**
      * If both codes are unchanged the method returns at once, with no logging or syncing. Before
      * initialization only the fields are stored, and initialize reads them later when it applies
      * consent.
      */
     public final synchronized void updateGdprConsent(int gdprUser, int gdprGranted) {
        if (this.gdprGranted == gdprGranted && this.gdprUser == gdprUser) {
            return;
        }
        this.gdprGranted = gdprGranted;
        this.gdprUser = gdprUser;
        AdLog.logInfoWithTag("gdpr", "ACBADS  gdprUser   " + gdprUser);
        AdLog.logInfoWithTag("gdpr", "ACBADS  gdprGranted   " + gdprGranted);
        AdLog.logInfoWithTag("gdpr", "ACBADS  isGdprConsentGranted   " + isAdAllowed());
        if (initialized) {
            AdLog.logInfoWithTag("gdpr", "AcbAdAdapterManager  updateGdprConsentGranted     " + isAdAllowed());
            // The provider write runs on the background handler. GdprSyncTask reads the flags when
            // it runs, so it sends whatever values are current at that moment.
            BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(new GdprSyncTask(this));
            if (gdprUser != 4 || gdprGranted == 1) {
                AnalyticsHub.instance.init();
                AnalyticsHub.setEnabled(true);
            } else if (gdprUser == 4 && gdprGranted == 2) {
                AnalyticsHub.instance.init();
                AnalyticsHub.setEnabled(false);
            }

            AdAdapterManager.setGdprConsentGranted(isAdAllowed());
        }
    }

    /**
     * 加载广告配置
     */
    @SuppressWarnings("unchecked")
    private boolean loadAdConfig(Application application) {
        // If the raw app resource cannot be read, false is returned before anything else is
        // touched.
        byte[] content = FileUtils2.readRawResource(application, AdResources.raw.app);
        if (content == null) {
            return false;
        }
        configMap = JsonUtils.toMap(new String(content));
        // VersionLoader is posted before the JSON is parsed, so it runs even when the parsing
        // below fails.
        BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(new VersionLoader(this,application));/* version读取到RemoteConfig */

        /* 解析配置 */
        try {
            // The endpoint key depends on the build: url_debug when debuggable, url_release
            // otherwise. The two id fields must be JSON integers; otherwise the casts throw and
            // false is returned.
            JSONObject app = new JSONObject(new String(content));
            adConfig = new ConfigManager3(
                    application,
                    "adconfig",
                    AdResources.raw.adconfig,
                    app.get(AdLog.isDebuggable() ? "url_debug" : "url_release").toString(),
                    app.get("signature").toString(),
                    app.get("sig_kv").toString(),
                    (Integer) app.get("goldeneye_id"),
                    (Integer) app.get("capacity_id"),
                    app.get("build_number").toString(),
                    app.getJSONObject("placements")
            );
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }



		/* 检查包名权限 */
        String packageName = application.getPackageName();
        // Unlike the other checks, a package name missing from bundle_id, or a missing list,
        // throws in every build rather than returning false.
        ArrayList bundleIds = (ArrayList) MapReader.getList(configMap, "bundle_id");
        if (bundleIds == null || !bundleIds.contains(packageName)) {
            AdLog.logDebug("not support the app!");
            throw new RuntimeException("not support the app!");
        }
        // Remote config is fetched once here and bound to RemoteConfig2 for later reads.
        adConfig.fetchRemote();
        RemoteConfig2.bind(adConfig);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // startCount is the number of started activities minus stopped ones; -1 means no
            // activity has started yet.
            int startCount = -1;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Trace: the first start sets 1 without fetching, since the fetch above has
                // already run. A stop drops the count to 0, and the next start brings it back to 1
                // and fetches again, so config is refreshed each time the app returns to the
                // foreground.
                if (startCount < 0) {
                    startCount = 1;
                } else {
                    startCount++;
                    if (startCount == 1) {
                        adConfig.fetchRemote();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        return true;
    }

    public interface StatusListener {
    }

    /**
     * The holder class creates the single instance lazily and thread-safely; with the constructor
     * private, this is the only instance.
     */
    public static final class SingletonHolder {
        private static final AdSdkManager INSTANCE = new AdSdkManager();

        public static AdSdkManager getInstance() {
            return INSTANCE;
        }
    }

    private AdSdkManager() {

    }

    /**
     * True for any non-GDPR user, and for a GDPR user (code 4) only when gdprGranted is 1.
     */
    public final synchronized boolean isAdAllowed() {
        return gdprUser != 4 || gdprGranted == 1;
    }

    public final synchronized String getLogLevel() {
        return logLevel;
    }

    public final synchronized int getGdprGranted() {
        return this.gdprGranted;
    }

    public final synchronized boolean isGdprUser() {
        return this.gdprUser == 4;
    }

    /**
     * Reads app/trident/enabled from RemoteConfig2, passing remoteEnabled, which starts true and
     * is never reassigned in this class.
     */
    public final boolean isTridentEnabled() {
        return RemoteConfig2.getBoolean(remoteEnabled, new String[]{"app", "trident", "enabled"});
    }

}
