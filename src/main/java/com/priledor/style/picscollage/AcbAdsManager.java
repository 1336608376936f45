/*
 * Acts as the single entry point for ad placements: a lazily created singleton owns an
 * ExpressAdManager that creates or looks up one AdPlacementController per placement id. Callers
 * read a placement's inventory size or ask it to preload a number of ads through the static
 * helpers. init must run once before other use; it stores the application context, loads the theme
 * store path map from preferences, and registers a remote-config listener that refreshes the
 * placement cache on a background handler. activatePlacements runs init itself, so calling it
 * first is enough.
 */
package com.priledor.style.picscollage;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类是AcbAds的全局入口类
 * AcbAdManager is an entry for most of actions from ui to control ads behaviors
 */
public final class AcbAdsManager {
    private static AcbAdsManager instance;

    /**
     * @param unit   广告单元的id
     */
    public static int getPlacementStatus(final String unit) {
        // Returns the controller's inventory size, or 0 when no controller is produced for the
        // unit.
        Context context = AppContext2.getContext();
        AdPlacementController placement = getInstance().getPlacement(context, unit);
        if (placement == null) {
            return 0;
        }
        return placement.getInventorySize();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AcbAdsManager getInstance() {
        if (instance == null) {
            instance = new AcbAdsManager();
        }
        return instance;
    }

    /**
     * Preloads cacheSize ads only when cacheSize is positive and unitID is non-empty; for example
     * (0, "x") or (3, "") just logs and does nothing.
     */
    public static void setPlacementStatus(final int cacheSize, final String unitID) {
        if (cacheSize > 0 && !TextUtils.isEmpty(unitID)) {
            Context context = AppContext2.getContext();
            AdPlacementController placement = getInstance().getPlacement(context, unitID);
            if (placement == null) {
                return;
            }
            placement.preloadAds(AppContext2.getContext(), cacheSize);
            return;
        }
        AdLog.logDebug("Parameter is not legal");
    }

    private boolean initialized = false;
    /** 管理多个广告位控制器 */
    private ExpressAdManager placements = new ExpressAdManager();

    private AcbAdsManager() {
    }

    /**
     * 初始化全局分发器，该方法必须在使用其他功能之前先调用
     *
     * @param application Application, which is a global context for AcbAds
     */
    public synchronized void init(Application application) {
        // Repeated calls return here, so the listener and theme setup happen at most once per
        // process.
        if (initialized) {
            return;
        }
        AdLog.logInfoWithTag("AcbAdsInit", "AcbExpressAdManager  init");
        initialized = true;
        appContext = application.getApplicationContext();

        // 初始化主题存储路径表
        CustomAssetsManager themeManager = CustomAssetsManager.getInstance();
        // The static flag guards the theme manager separately, so its context, preferences and map
        // are set only once even if another path set it first.
        if (!CustomAssetsManager.initialized) {
            CustomAssetsManager.initialized = true;
            themeManager.context = appContext.getApplicationContext();
            themeManager.preferences = AppPrefs.create(appContext, "com.bravoria.expressads.theme.NativeAdThemeManager"
                    + ProcessUtils.getProcessSuffix(AppContext2.getContext()));
            // When maxLevel exceeds minLevel the stored path map is dropped, so the read below
            // falls back to "{}" and yields an empty map.
            if (AppVersionInfo.maxLevel > AppVersionInfo.minLevel) {
                themeManager.preferences.remove("kPreferenceKey_ThemeStorePathMap");
            }
            try {
                themeManager.themeStorePathMap = new JSONObject(
                        themeManager.preferences.getString("kPreferenceKey_ThemeStorePathMap", "{}"));
            } catch (JSONException e) {
                e.printStackTrace();
                // A stored value that fails to parse also leaves an empty map rather than a null
                // one.
                themeManager.themeStorePathMap = new JSONObject();
            }
        }

        // 此处用于监听远程配置的更新
        RemoteConfig2.addListener(new ConfigListener() {

            @Override
            public void onChanged() {
                // Refreshing runs on the background handler, not on the thread that delivers the
                // config change.
                BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(() -> AcbAdsManager.this.placements.refreshCache());
            }
        });
        AdLog.logInfoWithTag("AcbAdsInit", "AcbExpressAdManager  init  end ");
    }

    /** application context, which is necessary in everywhere  */
    Context appContext;
    boolean enabled;

    /**
     * 根据id获取特定的广告位管理器
     *
     * @param context     上下文
     * @param placementID 管理器id
     */
    final AdPlacementController getPlacement(Context context, String placementID) {
        // Delegates to createView, so the same id is resolved through the ExpressAdManager each
        // time.
        return placements.createView(context, placementID);
    }

    public final void activatePlacements(String... placements) {
        AdLog.logInfoWithTag("AcbAdsInit", "AcbExpressAdManager  activePlacementInProcess ");
        getInstance().init(AppContext2.getApplication());
        // The varargs parameter shadows the field, so this.placements is needed to reach the
        // manager.
        this.placements.register(placements);
        // The same ids are also published to remote config under CONFIG_PLACEMENTS.
        RemoteConfig2.setValue("CONFIG_PLACEMENTS", (Object) placements);
        AdLog.logInfoWithTag("AcbAdsInit", "AcbExpressAdManager  activePlacementInProcess  end");
    }
}
