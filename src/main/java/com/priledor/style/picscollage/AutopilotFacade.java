/*
 * Sets up a remote-config and experiment client once per process, then serves typed reads of
 * experiment variations. initialize stores the application context in the static appContext, which
 * also guards against running setup twice. Every later call passes that context to
 * ProviderCaller2, which issues a named call against a content provider. The three getters all go
 * through fetchVariation, which sends the topic ID and variation name in a Bundle and reads the
 * answer back as a Serializable. Each getter then converts that answer and falls back to the
 * caller's default on null, on an unexpected type or on any exception. Until initialize has
 * assigned appContext, every call here passes a null context.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.AutopilotAssistService;
import net.vallara.autopilot.core.AutopilotProvider;

public final class AutopilotFacade {
    /**
     * Assigned once by initialize and never cleared. A non-null value means setup has already run,
     * so a second initialize call stops at the guard below.
     */
    static Context appContext;


    /**
     * SDK初始化函数
     *
     * @param app        当前app的Application实例
     * @param configName autopilot config文件名
     */
    public static void initialize(final Application app, String configName) {
        AutopilotLog.logDebug("SafeBox Log AutopilotConfig initialize  :" + System.currentTimeMillis());
        // This check comes before the init guard, so debug logging is re-enabled on every call to
        // initialize, including repeated ones.
        if (SystemUtils.isDebuggable(app.getApplicationContext())) {
            Logger3.enable();
            Logger3.enableDebugMode(app.getApplicationContext());
        }

        AutopilotLog.logDebug("AutoPilot initialize，configFileName=" + configName);
        if (appContext != null) {
            AutopilotLog.logDebug("AutoPilot has inited.");
            return;
        }

        appContext = app.getApplicationContext();

        // With a null or empty configName only the assist service is started. Config loading,
        // lifecycle hooks, main-process setup and the default-config request are all skipped, and
        // AppState.value and EventTracker.appContext stay unset.
        if (TextUtils.isEmpty(configName)) {
            AutopilotAssistService.startAssist(appContext);
            return;
        }

        JsonObject configObject = AutopilotConfigLoader.load(appContext, configName);

        // When the key is absent the service starts by default. Only this one key of the loaded
        // config is read here.
        boolean isStartService = true;
        if (configObject.has("is_start_service")) {
            isStartService = configObject.get("is_start_service").getAsBoolean();
        }


        // The choice is stored whether it is true or false, and it is stored before the service is
        // started.
        AutopilotSettings.setStartService(app, isStartService);

        if (isStartService) {
            AutopilotAssistService.startAssist(appContext);
        }

        AppState.value = configName;

        // EventTracker has its own context field. Its provider calls depend on this assignment,
        // which only happens on this non-empty-config path.
        EventTracker.appContext = appContext;

        // Only activity start and stop are forwarded; the other callbacks are empty. The init
        // guard keeps this registration to one per process.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Activity lifecycle callbacks are delivered on the main thread, so this
                // synchronous provider call runs there for every activity start.
                ProviderCaller2.callProvider(appContext, AutopilotProvider.b(appContext), "CALL_ON_ACTIVITY_START", null, null);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ProviderCaller2.callProvider(appContext, AutopilotProvider.b(appContext), "CALL_ON_ACTIVITY_STOP", null, null);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // Alerts, sessions, remote config, event upload and the topic cache are only set up in the
        // main process. Other processes get just the provider calls made elsewhere in this method.
        if (SystemUtils.isMainProcess(appContext)) {
            ProviderCaller2.callProvider(appContext, AutopilotProvider.a(appContext), "CALL_RTOT_INIT", null, null);
            AlertManager.appContext = appContext;
            SessionManager3.getInstance().addStartListener(new AlertSessionStartListener(AlertManager.get()));
            // The topics: the shipped config's, then the console's answers (fetched as sessions start).
            RemoteConfigManager remoteConfig = RemoteConfigManager.InstanceHolder.getInstance();
            // The context and download manager are assigned before upgradeConfigFromAsset is
            // called, so it runs with both already in place.
            remoteConfig.context = appContext;
            remoteConfig.downloadTask = new ConfigDownloadManager(appContext);
            remoteConfig.upgradeConfigFromAsset();
            SessionManager3.getInstance().context = appContext;
            // Topic reads log events; the events are stored and sent by the uploader.
            AutopilotEvents.SingletonHolder.getInstance().uploader = new EventUploader(appContext);
            // The topic cache is initialised last, after the event uploader has been attached.
            TopicCache.InstanceHolder.getInstance().init();
        }

        // The flag is written before the provider call is made. The default remote-config request
        // is therefore issued at most once while the stored flag remains set, even if that call
        // does not complete.
        if (!AutopilotSettings.isDefaultConfigRequested(appContext)) {
            AutopilotSettings.setDefaultConfigRequested(appContext);
            ProviderCaller2.callProvider(appContext, AutopilotProvider.a(appContext), "CALL_REQUEST_REMOTE_CONFIG_DEFAULT", null, null);
        }
    }

    /**
     * 设置当前用户的某个属性的值。
     *
     * @param propertyName  属性名。
     * @param propertyValue 属性值。
     */
    public static void setAudienceProperty(String propertyName, double propertyValue) {
        // The value is sent as a double without rounding, so 3.7 arrives as 3.7 even though the
        // call name mentions int.
        Bundle args = new Bundle();
        args.putString("EXTRA_KEY_PROPERTY_NAME", propertyName);
        args.putDouble("EXTRA_KEY_PROPERTY_VALUE", propertyValue);
        ProviderCaller2.callProvider(appContext, AutopilotProvider.a(appContext), "CALL_AUDIENCE_INT_PROPERTY", null, args);
    }

    /**
     * 获取指定topicID和variableName下的字符串变量值
     *
     * @param topicID          topic ID
     * @param variationName    指定topic下的字符串变量
     * @param defaultVariation 字符串变量的默认值。当获取失败或者无法转换成字符串时，会使用默认值
     * @return 字符串变量值
     */
    public static String getStringVariation(String topicID, String variationName, String defaultVariation) {
        try {
            // A non-String result fails the cast below. For example, an Integer 5 throws
            // ClassCastException, which is logged, and the default is returned instead of "5".
            Object retVar = fetchVariation(topicID, variationName);

            if (retVar == null) {
                return defaultVariation;
            }

            return (String) retVar;
        } catch (Exception exception) {
            AutopilotLog.logError(appContext, "getStringToTestNow err occur, topicID:" + topicID + " variationName:" + variationName + " msg:" + exception.toString());
        }
        return defaultVariation;
    }

    /**
     * 获取指定topicID和variableName下的浮点变量值
     *
     * @param topicID          topic ID
     * @param variationName    指定topic下的浮点变量
     * @param defaultVariation 浮点变量的默认值。当获取失败或者无法转换成浮点数时，会使用默认值
     * @return 浮点变量值
     */
    public static double getDoubleVariation(String topicID, String variationName, double defaultVariation) {
        try {
            // Only Integer, Double, Float and String results are converted. Any other type, for
            // example Long or Boolean, matches no branch and returns the default without logging.
            Object retVar = fetchVariation(topicID, variationName);

            if (retVar == null) {
                return defaultVariation;
            }

            if (retVar instanceof Integer) {
                return (double) ((Integer) retVar).intValue();
            }

            if (retVar instanceof Double) {
                return (double) retVar;
            }

            if (retVar instanceof Float) {
                return (double) ((Float) retVar).floatValue();
            }

            if (retVar instanceof String) {
                // Surrounding spaces are trimmed, so " 0.25 " gives 0.25. A string such as "abc"
                // throws NumberFormatException, which is logged, and the default is returned.
                String retStr = ((String) retVar).trim();
                return Double.parseDouble(retStr);
            }
        } catch (Exception exception) {
            AutopilotLog.logError(appContext, "getDoubleToTestNow err occur, topicID:" + topicID + " variationName:" + variationName + " msg:" + exception.toString());
        }
        return defaultVariation;
    }


    /**
     * 获取指定topicID和variableName下的布尔变量值
     *
     * @param topicID          topic ID
     * @param variationName    指定topic下的布尔变量
     * @param defaultVariation 布尔变量的默认值。当获取失败或者无法转换成布尔值时，会使用默认值
     * @return 布尔变量值
     */
    public static boolean getBooleanVariation(String topicID, String variationName, boolean defaultVariation) {
        try {
            Object retVar = fetchVariation(topicID, variationName);

            if (retVar == null) {
                return defaultVariation;
            }

            if (retVar instanceof Boolean) {
                return (Boolean) retVar;
            }

            if (retVar instanceof String) {
                String retStr = ((String) retVar).trim();
                // Only "true" in any letter case gives true. Strings such as "yes" or "1" give
                // false rather than the default, while non-Boolean, non-String types fall through
                // to the default.
                return "true".equalsIgnoreCase(retStr);
            }
        } catch (Exception exception) {
            AutopilotLog.logError(appContext, "getBooleanToTestNow err occur, topicID:" + topicID + " variationName:" + variationName + " msg:" + exception.toString());
        }
        return defaultVariation;
    }


    /**
     * Returns the raw Serializable from the provider, or null. Any exception inside the try,
     * whether from the call or from reading its result, is logged and leaves value null, and the
     * typed getters map that null to their defaults.
     */
    private static Object fetchVariation(String topicID, String variationName) {
        Object value = null;
        try {
            Bundle args = new Bundle();
            args.putString("EXTRA_KEY_TOPIC_ID", topicID);
            args.putString("EXTRA_KEY_VARIATION_NAME", variationName);

            Bundle returnBundle = ProviderCaller2.callProvider(appContext, AutopilotProvider.a(appContext), "CALL_GET_VARIATION_TO_TEST_NOW", null, args);
            value = returnBundle.getSerializable("CALL_GET_VARIATION_TO_TEST_NOW");
            // An assert error from the provider is only logged. Whatever value came back is still
            // returned.
            String errorString = returnBundle.getString("AUTOPILOT_ASSERT_ERROR");
            if (!TextUtils.isEmpty(errorString)) {
                AutopilotLog.logError(appContext, returnBundle.getString("AUTOPILOT_ASSERT_ERROR"));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            AutopilotLog.logError(appContext, " Autopilot-Variation  fail topicID=" + topicID + " variationName=" + variationName + " exception:" + exception.getMessage());
        }
        // Every lookup is logged at info level, including failed ones, which show value=null.
        Logger3.info("Autopilot-Variation", " topicID=" + topicID + " variationName=" + variationName + " value=" + value);
        return value;
    }
}
