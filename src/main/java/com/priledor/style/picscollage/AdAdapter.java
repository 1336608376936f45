/*
 * Runs one ad load for one vendor and delivers the result to a listener. load() checks the load
 * state, then asks a frequency-cap content provider and checks the network. It arms a load
 * timeout, then starts the subclass's startRequest() at once or after the vendor class found by
 * reflection has initialized its SDK. Subclasses report back through notifyFailed or
 * notifyFinished. These post to the handler created in load(), run the delivery through
 * callbackTimer, update loadState, log statistics, call the listener and finish with cancel(),
 * which stops timers, drops the listener and may hand the adapter to a leak watcher.
 */
package com.priledor.style.picscollage;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

import net.vallara.ads.base.FrequencyCapProvider;
import net.vallara.canary.Canary;

public abstract class AdAdapter {
    /**
     * Application context taken from the context passed to the constructor.
     */
    public Context appContext;
    public AdRequestConfig config;
    /**
     * Armed by load() to fail with error 19, and cleared by cancel(), which every delivery ends
     * with.
     */
    public TimeoutTimer loadTimeoutTimer;
    public AdLoadListener listener;
    public static Handler backgroundHandler;
    public static Handler mainHandler;
    /**
     * Carries the pending delivery of a result; each notify call cancels the one started by an
     * earlier notify call.
     */
    private TimeoutTimer callbackTimer;
    /**
     * Starts at IDLE and becomes LOADING in load(). It moves to FAILED, SUCCEEDED or CANCELED only
     * from LOADING.
     */
    int loadState = LoadState.IDLE;
    /**
     * Set once ads have been handed to a listener; cancel() then skips the leak watch.
     */
    boolean loaded = false;
    long startTime;
    private static Map<AdVendor, Queue<Long>> requestTimestamps;
    /**
     * Null until load() runs, and both notify methods drop their result while it is null.
     */
    private Handler callbackHandler;
    public void load() {
        startTime = System.currentTimeMillis();
        // Logged before the state check, so a repeated call to load() is counted as well.
        AdStatistics.logEventRepeatedly("adapter_request", buildReportParams(), config.countPerLoad);
        if (loadState != LoadState.IDLE) {
            // While a load is in progress its own result is still delivered, so it is left alone.
            if (loadState != LoadState.LOADING) {
                // Any finished, failed or canceled state is reported as error 18.
                notifyFailed(AdErrors.byCode(18));
            }
            return;
        }
        // Bound to the calling thread's Looper, so results are delivered on the thread that called
        // load().
        callbackHandler = new Handler();
        loadState = LoadState.LOADING;
        // The do-while(false) lets the frequency-cap refusal break straight to the end.
        do {
            // Asks the frequency cap provider whether this vendor may load now and records the attempt
            Bundle bundle = new Bundle();
            bundle.putSerializable("adapterconfig", config.setting);
            // A null reply from the provider is treated the same as a refusal and gives error 14.
            Bundle capResult = ProviderCaller.callWithRetry(appContext, FrequencyCapProvider.getContentUri(appContext),
                    "canLoadAdAndRecordLoadingAd", bundle);
            if (capResult == null || !capResult.getBoolean("CanLoadAd")) {
                notifyFailed(AdErrors.byCode(14));
                break;
            }
            // Zero means the network is acceptable; 12 means no connection, and 13 means no active
            // network info or a network type the config does not allow.
            int errorCode = 0;
            if (!NetworkUtils.isNetworkConnected()) {
                errorCode = 12;
            } else {
                NetworkInfo activeNetworkInfo2 = NetworkUtils.getActiveNetworkInfo2();
                if (activeNetworkInfo2 == null) {
                    errorCode = 13;
                } else {
                    AdRequestConfig adRequestConfig = this.config;
                    int type = activeNetworkInfo2.getType();
                    boolean result = false;
                    switch (adRequestConfig.networkType) {
                        case ALL:
                            result = true;
                            break;
                        case ONLY_WIFI:
                            // Type 1 is ConnectivityManager.TYPE_WIFI. For example, ONLY_NOT_WIFI
                            // on Wi-Fi gives result false and error 13.
                            result = type == 1;
                            break;
                        case ONLY_NOT_WIFI:
                            result = type != 1;
                            break;
                    }
                    if (!result) {
                        errorCode = 13;
                    }
                }
            }
            if (errorCode != 0) {
                notifyFailed(AdErrors.byCode(errorCode));
            } else {
                if (AdLog.isDebuggable()) {
                    AdLog.logDebugWithTag("AcbAd", "Start to load ad(vendor=" + this.config.setting + ", ids=" + Arrays.asList(this.config.ids));
                }
                // Cancels any earlier timer so only one timeout is armed for this adapter.
                if (loadTimeoutTimer != null) {
                    loadTimeoutTimer.cancel();
                }
                loadTimeoutTimer = new TimeoutTimer();
                // Fires after getLoadTimeout() milliseconds unless cancel() clears it first.
                loadTimeoutTimer.start(new Runnable() {
                    @Override
                    public final void run() {
                        notifyFailed(AdErrors.byCode(19));
                    }
                }, getLoadTimeout());
                // With the default isLoadable() the request starts here and SDK initialization is
                // skipped.
                if (isLoadable()) {
                    startLoadAfterInit();
                    return;
                }
                // Runs after the vendor SDK finishes initializing. It does nothing if the load was
                // canceled meanwhile, and reports error 22 if the adapter is still not loadable.
                Runnable runnable = new Runnable() {
                    @Override
                    public final void run() {
                        if (loadState != LoadState.CANCELED) {
                            if (isLoadable()) {
                                startLoadAfterInit();
                                return;
                            }
                            String vendorName = config.setting.name;
                            String str = TextUtils.isEmpty(vendorName) ? "" : vendorName;
                            notifyFailed(AdErrors.create(22,
                                    "Adapter is initia failed ======> vendorName : " + str));
                        }
                    }
                };
                // When no vendor class is found, nothing starts here and only the load timeout
                // ends the load.
                Class<?> findAdapter = AdapterLoader.findAdapter(this.config.setting.name);
                if (findAdapter != null) {
                    try {
                        // Calls the static initializeSDK(Application, Runnable) on the vendor
                        // class. Any reflection or init exception becomes error 9 carrying the
                        // stack trace.
                        findAdapter.getDeclaredMethod("initializeSDK", Application.class, Runnable.class).invoke(null,
                                AppContext2.getApplication(), runnable);
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyFailed(AdErrors
                                .create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                    }
                }
            }
        } while (false);
    }

    /**
     * Logs the "start" event with the placement's adtype, then calls the subclass request.
     * Anything thrown by startRequest() is turned into error 9 instead of escaping.
     */
    private void startLoadAfterInit() {
        try {
            Map<String, String> map = buildReportParams();
            map.put("adtype", config.listener.placementName);
            AnalyticsHub.instance.get().logEvent("adapter_request", map, buildEvent("start", config.countPerLoad, null));
            startRequest();
        } catch (Exception e) {
            notifyFailed(
                    AdErrors.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
        }
    }

    /**
     * Returning false defers startRequest() until the vendor SDK has been initialized through the
     * runnable in load().
     */
    protected boolean isLoadable() {
        return true;
    }

    public abstract void startRequest();

    static {
        // One "Init SDK Thread" background looper is shared by all adapters, and mainHandler posts
        // to the UI thread.
        HandlerThread handlerThread = new HandlerThread("Init SDK Thread");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        requestTimestamps = new HashMap<AdVendor, Queue<Long>>();
    }

    /**
     * Reads adAdapter/<vendor>/loadTimeOut and falls back to 60000 ms. For example, vendor "Admob"
     * reads adAdapter/admob/loadTimeOut, and Locale.ENGLISH keeps the lowercasing independent of
     * the device locale.
     */
    protected final int getLoadTimeout() {
        return RemoteConfig2.getInt(60000, new String[]{"adAdapter", config.setting.name.toLowerCase(Locale.ENGLISH), "loadTimeOut"});
    }
    protected final void reportBid() {
        Map<String, String> map = buildReportParams();
        map.put("adtype", config.listener.placementName);
        AdStatistics.logEventRepeatedly("bid", map, 1);
    }

    public abstract void configure();

    /**
     * Can be called repeatedly, because the timers are null-checked and the state changes only
     * from LOADING.
     */
    public void cancel() {
        if (loadTimeoutTimer != null) {
            loadTimeoutTimer.cancel();
            loadTimeoutTimer = null;
        }
        if (callbackTimer != null) {
            callbackTimer.cancel();
        }
        // Only an in-flight load logs adapter_cancel and becomes CANCELED, which the SDK-init
        // runnable checks before starting.
        if (loadState == LoadState.LOADING) {
            AdStatistics.logEventRepeatedly("adapter_cancel", buildReportParams(), config.countPerLoad);
            loadState = LoadState.CANCELED;
            if (AdLog.isDebuggable()) {
                AdLog.logDebugWithTag("AcbAd", "Cancel loading ad(vendor=" + config.setting + ", ids=" + Arrays.asList(config.ids));
            }
        }
        // With the listener gone, any later delivery skips the callback, and notifyFinished
        // releases the ads.
        listener = null;
        if (!loaded) {
            watchForLeak();
        }
    }
    /**
     * Returns a fresh map on each call, so callers can add keys like adtype without affecting
     * other reports.
     */
    final Map<String, String> buildReportParams() {
        HashMap hashMap = new HashMap();
        hashMap.put("placement_name", this.config.placement);
        hashMap.put("vendor", this.config.setting.name);
        AdStatistics.putIdParams(hashMap, this.config.ids);
        return hashMap;
    }
    /**
     * A null error means the vendor returned fewer ads than asked for, and it is logged as
     * failed_not_enough. remainCount sets how many failure events are logged.
     */
    protected final void reportFailed(AdError2 adError, int remainCount) {
        Map<String, String> params = buildReportParams();
        params.put("reason",
                adError == null
                        ? AdErrors.toLogString(AdErrors.ofSdkMessage(config.setting.name, "failed_not_enough"))
                        : AdErrors.toLogString(adError));
        params.put("adtype", config.listener.placementName);
        params.put("elapsed_time", AdStatistics.getMinuteRange(System.currentTimeMillis() - startTime));
        AdStatistics.logEventRepeatedly("adapter_failed", params, remainCount);
        // Timeouts (19) and code 90 also go to AnalyticsHub, as "timeout" and "3rd_sdk_failed".
        if (adError != null && (adError.errorCode == 19 || adError.errorCode == 90)) {
            AnalyticsHub.instance.get().logEvent("adapter_failed", params,
                    buildEvent(
                            adError.errorCode == 19 ? "timeout" : "3rd_sdk_failed",
                            0, null));
        }
    }
    /**
     * "type" is always set. ad_count is added only when positive, and infos only when at least one
     * ad has a non-empty info string. For example, ("success", 2, [a, b]) where only a has info
     * gives {"type":"success","ad_count":2,"infos":[a's info]}.
     */
    static JsonObject buildEvent(String eventType, final int adSize, final List<AdObject> adObjectList) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", eventType);
        if (adSize > 0) {
            jsonObject.addProperty("ad_count", Integer.valueOf(adSize));
        }
        if (adObjectList != null && !adObjectList.isEmpty()) {
            JsonArray configArray = new JsonArray();
            for (AdObject info : adObjectList) {
                String infoString = info.getInfoString();
                if (!TextUtils.isEmpty(infoString)) {
                    configArray.add(infoString);
                }
            }
            if (configArray.size() > 0) {
                jsonObject.add("infos", configArray);
            }
        }
        if (jsonObject.size() > 0) {
            return jsonObject;
        }
        return null;
    }
    /**
     * Returns null for a null config, when initSDK(Context) returns false, or on any reflective
     * failure, including a vendor class that is not found. Otherwise it calls the vendor's
     * (Context, AdRequestConfig) constructor.
     */
    public static AdAdapter createAdapter(final Context context, final AdRequestConfig adRequestConfig) {
        AdAdapter adAdapter = null;
        if (adRequestConfig != null) {
            Class<?> findAdapter = AdapterLoader.findAdapter(adRequestConfig.setting.name);
            try {
                if ((Boolean) findAdapter.getDeclaredMethod("initSDK", Context.class).invoke(null, context)) {
                    findAdapter.getDeclaredConstructors();
                    return (AdAdapter) findAdapter.getConstructor(new Class[]{Context.class, AdRequestConfig.class})
                            .newInstance(new Object[]{context, adRequestConfig});
                }
                return adAdapter;
            } catch (NoSuchMethodException | InvocationTargetException | InstantiationException
                    | IllegalAccessException e) {
                e.printStackTrace();
                return null;
            } catch (Throwable th) {
                return null;
            }
        }
        return null;
    }

    /**
     * configure() runs inside this constructor, before the subclass's own field initializers and
     * constructor body.
     */
    protected AdAdapter(Context context, AdRequestConfig adRequestConfig) {
        this.config = adRequestConfig;
        this.appContext = context.getApplicationContext();
        configure();
    }
    public AdRequestConfig getConfig() {
        return config;
    }

    /**
     * On failure the list is null and the error is set. On success the error is null, and the list
     * may be null or shorter than countPerLoad.
     */
    public interface AdLoadListener {
        void onLoadResult(List<AdObject> adObjectList, AdError2 adError);
    }

    /**
     * Posts to the load thread. The delivery marks FAILED only from LOADING, reports and calls the
     * listener only if one is still set, and always ends with cancel().
     */
    public final void notifyFailed(final AdError2 adError) {
        if (callbackHandler != null) {
            callbackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (callbackTimer != null) {
                        callbackTimer.cancel();
                    }
                    if (AdLog.isDebuggable()) {
                        AdLog.logDebugWithTag("AcbAd",
                                "onLoadFaild ad(vendor=" + config.setting + ", ids="
                                        + Arrays.asList(config.ids) + ": " + adError);
                    }
                    callbackTimer = new TimeoutTimer();
                    callbackTimer.start(new Runnable() {
                        @Override
                        public final void run() {
                            if (loadState == LoadState.LOADING) {
                                loadState = LoadState.FAILED;
                            }
                            if (listener != null) {
                                reportFailed(adError, config.countPerLoad);
                                listener.onLoadResult(null, adError);
                            }
                            cancel();
                        }
                    });
                }
            });
        }
    }

    /**
     * Posts to the load thread, then trims the result to countPerLoad and reports any shortfall as
     * a failure before calling the listener.
     */
    public final void notifyFinished(final List<AdObject> adObjectList) {
        if (callbackHandler != null) {
            callbackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (callbackTimer != null) {
                        callbackTimer.cancel();
                    }
                    if (AdLog.isDebuggable()) {
                        AdLog.logDebugWithTag("AcbAd",
                                "onLoadFinished ad(vendor=" + config.setting + ", ids="
                                        + Arrays.asList(config.ids));
                    }
                    callbackTimer = new TimeoutTimer();
                    callbackTimer.start(new Runnable() {
                        @Override
                        public final void run() {
                            if (loadState == LoadState.LOADING) {
                                loadState = LoadState.SUCCEEDED;
                            }
                            if (listener != null) {
                                List<AdObject> onLoadResult = adObjectList;
                                // With countPerLoad 3 and 5 ads, the first 3 are delivered and the
                                // other 2 are released.
                                if (adObjectList != null && adObjectList.size() > config.countPerLoad) {
                                    onLoadResult = adObjectList.subList(0, config.countPerLoad);
                                    for (AdObject extra : adObjectList.subList(config.countPerLoad, adObjectList.size())) {
                                        if (extra != null) {
                                            extra.release();
                                        }
                                    }
                                }
                                int size = onLoadResult == null ? 0 : onLoadResult.size();
                                // This is the shortfall. With 1 ad and countPerLoad 3 it is 2,
                                // which logs two failure events, and a null list counts the full
                                // countPerLoad as missing.
                                int countPerLoad = onLoadResult == null ? config.countPerLoad
                                        : config.countPerLoad - onLoadResult.size();
                                Map<String, String> buildReportParams = buildReportParams();
                                buildReportParams.put("elapsed_time",
                                        AdStatistics.getMinuteRange(System.currentTimeMillis() - startTime));
                                buildReportParams.put("adtype", config.listener.placementName);
                                AdStatistics.logEventRepeatedly("adapter_success", buildReportParams, size);
                                AnalyticsHub.instance.get().logEvent("adapter_success", buildReportParams,
                                        buildEvent("success", size, onLoadResult));
                                if (countPerLoad > 0) {
                                    reportFailed(null, countPerLoad);
                                }
                                listener.onLoadResult(onLoadResult, null);
                                if (onLoadResult != null) {
                                    for (AdObject adObject : onLoadResult) {
                                        // Each delivered ad keeps a reference back to this
                                        // adapter, and loaded keeps cancel() from sending the
                                        // adapter to the leak watcher.
                                        adObject.adWrapper = AdAdapter.this;
                                    }
                                    loaded = true;
                                }
                            } else if (adObjectList != null) {
                                for (AdObject adObject : adObjectList) {
                                    if (adObject != null) {
                                        adObject.release();
                                    }
                                }
                            }
                            cancel();
                        }
                    });
                }
            });
        }
    }

    /**
     * Context that, while the keyguard is shown, also starts the activity again once the user unlocks.
     */
    public final class UnlockDeferredContext extends ContextWrapper {
        private Intent pendingIntent;
        public UnlockDeferredContext(Context context) {
            super(context);
        }

        /**
         * While the keyguard is shown, it stores the intent and registers a receiver that starts
         * it again on USER_PRESENT and then unregisters itself. The intent is also started
         * immediately in every case, and any throwable is swallowed.
         */
        @Override
        public final void startActivity(Intent intent) {
            try {
                if (((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
                    pendingIntent = intent;
                    registerReceiver(new BroadcastReceiver() {
                        @Override
                        public final void onReceive(Context context, Intent intent) {
                            if (UnlockDeferredContext.this.pendingIntent != null) {
                                UnlockDeferredContext.super.startActivity(UnlockDeferredContext.this.pendingIntent);
                            }
                            UnlockDeferredContext.this.unregisterReceiver(this);
                        }
                    }, new IntentFilter("android.intent.action.USER_PRESENT"));
                }
                super.startActivity(intent);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Hands this adapter to the Canary ref watcher and ignores any throwable from it.
     */
    protected final void watchForLeak() {
        try {
            Canary.refWatcher.watch(this);
        } catch (Throwable th) {
        }
    }
}
