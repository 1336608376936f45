/*
 * Holds the app's autopilot config as a Gson JsonObject, merges it from two sources and saves it.
 * upgradeConfigFromAsset merges the bundled default config into the current one, and
 * updateConfigFromRemote merges a downloaded server config, called from ConfigFetchCallback. Each
 * merge builds a copy while holding lock, assigns it to the volatile config, then posts
 * saveConfigAsync to the main handler. Downloads come from refreshRemotePilotConfig,
 * DelayedRefreshTask or the connectivity receiver in the first session, and all of them go through
 * startDownload, which allows one download at a time. Getters such as getTopic, getAutopilotId and
 * getJsonId read config without taking lock.
 */
package com.priledor.style.picscollage;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfigManager {

    /**
     * 从Server下载配置文件，并更新config，保存到本地
     */
    public ConfigDownloadManager downloadTask;

    /**
     * 存储云配置文件的本地名字
     */
    public String configFileName = "";

    private final long timestamp = 0L;

    /**
     * Volatile so that a newly assigned copy is seen by other threads. The merge methods and
     * OneDayCaseCleanupTask edit the object returned by AutopilotConfigLoader.copy and then assign
     * it here.
     */
    public volatile JsonObject config;

    /**
     * 避免config文件并发读写
     */
    public final Object lock = new Object();

    /**
     * Set by ConfigFetchCallback just before each fetch-finished broadcast.
     */
    public boolean broadcastSent;

    /**
     * Holds the single manager, created when the holder class is loaded. The manager's constructor
     * is private, so getInstance is the way to reach it.
     */
    public static final class InstanceHolder {
        private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

        public InstanceHolder() {
        }

        public static RemoteConfigManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Precedence: a non-empty Application/Autopilot/ConsoleUrl setting wins in any build.
     * Otherwise non-debuggable builds use the production v3 address. A debuggable build uses the
     * dev test address when AppState.value is "dev_console_autotest.json", then a console_url from
     * config with "/api/v2/test/" appended, then the default test address.
     */
    final String getConsoleUrl(Context context) {
        // A setting in the app's config (Application/Autopilot/ConsoleUrl) points the autopilot at
        // another server (such as one on this machine).
        String consoleUrl = ConfigManager.getString("", "Application", "Autopilot", "ConsoleUrl");
        if (!TextUtils.isEmpty(consoleUrl)) {
            return consoleUrl;
        }
        if (!SystemUtils.isDebuggable(context)) {
            return "https://ap.vallara.net/autopilot/v3/";
        } else if (TextUtils.equals(AppState.value, "dev_console_autotest.json")) {
            return "https://dev-ap-console.vallara.net/api/v2/test/";
        } else if (config.has("console_url")) {
            return config.get("console_url").getAsString() + "/api/v2/test/";
        } else {
            return "https://ap-console.vallara.net/api/v2/test/";
        }
    }

    /**
     * Must be set before the merge methods or getRpTopicId run, since they pass it to settings,
     * asset loading and warnings.
     */
    public Context context;

    private RemoteConfigManager() {
        // Starting from an empty object keeps has() and get() calls on config from hitting null
        // before any config is loaded.
        config = new JsonObject();
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                AutopilotLog.debug("broadcastReceiver--------->:" + intent.getAction());
                switch (intent.getAction()) {
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        // Acts only in the first session (sessionId 1) and only with a network
                        // available. The receiver unregisters itself before refreshing, so it
                        // triggers at most one refresh. unregisterReceiver throws
                        // IllegalArgumentException when the receiver is not registered, and that
                        // case is caught.
                        if (SessionManager3.getInstance().sessionId != 1 || !SystemUtils.isNetworkAvailable(context)) {
                            return;
                        }
                        try {
                            context.unregisterReceiver(connectivityReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refreshRemotePilotConfig();
                        return;
                    default:
                        return;
                }
            }
        };
    }

    /**
     * 将远程云配置文件和本地asset中的文件进行merge
     */
    public final void upgradeConfigFromAsset() {
        // Identity keys (autopilot_name, autopilot_id, json_id) are always taken from the asset
        // when it has them; a differing local value is only logged in debuggable builds.
        // custom_audience_properties is replaced, and console_url is copied only when the build is
        // debuggable. The resulting topics contain only the asset's topics: new ones are taken
        // whole, while existing ones keep their local state and gain the asset's missing events
        // and variation keys. Topics present only locally are dropped.
        AutopilotLog.info("do upgrade !!!");
        // The asset is loaded before lock is taken, so the file read does not hold up other
        // merges.
        final JsonObject defaultConfig = AutopilotConfigLoader.loadDefault(context, AppState.value);
        final JsonObject lastConfig;
        synchronized (this.lock) {
            lastConfig = AutopilotConfigLoader.copy(this.config);
            if (defaultConfig.has("autopilot_name")) {
                if (SystemUtils.isDebuggable(context) && lastConfig.has("autopilot_name") && !TextUtils.equals(lastConfig.get("autopilot_name").getAsString(), defaultConfig.get("autopilot_name").getAsString())) {
                    AutopilotLog.debug("Last autopilot_name:" + lastConfig.get("autopilot_name") + " but default autopilot_name:" + defaultConfig.get("autopilot_name"));
                }
                lastConfig.add("autopilot_name", defaultConfig.get("autopilot_name"));
            }

            if (defaultConfig.has("autopilot_id")) {
                if (SystemUtils.isDebuggable(context) && lastConfig.has("autopilot_id") && !TextUtils.equals(lastConfig.get("autopilot_id").getAsString(), defaultConfig.get("autopilot_id").getAsString())) {
                    AutopilotLog.debug("Last autopilot_id:" + lastConfig.get("autopilot_id") + " but default autopilot_id:" + defaultConfig.get("autopilot_id"));
                }
                lastConfig.add("autopilot_id", defaultConfig.get("autopilot_id"));
            } else {
                // A missing autopilot_id is only warned about; the merge still goes on, and
                // getAutopilotId later returns 0.
                AutopilotLog.warn(context, "libAutoPilot-ConfigFile invalid: no KEY_AUTOPILOT_ID");
            }

            if (defaultConfig.has("json_id")) {
                if (SystemUtils.isDebuggable(context) && lastConfig.has("json_id") && !TextUtils.equals(lastConfig.get("json_id").getAsString(), defaultConfig.get("json_id").getAsString())) {
                    AutopilotLog.debug("Last json_id:" + lastConfig.get("json_id") + " but default json_id:" + defaultConfig.get("json_id"));
                }
                lastConfig.add("json_id", defaultConfig.get("json_id"));
            }

            if (defaultConfig.has("custom_audience_properties")) {
                lastConfig.add("custom_audience_properties", defaultConfig.get("custom_audience_properties"));
            }
            if (SystemUtils.isDebuggable(context) && defaultConfig.has("console_url")) {
                lastConfig.add("console_url", defaultConfig.get("console_url"));
            }
            JsonObject defaultAllTopics = defaultConfig.getAsJsonObject("topics");
            if (defaultAllTopics == null) {
                AutopilotLog.warn(context, "defaultAllTopics is null.");
                defaultAllTopics = new JsonObject();
            }
            JsonObject lastAllTopics = lastConfig.getAsJsonObject("topics");
            if (lastAllTopics == null) {
                lastAllTopics = new JsonObject();
            }

            JsonObject overrideAllTopics = new JsonObject();
            for (Map.Entry<String, JsonElement> topicEntry : defaultAllTopics.entrySet()) {
                if (!lastAllTopics.has(topicEntry.getKey())) {
                    overrideAllTopics.add(topicEntry.getKey(), topicEntry.getValue());
                } else {
                    try {
                        JsonObject defaultTopic = topicEntry.getValue().getAsJsonObject();
                        JsonObject lastTopic = lastAllTopics.get(topicEntry.getKey()).getAsJsonObject();
                        JsonArray defaultEvents;
                        JsonArray lastEvents;
                        if (defaultTopic.has("events")) {
                            defaultEvents = defaultTopic.get("events").getAsJsonArray();
                            // If the asset topic has events but the local one does not, this get
                            // returns null and throws. The catch then skips the add below, so that
                            // topic is dropped from the merged config.
                            lastEvents = lastTopic.get("events").getAsJsonArray();
                            for (JsonElement configValue : defaultEvents) {
                                if (!lastEvents.contains(configValue)) {
                                    lastEvents.add(configValue);
                                }
                            }
                        }

                        if (defaultTopic.has("variations")) {
                            JsonObject defaultVariation = defaultTopic.get("variations").getAsJsonObject();
                            JsonObject lastVariation = lastTopic.get("variations").getAsJsonObject();
                            // Local variation values win. Example: asset {x:1,y:2} with local
                            // {x:5} gives {x:5,y:2}.
                            for (Map.Entry<String, JsonElement> variation : defaultVariation.entrySet()) {
                                if (!lastVariation.has(variation.getKey())) {
                                    lastVariation.add(variation.getKey(), variation.getValue());
                                }
                            }
                        }
                        overrideAllTopics.add(topicEntry.getKey(), lastTopic);
                    } catch (Exception e) {
                        AutopilotLog.warn(context, "upgradePilotConfigFromAsset err:" + e.getMessage());
                    }

                }
            }
            lastConfig.add("topics", overrideAllTopics);
            // app_events always comes from the asset, replacing any local list.
            lastConfig.add("app_events", defaultConfig.getAsJsonArray("app_events"));
            this.config = lastConfig;
        }
        // Posted after lock is released; the save writes whatever config holds when the main
        // handler runs it.
        saveConfigAsync();
        AutopilotLog.info("upgrade succeed!");
        if (AutopilotLog.isDebug) {
            AutopilotLog.debug("ConfigMgr upgradePilotConfigFromAsset:" + AutopilotConfigLoader.serialize(config));
        }
    }

    /**
     * 远程云配置文件merge到本地config文件中
     */
    final synchronized void updateConfigFromRemote(JsonObject remoteConfig) {
        AutopilotLog.debug("SafeBox Log RemoteConfig updatePilotConfigFromRemote :" + System.currentTimeMillis());
        AutopilotLog.info("do updatePilotConfigFromRemote");
        // An empty remote payload changes nothing and triggers no save.
        if (remoteConfig.size() == 0) {
            return;
        }

        // The method is synchronized on this and also takes lock, so it is serialized with
        // upgradeConfigFromAsset, which takes only lock.
        synchronized (lock) {
            JsonObject lastConfig = AutopilotConfigLoader.copy(config);

            JsonObject remoteAllTopics = remoteConfig.getAsJsonObject("topics");
            // When the remote payload contains the asset's rp topic id as a key, the RTOT-shown
            // flag is cleared, so AlertManager may show that alert again.
            if (remoteAllTopics != null && remoteAllTopics.has(getRpTopicId())) {
                AutopilotSettings.setRtotShown(context, false);
            }
            if (remoteAllTopics == null) {
                AutopilotLog.warn(context, "remoteAllTopics is null.");
                remoteAllTopics = new JsonObject();
            }
            JsonObject lastAllTopics = lastConfig.getAsJsonObject("topics");
            if (lastAllTopics == null) {
                AutopilotLog.warn(context, "lastAllTopics is null.");
                lastAllTopics = new JsonObject();
            }

            // Only topics that already exist locally are merged. Remote-only topics are ignored,
            // as are topics that exist only locally, which stay as they are.
            for (Map.Entry<String, JsonElement> remoteTopicEntryItem : remoteAllTopics.entrySet()) {
                JsonObject overrideTopicObject;
                JsonObject remoteTopicObject;
                if (lastAllTopics.has(remoteTopicEntryItem.getKey())) {
                    try {
                        overrideTopicObject = lastAllTopics.getAsJsonObject(remoteTopicEntryItem.getKey());
                        if (overrideTopicObject.has("topic_type")) {
                            String topicType = overrideTopicObject.get("topic_type").getAsString();
                            // a life_time or one_day topic that already has a case keeps its local state
                            if (AutopilotSettings.isTopicCleanupEnabled(context) && (TextUtils.equals("life_time", topicType) || TextUtils.equals("one_day", topicType)) && overrideTopicObject.has("case_id")) {
                                continue;
                            }
                        }
                        remoteTopicObject = remoteTopicEntryItem.getValue().getAsJsonObject();

                        if (remoteTopicObject.has("variations")) {
                            JsonObject remoteTopicVariations = remoteTopicObject.getAsJsonObject("variations");
                            // An empty variations object is ignored. Otherwise remote keys
                            // overwrite local ones and other local keys stay. Example: local
                            // {x:1,y:2} with remote {y:9} gives {x:1,y:9}.
                            if (remoteTopicVariations == null || remoteTopicVariations.size() <= 0) {
                                AutopilotLog.warn(context, "remoteVariations is null, ignore ...");
                            } else {
                                JsonObject overrideVariationsObject = overrideTopicObject.getAsJsonObject("variations");
                                if (overrideVariationsObject == null) {
                                    overrideVariationsObject = new JsonObject();
                                }
                                for (Map.Entry<String, JsonElement> variationEntryItem : remoteTopicVariations.entrySet()) {
                                    overrideVariationsObject.add(variationEntryItem.getKey(), variationEntryItem.getValue());
                                }
                                overrideTopicObject.add("variations", overrideVariationsObject);
                            }
                        }

                        // case_id mirrors the remote topic: copied when present, removed when
                        // absent.
                        if (remoteTopicObject.has("case_id")) {
                            overrideTopicObject.add("case_id", remoteTopicObject.get("case_id"));
                        } else {
                            overrideTopicObject.remove("case_id");
                        }
                        lastAllTopics.add(remoteTopicEntryItem.getKey(), overrideTopicObject);
                    } catch (Exception e) {
                        AutopilotLog.warn(context, "updatePilotConfigFromRemote err:" + e.getMessage());
                    }
                }
            }
            // lastAllTopics is the topics object inside lastConfig whenever it existed, so the
            // edits above are carried into the assigned config.
            config = lastConfig;
        }
        saveConfigAsync();
        AutopilotLog.info("updatePilotConfigFromRemote succeed.");
        if (AutopilotLog.isDebug) {
            AutopilotLog.debug("ConfigMgr.updatePilotConfigFromRemote:" + AutopilotConfigLoader.serialize(config));
        }
    }

    /**
     * Loads the default asset on every call and copies its topics into org.json to walk the keys.
     * Returns the topic_id of the first key the iterator yields that starts with "topic-rp" and
     * has a topic_id, or "" when there is none or parsing fails.
     */
    public final String getRpTopicId() {
        String rpTopicID = "";
        JsonObject defaultAsset = AutopilotConfigLoader.loadDefault(this.context, AppState.value);
        JsonObject defaultTopic;
        if (defaultAsset.has("topics")) {
            defaultTopic = defaultAsset.getAsJsonObject("topics");
            JSONObject json = null;
            try {
                json = new JSONObject(defaultTopic.toString());
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String topicSign = it.next();
                    if (topicSign.startsWith("topic-rp")) {
                        JsonObject topicObject = defaultTopic.getAsJsonObject(topicSign);
                        if (topicObject.has("topic_id")) {
                            rpTopicID = topicObject.get("topic_id").getAsString();
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rpTopicID;
    }

    /**
     * Never returns null: a missing topic, a missing topics object or a non-object value gives an
     * empty object. A found topic is taken straight from config without copying, so changes to it
     * alter config.
     */
    final JsonObject getTopic(String topicID) {
        JsonObject topicObject = null;
        if (config.has("topics")) {
            try {
                topicObject = config.getAsJsonObject("topics").getAsJsonObject(topicID);
            } catch (Exception e) {
                // falls back to an empty topic below
            }
        }
        if (topicObject == null) {
            topicObject = new JsonObject();
        }
        AutopilotLog.debug("topicID:" + topicID);
        return topicObject;
    }

    /**
     * Reads from a copy of config and returns an empty object when there are no topics.
     */
    public final JsonObject getTopics() {
        JsonObject jsonObject = new JsonObject();
        try {
            JsonObject configCopy = AutopilotConfigLoader.copy(this.config);
            if (configCopy.has("topics")) {
                jsonObject = configCopy.getAsJsonObject("topics");
            }
        } catch (Exception e) {
            AutopilotLog.warn(context, "err:" + e.getMessage());
        }
        return jsonObject;
    }

    /**
     * For each entry in custom_audience_properties, fills one of three maps under the entry's
     * field. String entries map each option's name to its key. Number entries map String.valueOf
     * of the name as a double to the key as an int, so a name of 3 becomes "3.0". Boolean entries
     * get an empty object. A second call replaces the maps' entries field by field. A missing
     * content_type or field throws out of the method.
     */
    public final void applyAudienceProperties() {
        JsonObject audienceProperties;
        if (config.has("custom_audience_properties")) {
            JsonArray customAudienceProperties = config.getAsJsonArray("custom_audience_properties");
            for (int i = 0; i < customAudienceProperties.size(); i++) {
                JsonObject customAudience = customAudienceProperties.get(i).getAsJsonObject();
                JsonArray selectValues = customAudience.getAsJsonArray("select_value");
                if (selectValues == null) {
                    selectValues = new JsonArray();
                }
                if (customAudience.get("content_type").getAsString().equals("string")) {
                    audienceProperties = new JsonObject();
                    for (int j = 0; j < selectValues.size(); j++) {
                        JsonObject optionObject = selectValues.get(j).getAsJsonObject();
                        audienceProperties.addProperty(optionObject.get("name").getAsString(), optionObject.get("key").getAsString());
                    }
                    stringProperties.add(customAudience.get("field").getAsString(), audienceProperties);
                } else if (customAudience.get("content_type").getAsString().equals("number")) {
                    audienceProperties = new JsonObject();
                    for (int j = 0; j < selectValues.size(); j++) {
                        JsonObject optionObject = selectValues.get(j).getAsJsonObject();
                        try {
                            audienceProperties.addProperty(String.valueOf(optionObject.get("name").getAsDouble()), Integer.valueOf(optionObject.get("key").getAsInt()));
                        } catch (Exception e) {
                            AutopilotLog.warn(context, "select_value " + optionObject.get("name") + "in RemoteJsonConfig custom_audience_properties format is wrong");
                        }
                    }
                    numberProperties.add(customAudience.get("field").getAsString(), audienceProperties);
                } else if (customAudience.get("content_type").getAsString().equals("boolean")) {
                    audienceProperties = new JsonObject();
                    booleanProperties.add(customAudience.get("field").getAsString(), audienceProperties);
                }
            }
        }
    }

    /**
     * 当配置文件中不存在该ID时返回0
     *
     * @return autopilot ID
     */
    final int getAutopilotId() {
        // A missing key makes get return null and throw, and a non-numeric value also throws; both
        // cases end up returning 0.
        try {
            return config.get("autopilot_id").getAsInt();
        } catch (Exception e) {
            AutopilotLog.warn(context, "err:autopilot_id " + e.getMessage());
            return 0;
        }
    }

    /**
     * 获取jsonid
     * 当配置文件中不存在该ID时返回""
     *
     * @return json_id
     */
    final String getJsonId() {
        try {
            if (config.has("json_id")) {
                return config.get("json_id").getAsString();
            }
        } catch (Exception e) {
            AutopilotLog.warn(context, "err:json_id " + e.getMessage());
        }
        return "";
    }

    final JsonArray getAppEvents() {
        try {
            // Returns null when app_events is absent. A non-array value throws, which the catch
            // also turns into null.
            return config.getAsJsonArray("app_events");
        } catch (Exception e) {
            AutopilotLog.warn(context, "err: app_events is invalid. " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns true as soon as one listed id names a topic whose topic_type is "life_time" in the
     * current config. A null array returns false, and unknown ids give empty topics that never
     * match.
     */
    public final boolean hasLifeTimeTopic(String[] topicArray) {
        if (topicArray == null) {
            return false;
        }
        for (String topicId : topicArray) {
            JsonObject topic = getTopic(topicId);
            if (topic.has("topic_type")) {
                if (TextUtils.equals("life_time", topic.get("topic_type").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Created in the constructor; it unregisters itself after triggering its single refresh.
     */
    BroadcastReceiver connectivityReceiver;
    /**
     * These three maps are filled by applyAudienceProperties, keyed by each audience field.
     * Because they are final, holders of the references see later updates.
     */
    public final JsonObject booleanProperties = new JsonObject();
    public final JsonObject stringProperties = new JsonObject();
    public final JsonObject numberProperties = new JsonObject();
    String sourceName;

    public final void saveConfigAsync() {
        // The save runs on the main handler and reads config at run time, so several queued saves
        // all write the latest config.
        AppExecutor.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    AutopilotConfigLoader.save(config, configFileName);
                    Logger4.info("Autopilot-Current- ", "Remote Save Success");
                } catch (Exception exception) {
                    Logger4.info("Autopilot-Current- ", "Remote Save faille");
                    exception.printStackTrace();
                }
            }
        });
    }

    public final void refreshRemotePilotConfig() {
        AutopilotLog.debug("SafeBox Log RemoteConfig refreshRemotePilotConfig :" + System.currentTimeMillis());
        // Posting makes startDownload run on the main thread, whatever thread called this.
        AppExecutor.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                startDownload(RemoteConfigManager.this);
            }
        });
    }

    /**
     * downloadTask must be set before this runs. compareAndSet lets only one caller start a
     * download. A call made while one is in progress does nothing, and the callback it created is
     * discarded. This method never clears inProgress.
     */
    static void startDownload(RemoteConfigManager manager) {
        AutopilotLog.debug("SafeBox Log RemoteConfig refreshRemotePilotConfig start download :" + System.currentTimeMillis());
        ConfigDownloadManager downloadTask = manager.downloadTask;
        ConfigFetchCallback callback = new ConfigFetchCallback(manager);
        AutopilotLog.debug("SafeBox Log:" + System.currentTimeMillis());
        // only one download runs at a time
        if (downloadTask.inProgress.compareAndSet(false, true)) {
            downloadTask.startTime = System.currentTimeMillis();
            downloadTask.listener = callback;
            AutopilotLog.verbose("Prepare to Download ---------------------- >>>>>>>>>>>>>>");
            downloadTask.workHandler.sendMessage(downloadTask.workHandler.obtainMessage(1));
        }
    }

}
