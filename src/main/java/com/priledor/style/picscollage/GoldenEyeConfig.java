/*
 * Loads an ad configuration as a map and keeps it current from a remote service. The constructor
 * seeds a file in app storage from a raw resource when the file is missing or was seeded for
 * another SDK version. It then parses that file, falling back to the raw resource, and posts an
 * immediate refresh message. Each refresh on the main-looper handler calls fetchRemoteConfig,
 * which sends a conditional GET, decrypts and stores a changed config, passes it to updateConfig
 * to notify the listener, and schedules the next refresh. Sync time, test bucket, refresh interval
 * and cache validators are stored in the file's preferences through ConfigPrefs.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GoldenEyeConfig {
    public Context context;
    public int rawResourceId;
    /**
     * Bucket sent as test_percentage. The constructor replaces the 0 with the stored value or a
     * new random bucket, which is persisted.
     */
    public int testPercentage = 0;
    public String configFileName;
    public String region;
    /**
     * A negative value makes isParamsValid fail, so every fetch is skipped and only rescheduled.
     */
    private int capacityId = -1;
    public ConfigChangeListener changeListener;
    /**
     * Set to a non-null map by the constructor and replaced wholesale by updateConfig.
     */
    public Map<String, ?> config;
    /**
     * Kept so that a forced fetch can cancel it and a still-running request is not started twice.
     */
    JsonHttpConnection request;
    /**
     * Cache validators and the SDK version of the seeded file, loaded once in the constructor and
     * saved again whenever they change.
     */
    RemoteFileInfo remoteFileInfo;
    private String packageName;
    private String appVersion;
    private String osVersion;
    private String configUrl = "https://ge-service.vallara.net/goldeneye/adrconfig/v1/get";
    private String sdkVersion;
    private int goldeneyeId = -1;
    private final String authKey;
    private final String authSecret;
    /**
     * Only message code used. Because scheduleRefresh checks for it, at most one refresh timer is
     * pending.
     */
    private final int refreshMessageWhat = 101;
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshMessageWhat:
                    AdLog.logDebugWithTag("GEConfig", "timer handler refresh config!");
                    // A timer fire is never forced, so it refetches only once the sync time has
                    // expired; otherwise it just reschedules.
                    fetchRemoteConfig(false);
                    return;
                default:
                    super.handleMessage(msg);
            }
        }
    };
    /**
     * Stays null when the constructor's JSON fails to parse in a non-debuggable build, and then
     * mergePlacements does nothing.
     */
    private JSONObject placements;

    public GoldenEyeConfig(Context context, int rawResourceId, String configFileName, String configUrl, String authKey, String authSecret, int goldeneyeId, int capacityId, String sdkVersion, String placementJson) {
        this.context = context;
        this.configFileName = configFileName;
        this.packageName = context.getPackageName();
        this.rawResourceId = rawResourceId;
        this.appVersion = AppVersionInfo.getVersionName(AppContext2.getContext());
        this.osVersion = Build.VERSION.RELEASE;
        this.goldeneyeId = goldeneyeId;
        this.capacityId = capacityId;
        this.sdkVersion = sdkVersion;
        // Bad placement JSON fails fast in debuggable builds but is only logged in release builds.
        try {
            this.placements = new JSONObject(placementJson);
        } catch (Exception e) {
            if (AdLog.isDebuggable()) {
                throw new RuntimeException(e.getMessage());
            }
            AdLog.logInfoWithTag("GEConfig", "Config placements is error ");
        }
        this.configUrl = configUrl;
        this.authKey = authKey;
        this.authSecret = authSecret;
        // -1 means no bucket has been stored yet.
        this.testPercentage = context.getSharedPreferences(configFileName + "_preferences", 0).getInt("goldeneye.test_percentage", -1);
        // Example: Math.random() = 0.73 gives 14.6, truncated to 14, times 5 = 70.
        if (this.testPercentage < 0) {
            // random bucket from 0 to 95 in steps of 5
            setTestPercentage((int) (Math.random() * 20.0D) * 5);
        }

        AdLog.logInfoWithTag("GEConfig", "testPercentage  " + this.testPercentage);

        String lastSdkVersion = ConfigPrefs.getConfigString(context, configFileName, "goldeneye.last_sdk_version", "");
        AdLog.logInfoWithTag("GEConfig", "lastSdkVersion  " + lastSdkVersion + "  sdkVersion  " + sdkVersion);

        // After an SDK change, clearing the sync time makes the next fetch count as expired.
        // Clearing the stored info drops the validators and desFileSdkVersion, which forces the
        // raw resource to be recopied below.
        if (!TextUtils.equals(lastSdkVersion, sdkVersion)) {
            ConfigPrefs.removeConfigValue(this.context, this.configFileName, "goldeneye.config_last_sync_time");
            ConfigPrefs.removeConfigValue(this.context, this.configFileName, "goldeneye.remote_file_last_modify_info");
            ConfigPrefs.putConfigString(context, configFileName, "goldeneye.last_sdk_version", sdkVersion);
        }

        // Read after the clearing above, so a fresh SDK version starts with empty validators.
        this.remoteFileInfo = RemoteFileInfo.readFromPrefs(context, this.configFileName);

        boolean isFileNotExist = !new File(this.context.getFilesDir(), this.configFileName).exists();
        AdLog.logInfoWithTag("GEConfig", "SD卡 " + this.configFileName + " is exist ？  " + isFileNotExist);
        boolean isSdkVersionChanged = !this.sdkVersion.equals(this.remoteFileInfo.desFileSdkVersion);
        AdLog.logInfoWithTag("GEConfig", "SdkVersion is changed ？ " + isSdkVersionChanged);
        // desFileSdkVersion is recorded only when the copy succeeds, so a failed copy is retried
        // at the next construction.
        if (isFileNotExist || isSdkVersionChanged) {
            File file = new File(this.context.getFilesDir().getPath(), this.configFileName);
            boolean result = FileUtils2.copyStreamToFile(this.context.getResources().openRawResource(this.rawResourceId), file.getAbsolutePath());
            AdLog.logInfoWithTag("GEConfig", "copy res/raw/" + this.configFileName + " to SD卡 － result : " + result);
            if (result) {
                this.remoteFileInfo.desFileSdkVersion = this.sdkVersion;
                this.remoteFileInfo.saveToPrefs(this.context, this.configFileName);
            }
        }

        // A null buffer or null parse result falls back to the raw resource. If that also fails,
        // config becomes an empty map.
        byte[] buffer = FileUtils2.readFileBytes(this.context, this.configFileName);

        Map<String, ?> cfg = null;

        if (buffer != null) {
            cfg = ConfigJsonParser.toMap(new String(buffer));
        }

        logLargeText("read SD ad config - result : ", buffer == null ? "null" : new String(buffer));

        if (cfg == null) {
            AdLog.logInfoWithTag("GEConfig", "warning!! read file from data folder failed! read from raw folder");
            byte[] buffer2 = FileUtils2.readRawResource(this.context, this.rawResourceId);
            if (buffer2 != null)
                cfg = ConfigJsonParser.toMap(new String(buffer2));

            logLargeText("read res/raw/" + this.configFileName + " - result : ", buffer2 == null ? "null" : new String(buffer2));
        }

        if (cfg != null) {
            this.config = cfg;
        } else {
            config = new HashMap<>();
        }

        // init=true posts with zero delay, so the first fetch runs on a later main-loop turn,
        // after the constructor returns.
        scheduleRefresh(true);
    }

    /**
     * Logs text in chunks of 4000 characters, and only in debuggable builds. Example: 9000
     * characters log as [0,4000), [4000,8000) and [8000,9000).
     */
    public static void logLargeText(String message, String result) {
        AdLog.logConfig(message);
        if (result != null && AdLog.isDebuggable()) {

            int index = 0;
            int maxLength = 4000;

            while (index < result.length()) {
                if (result.length() - index <= maxLength) {
                    AdLog.logConfig(result.substring(index));
                } else {
                    AdLog.logConfig(result.substring(index, index + maxLength));
                }
                index += maxLength;
            }

            AdLog.logConfig("log config end");
        }
    }

    /**
     * Each parameter becomes a two-element [key, value] array, so the order of calls sets the
     * order in the payload.
     */
    private static void putParam(JSONArray serializedData, String key, Object value) {
        JSONArray row = new JSONArray();
        row.put(key);
        row.put(value);
        serializedData.put(row);
    }

    /**
     * Returns early while a message is pending. Callers that need a new delay remove the pending
     * message first.
     */
    private void scheduleRefresh(boolean init) {
        String log;
        if (refreshHandler.hasMessages(refreshMessageWhat))
            return;

        Message msg;
        if (init) {
            msg = refreshHandler.obtainMessage(refreshMessageWhat);
            refreshHandler.sendMessageDelayed(msg, 0);
            log = "init fired refresh config";
        } else {
            long diff_time_millis = System.currentTimeMillis() - getLastSyncTime();
            AdLog.logInfoWithTag("GEConfig", "diff_time_millis = " + diff_time_millis);
            long delay_time_millis;
            msg = refreshHandler.obtainMessage(refreshMessageWhat);
            AdLog.logInfoWithTag("GEConfig", "is_refreshInterval_big_diff = " + (diff_time_millis <= getRefreshInterval()));
            // Example with a 2 h interval: a sync 30 min ago waits the remaining 90 min. An
            // overdue sync, including the 0 "never synced" case, retries after 30 min, or after
            // the interval if the interval is shorter, e.g. 10 min.
            if (diff_time_millis <= getRefreshInterval()) {
                delay_time_millis = getRefreshInterval() - diff_time_millis;
            } else {
                delay_time_millis = 30 * 60 * 1000;
                if (delay_time_millis > getRefreshInterval()) {
                    delay_time_millis = getRefreshInterval();
                }
            }
            refreshHandler.sendMessageDelayed(msg, delay_time_millis);
            log = "will fired refresh config:" + delay_time_millis;
        }

        AdLog.logInfoWithTag("GEConfig", log);
    }

    private long getLastSyncTime() {
        return ConfigPrefs.getConfigLong(context, configFileName, "goldeneye.config_last_sync_time", 0);
    }

    private boolean isRefreshExpired() {
        long currentTime = System.currentTimeMillis();
        final long lastRefreshTime = getLastSyncTime();
        long diff = currentTime - lastRefreshTime;
        // Expired when no sync is stored, the interval has passed, or diff is zero or negative,
        // e.g. after the clock moved back. With a 2 h interval, a sync 2 h 5 min ago is expired.
        if (diff <= 0 || diff >= getRefreshInterval() || getLastSyncTime() == 0) {
            if (AdLog.isLoggable()) {
                AdLog.logInfoWithTag("GEConfig", "Time is expired：lastRefreshTime=" + lastRefreshTime + " refreshInterval=" + getRefreshInterval() + " diff=" + diff);
            }
            return true;
        } else {
            if (AdLog.isLoggable()) {
                AdLog.logInfoWithTag("GEConfig", "Time is not expired, diff=" + diff + " refreshInterval=" + getRefreshInterval());
            }
            return false;
        }
    }

    /**
     * Builds {"serialized_data": [[key, value], ...]}. Optional entries are added only when their
     * stored value is non-empty, and region defaults to "US" while unset.
     */
    private JSONObject buildRequestParams() {
        JSONArray serializedData = new JSONArray();
        putParam(serializedData, "app_version", appVersion);
        putParam(serializedData, "bundleid", packageName);
        putParam(serializedData, "capacity_id", capacityId);
        String download_channel = ConfigPrefs.getConfigString(context, configFileName, "ad_download_channel", "");
        if (!TextUtils.isEmpty(download_channel)) {
            putParam(serializedData, "download_channel", download_channel);
        }
        putParam(serializedData, "goldeneye_id", goldeneyeId);
        putParam(serializedData, "os_version", osVersion);
        putParam(serializedData, "platform", "Android");
        putParam(serializedData, "region", !TextUtils.isEmpty(region) ? region : "US");
        putParam(serializedData, "sdk", sdkVersion);
        putParam(serializedData, "test_percentage", testPercentage);

        String af_status = ConfigPrefs.getConfigString(context, configFileName, "ad_af_status", "");
        String media_source = ConfigPrefs.getConfigString(context, configFileName, "ad_media_source", "");
        String agency = ConfigPrefs.getConfigString(context, configFileName, "ad_ua_agency", "");
        // ua_channel is a nested list of pairs holding only the non-empty fields, and it is left
        // out when all three are empty.
        if (!TextUtils.isEmpty(af_status) || !TextUtils.isEmpty(media_source) || !TextUtils.isEmpty(agency)) {
            JSONArray ua_channel = new JSONArray();
            if (!TextUtils.isEmpty(af_status)) {
                putParam(ua_channel, "af_status", af_status);
            }
            if (!TextUtils.isEmpty(media_source)) {
                putParam(ua_channel, "media_source", media_source);
            }
            if (!TextUtils.isEmpty(agency)) {
                putParam(ua_channel, "agency", agency);
            }
            putParam(serializedData, "ua_channel", ua_channel);
        }

        String user_level = ConfigPrefs.getConfigString(context, configFileName, "ad_user_level", "");
        if (!TextUtils.isEmpty(user_level)) {
            putParam(serializedData, "user_level", user_level);
        }

        JSONObject paramsRoot = new JSONObject();
        try {
            paramsRoot.put("serialized_data", serializedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AdLog.logInfoWithTag("GEConfig", "fetch remote config - params : " + paramsRoot.toString());

        return paramsRoot;
    }

    /**
     * Any negative id or empty identity string blocks fetching entirely.
     */
    private boolean isParamsValid() {
        if (capacityId < 0 || goldeneyeId < 0)
            return false;
        if (TextUtils.isEmpty(packageName))
            return false;
        if (TextUtils.isEmpty(appVersion))
            return false;
        if (TextUtils.isEmpty(osVersion))
            return false;
        return !TextUtils.isEmpty(sdkVersion);
    }

    public final long getRefreshInterval() {
        // Defaults to 2 h (7,200,000 ms) until a value is stored under this key.
        return ConfigPrefs.getConfigLong(context, configFileName, "goldeneye.refresh_interval", 2 * 60 * 60 * 1000L);
    }

    public final void setTestPercentage(int percentage) {
        testPercentage = percentage;
        // Persisted so that the same bucket is reported across restarts.
        ConfigPrefs.putConfigInt(context, configFileName, "goldeneye.test_percentage", testPercentage);
    }

    /**
     * Copies each top-level key of the given JSON into placements, overwriting existing keys.
     * Invalid JSON merges nothing, and a JSONException mid-loop keeps the keys already copied.
     */
    public final void mergePlacements(String placements2) {

        if (placements == null)
            return;

        JSONObject jsonPlacement2 = null;
        try {
            jsonPlacement2 = new JSONObject(placements2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonPlacement2 != null) {
            Iterator<String> iterator2 = jsonPlacement2.keys();
            try {
                while (iterator2.hasNext()) {
                    String key = iterator2.next();
                    placements.put(key, jsonPlacement2.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final void fetchRemoteConfig(final boolean forceFetch) {

        if (AdLog.isLoggable()) {
            AdLog.logInfoWithTag("GEConfig", "fetch remote config - forceFetch : " + forceFetch + " timer=" + (refreshHandler.hasMessages(refreshMessageWhat)));
        }

        // Invalid parameters only reschedule, so the timer keeps retrying on its own cadence.
        if (!isParamsValid()) {
            AdLog.logInfoWithTag("GEConfig", "fetch remote config - params error");
            scheduleRefresh(false);
            return;
        }

        // A forced fetch cancels any current request and ignores expiry. A normal fetch stops here
        // unless the sync time has expired.
        if (forceFetch) {
            if (request != null) {
                request.cancel();
                request = null;
            }
        } else if (!isRefreshExpired()) {
            scheduleRefresh(false);
            return;
        }

        // Reached with a non-null request only on the unforced path, because a forced fetch has
        // cleared it above.
        if (request != null && request.getState() == HttpConnection.State.RUNNING) {
            AdLog.logInfoWithTag("GEConfig", "fetch remote config - request is running");
            scheduleRefresh(false);
            return;
        }


        AdLog.logInfoWithTag("GEConfig", "fetch remote config - start new request: " + configUrl);

        request = new JsonHttpConnection(configUrl, HttpRequest.Method.GET, buildRequestParams());
        Map<String, String> headers = new HashMap<>();
        // Validators from the last stored response let the server answer 304 when nothing changed.
        if (!TextUtils.isEmpty(remoteFileInfo.lastModified)) {
            headers.put("If-Modified-Since", remoteFileInfo.lastModified);
        }

        if (!TextUtils.isEmpty(remoteFileInfo.eTag)) {
            headers.put("If-None-Match", remoteFileInfo.eTag);
        }

        if (!headers.isEmpty()) {
            request.setHeaders(headers);
        }

        request.getRequestSettings().apply();
        request.setConnectionFinishedListener(new HttpConnection.ConnectionFinishedListener() {
            @Override
            public final void onConnectionFinished(HttpConnection response) {
                if (response.isSucceeded()) {
                    AdLog.logInfoWithTag("GEConfig", "fetch remote config - succeeded: " + request.responseCode);

                    // An unchanged config counts as a sync: the sync time is refreshed, and the
                    // pending message is removed so the timer restarts with the full interval.
                    if (request.responseCode == 304) {
                        updateLastRefreshTime();
                        refreshHandler.removeMessages(refreshMessageWhat);
                        scheduleRefresh(false);
                        return;
                    }

                    JSONObject json = response.getBodyJSON();
                    AdLog.logInfoWithTag("GEConfig", "fetch remote config - remoteJson: " + json);
                    if (json != null) {
                        String adsConfig = null;
                        try {
                            // Expects meta.code 200 and a string data.adsConfig. A missing or
                            // differently typed piece throws into the catch, which leaves
                            // adsConfig null, so nothing is applied.
                            JSONObject meta = (JSONObject) json.get("meta");
                            AdLog.logInfoWithTag("GEConfig", "fetch remote config - responseCode : " + meta.get("code"));
                            int statusCode = (Integer) meta.get("code");
                            if (statusCode == 200) {
                                JSONObject dataRoot = (JSONObject) json.get("data");
                                if (dataRoot != null) {
                                    String configResult = dataRoot.getString("adsConfig");
                                    if (configResult != null) {
                                        adsConfig = configResult;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (adsConfig != null) {
                            // An empty decryption result applies nothing and leaves the sync time
                            // unchanged, so the next timer computes its delay from the old sync
                            // time.
                            String result = CryptoHelper.decryptString(adsConfig);
                            if (!TextUtils.isEmpty(result)) {
                                updateLastRefreshTime();

                                // The config is written to a cache file and renamed over the
                                // target, so the file read at construction is replaced only after
                                // a complete write.
                                final File distFile = new File(context.getFilesDir(), configFileName);
                                final File cacheFile = new File(context.getFilesDir(), "cache_" + configFileName);

                                boolean writeSuccess = FileUtils2.writeFile(cacheFile, result);

                                if (writeSuccess) {
                                    if (request.responseHeaders != null && !request.responseHeaders.isEmpty()) {
                                        // The case-insensitive map lets "ETag" or "etag" match the
                                        // "Etag" lookup. Validators are saved only after a
                                        // successful write and only when headers came back.
                                        Map<String, String> headers2 = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                                        headers2.putAll(request.responseHeaders);
                                        remoteFileInfo.lastModified = headers2.get("Last-Modified");
                                        remoteFileInfo.eTag = headers2.get("Etag");
                                        remoteFileInfo.saveToPrefs(context, configFileName);
                                    }

                                    cacheFile.renameTo(distFile);
                                    cacheFile.delete();
                                } else {
                                    AdLog.logInfoWithTag("GEConfig", "Save remote config to SD failed - fileName : " + configFileName);
                                }
                                logLargeText("new remote config - result : ", result);
                                // The new config is applied in memory even when saving it to
                                // storage failed.
                                updateConfig(result);
                            } else {
                                AdLog.logInfoWithTag("GEConfig", "decode ads config - result : is empty");
                            }
                        }
                    }
                } else {
                    AdLog.logInfoWithTag("GEConfig", "fetch remote config error : " + request.responseCode + " - " + request.responseMessage);
                }
                // Removing the pending message keeps scheduleRefresh from returning early, so it
                // sets a delay based on the new sync time.
                refreshHandler.removeMessages(refreshMessageWhat);
                scheduleRefresh(false);
            }

            @Override
            public final void onConnectionFailed(AdError2 errorResult) {
                GoldenEyeLog.logInfoWithTag("GEConfig", "fetch remote config error : " + errorResult.errorMessage);
                AdLog.logInfoWithTag("GEConfig", "fetch remote config error : " + errorResult.errorMessage);
                refreshHandler.removeMessages(refreshMessageWhat);
                scheduleRefresh(false);
            }
        });
        request.setAuth(authKey, authSecret);
        request.startAsync(new Handler(Looper.getMainLooper()));
    }

    final void updateLastRefreshTime() {
        // This timestamp drives both isRefreshExpired and the delay computed in scheduleRefresh.
        ConfigPrefs.putConfigLong(context, configFileName, "goldeneye.config_last_sync_time", System.currentTimeMillis());
        if (AdLog.isLoggable()) {
            AdLog.logInfoWithTag("GEConfig", "update last refresh time：" + getLastSyncTime());
        }
    }

    /**
     * An empty string yields an empty map, and anything else is parsed. The listener is called
     * after the replacement, on the caller's thread.
     */
    public final synchronized void updateConfig(String result) {
        config = "".equals(result) ? new HashMap<String, Object>() : ConfigJsonParser.toMap(result);
        if (changeListener != null) {
            AdLog.logInfoWithTag("GEConfig", "notify config changed!");
            changeListener.onConfigChanged();
        }
    }

    /**
     * Called by updateConfig after each replacement of config.
     */
    public interface ConfigChangeListener {
        void onConfigChanged();
    }

    /**
     * Stored as one JSON string under goldeneye.remote_file_last_modify_info.
     */
    static final class RemoteFileInfo {
        String eTag = null;
        String lastModified = null;
        String desFileSdkVersion = null;

        private RemoteFileInfo() {
        }

        /**
         * Returns all-null fields when nothing is stored. After a save, a null field is missing
         * from the JSON, because put with null removes the key, so optString reads it back as "".
         * The TextUtils.isEmpty checks treat that the same as null.
         */
        static RemoteFileInfo readFromPrefs(Context context, String fileName) {
            RemoteFileInfo info = new RemoteFileInfo();
            String json = ConfigPrefs.getConfigString(context, fileName, "goldeneye.remote_file_last_modify_info", "");
            if (TextUtils.isEmpty(json)) {
                return info;
            }

            try {
                JSONObject object = new JSONObject(json);
                info.lastModified = object.optString("lastModified");
                info.eTag = object.optString("eTag");
                info.desFileSdkVersion = object.optString("desFileSdkVersion");
                AdLog.logInfoWithTag("GEConfig", "readFromDisk  lastModified  " + info.lastModified + "  eTag  " + info.eTag + "  desFileSdkVersion  " + info.desFileSdkVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return info;
        }

        /**
         * Returns null only on a JSONException, and then saveToPrefs leaves the stored value as it
         * was.
         */
        private String toJson() {
            final JSONObject object = new JSONObject();
            try {
                object.put("lastModified", lastModified);
                object.put("eTag", eTag);
                object.put("desFileSdkVersion", desFileSdkVersion);
                return object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        final void saveToPrefs(Context context, String fileName) {
            String json = toJson();
            if (json != null) {
                ConfigPrefs.putConfigString(context, fileName, "goldeneye.remote_file_last_modify_info", json);
            }
        }
    }
}
