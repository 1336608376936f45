/*
 * Keeps the topics whose variations the app has read, keyed by topic_id, and persists them to
 * current_config.json in the app's files directory. init() loads that file once and prunes it
 * after an app upgrade. It also hooks session start, which refreshes the remote config when online
 * (30 seconds later before first initialization), and session end, which cancels a running
 * download and saves the cache. Reading a variation copies the latest topic from
 * RemoteConfigManager into the cache and logs a "test" event when the topic is new or its case id
 * changed. One instance is shared through InstanceHolder.
 */
package com.priledor.style.picscollage;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TopicCache {
    /**
     * Source of the latest topics, against which cached entries are compared and refreshed.
     */
    public RemoteConfigManager config;
    /**
     * Written by callers, session callbacks and the AppExecutor handler; a ConcurrentHashMap lets
     * these iterate and remove entries without ConcurrentModificationException.
     */
    ConcurrentHashMap<String, JsonObject> topics;
    /**
     * Null until init(), which uses it as its run-once guard.
     */
    Context context;
    String configFilePath;

    private TopicCache() {
        configFilePath = "";
        config = RemoteConfigManager.InstanceHolder.getInstance();
        topics = new ConcurrentHashMap<>();
    }

    TopicCache(byte b) {
        this();
    }

    /**
     * Has to run before topics are read or saved, since it sets context and configFilePath; later
     * calls return at once.
     */
    public final void init() {

        if (context != null) {
            return;
        }

        context = AppExecutor.getContext();

        SessionManager3.getInstance().addStartListener(new SessionManager3.SessionStartListener() {
            @Override
            public void onSessionStart() {
                RemoteConfigManager configMgr = RemoteConfigManager.InstanceHolder.getInstance();
                if (AutopilotLog.isDebug) {
                    boolean isNetConnected = SystemUtils.isNetworkAvailable(configMgr.context);
                    AutopilotLog.debug("isNetworkConnected:" + isNetConnected);
                }

                if (SystemUtils.isNetworkAvailable(configMgr.context)) {
                    try {
                        Thread.sleep(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (!AutopilotSettings.hasInitialized(configMgr.context)) {
                        // 未初始化时，delay 30秒执行刷新配置
                        AutopilotLog.debug("SafeBox Log RemoteConfig refreshRemotePilotConfigDelayed :" + System.currentTimeMillis());
                        AppExecutor.handler.postDelayed(new DelayedRefreshTask(configMgr), 30 * 1000);
                        return;
                    }
                    // Once the app is initialized, the refresh starts without delay.
                    configMgr.refreshRemotePilotConfig();
                } else {
                    // on the first session, listen for connectivity changes
                    if (SessionManager3.getInstance().sessionId == 1) {
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                        configMgr.context.registerReceiver(configMgr.connectivityReceiver, filter);
                    }

                    // Debuggable builds also post a ConfigRetryTask to the main thread while
                    // offline.
                    if (SystemUtils.isDebuggable(configMgr.context)) {
                        new Handler(Looper.getMainLooper()).post(new ConfigRetryTask(configMgr));
                    }
                    Logger3.info("Autopilot-Fetch", "failed - network NOT connected");
                }
            }
        });

        SessionManager3.getInstance().addEndListener(new SessionManager3.SessionEndListener() {
            @Override
            public final void onSessionEnd() {
                RemoteConfigManager configMgr = RemoteConfigManager.InstanceHolder.getInstance();

                // downloadTask is null until a download has been created.
                if (configMgr.downloadTask != null) {
                    ConfigDownloadManager downloadTask = configMgr.downloadTask;
                    // cancel a running download
                    if (downloadTask.inProgress.compareAndSet(true, false)) {
                        // inProgress is cleared before the cancel is sent, so any result the
                        // request still delivers is ignored, because ConfigFetchListener and
                        // notifyFailure report only while the flag is true.
                        downloadTask.workHandler.sendEmptyMessage(2);
                    }
                }

                configMgr.broadcastSent = false;
                SystemUtils.trySystemGc();
                // The cache is saved at every session end.
                TopicCache.this.saveTopicsToFile();
            }
        });


        configFilePath = context.getFilesDir() + "/autopilot/current_config.json";
        if (new File(configFilePath).exists()) {
            JsonObject temp = AutopilotConfigLoader.loadJson(configFilePath);
            JsonElement tmpTopics = temp.get("topics");
            // Only an object-valued "topics" is loaded; each entry is re-keyed by its own
            // topic_id, and entries without one are dropped.
            if (tmpTopics instanceof JsonObject) {
                if (tmpTopics != null) {
                    JsonObject tmpJsonObject = (JsonObject) tmpTopics;
                    for (Map.Entry<String, JsonElement> entry : tmpJsonObject.entrySet()) {
                        JsonObject topicTmp = entry.getValue().getAsJsonObject();

                        if (topicTmp.has("topic_id")) {
                            topics.put(topicTmp.get("topic_id").getAsString(), topicTmp);
                        }
                    }
                }
            }
        }


        // After an app upgrade, cached topics no longer in the remote config are pruned; a failure
        // there leaves the loaded cache as it is and is only logged.
        if (AutopilotSettings.getSavedVersionCode(context) != AppVersionInfo.getVersionCode(context)) {
            try {
                pruneExpiredTopics();
            } catch (Exception e) {
                AutopilotLog.debug("do upgrade err :" + e.getMessage());
            }
        }
    }


    /**
     * A cached topic is removed when RemoteConfigManager now returns an empty object for its id;
     * the file is rewritten even if nothing was removed.
     */
    private void pruneExpiredTopics() {
        for (Map.Entry<String, JsonObject> entry : topics.entrySet()) {
            String topicID = entry.getKey();
            JsonObject variationsTmp = config.getTopic(topicID);

            if (variationsTmp.size() == 0) {
                topics.remove(topicID);
            }
        }

        saveTopicsToFile();
    }

    /**
     * Collects the case_id of every cached one_day topic and skips entries lacking topic_type. An
     * exception ends the loop and returns what was gathered so far.
     */
    final JsonArray getOneDayCaseIds() {
        JsonArray caseIds = new JsonArray();

        if (topics.isEmpty()) {
            return caseIds;
        }

        try {
            for (Map.Entry<String, JsonObject> entry : topics.entrySet()) {
                JsonObject topic = entry.getValue();
                if (topic == null || topic.get("topic_type") == null) {
                    continue;
                }

                if (TextUtils.equals("one_day", topic.get("topic_type").getAsString())) {
                    if (topic.has("case_id")) {
                        caseIds.add(topic.get("case_id"));
                    }
                }
            }
        } catch (Exception e) {
        }

        return caseIds;
    }

    /**
     * Reports unless the id starts with "topic-rp", or unless a cached topic exists that is not a
     * one_time topic with a non-empty case_id and the latest topic has no case_id or the same one.
     * Example: a cached life_time topic with case_id "c1" reports when the latest has "c2" but not
     * when it has "c1". A cached one_time topic with "c1" reports on every call. The latest topic
     * always replaces the cache entry, yet the file is saved only when reporting. Any exception,
     * such as missing variations, is logged and returns null.
     */
    private JsonObject getVariationJson(String topicID, String variationName) {
        try {
            boolean needReport = true;
            if (TextUtils.isEmpty(topicID) || !topicID.startsWith("topic-rp")) {
                JsonObject topicJson = RemoteConfigManager.InstanceHolder.getInstance().getTopic(topicID);
                JsonObject oldTopicJson = topics.get(topicID);
                // no report if a cached topic keeps its case id, unless it is a one_time topic with a case id
                if (oldTopicJson != null && (!oldTopicJson.has("topic_type") || !oldTopicJson.get("topic_type").getAsString().equals("one_time")
                        || !oldTopicJson.has("case_id") || TextUtils.isEmpty(oldTopicJson.get("case_id").getAsString())) && (topicJson.get("case_id") == null
                        || TextUtils.equals(topicJson.get("case_id").getAsString(),
                        oldTopicJson != null && oldTopicJson.get("case_id") != null ? oldTopicJson.get("case_id").getAsString() : ""))) {
                    needReport = false;
                }
            } else {
                needReport = false;
            }

            JsonObject latestTopicJson = RemoteConfigManager.InstanceHolder.getInstance().getTopic(topicID);
            AutopilotConfigLoader.prepareTopic(latestTopicJson);
            // The entry is updated before the variation lookup, so the update holds even when the
            // variation is missing.
            topics.put(topicID, latestTopicJson);


            if (needReport) {
                AutopilotEvents.SingletonHolder.getInstance().logTopicEvent(context, topicID, "test", null);
                saveTopicsToFile();
            }

            return latestTopicJson.getAsJsonObject("variations").getAsJsonObject(variationName);

        } catch (Exception e) {
            AutopilotLog.error(context, "getVariationJson err occur, topicID:" + topicID + " variationName:" + variationName + " msg:" + e.toString());
            return null;
        }
    }

    /**
     * Returns null when the variation or its value is missing.
     */
    public final String getStringVariation(String topicID, String variationName) {
        try {
            return getVariationJson(topicID, variationName).get("value").getAsString();
        } catch (Exception e) {
            AutopilotLog.error(context, "getVariationToTestNow err occur, topicID:" + topicID + " variationName:" + variationName + " msg:" + e.toString());
            return null;
        }
    }

    /**
     * Unlike the other two getters, a failure here yields "" rather than null.
     */
    public final String getVariationChecksum(String topicID, String variationName) {
        try {
            return getVariationJson(topicID, variationName).get("checksum").getAsString();
        } catch (Exception e) {
            AutopilotLog.error(context, "getVariationChecksum err occur, topicID:" + topicID + " variationName:" + variationName + " msg:" + e.toString());
            return "";
        }
    }

    public final String getVariationMemberType(String topicID, String variationName) {
        try {
            return getVariationJson(topicID, variationName).get("member_type").getAsString();
        } catch (Exception e) {
            AutopilotLog.error(context, "getVariationToTestNow err occur, topicID:" + topicID + " variationName:" + variationName + " msg:" + e.toString());
            return null;
        }
    }

    /**
     * Prefers the cached topic. An uncached topic is returned only when it is life_time; otherwise
     * an error is logged. Any other outcome, including an exception, gives an empty JsonObject, so
     * the result is never null.
     */
    final JsonObject getTopic(String topicID) {
        JsonObject topicJson;
        try {
            if (topics.get(topicID) != null) {
                topicJson = topics.get(topicID);
                return topicJson;
            }

            topicJson = config.getTopic(topicID);
            if (topicJson.get("topic_type").getAsString().equals("life_time")) {
                return topicJson;
            }

            AutopilotLog.error(this.context, "PLEASE CALL (getStringToTestNow/getDoubleToTestNow/getBooleanToTestNow) WITH topicID:" + topicID + " FIRST!!!");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new JsonObject();
    }

    /**
     * True only for topics already in the cache, not for ones known solely to RemoteConfigManager.
     */
    public final boolean hasTopic(String topicID) {
        try {
            if (!topics.isEmpty() && topics.get(topicID) != null) {
                return true;
            }
        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * The snapshot is taken when the posted runnable runs, not when this is called. The Gson round
     * trip turns the map into a JsonObject.
     */
    public final void saveTopicsToFile() {
        // Posting to AppExecutor.handler keeps the caller from blocking on file I/O and runs saves
        // one after another in posting order.
        AppExecutor.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject tmpTopicObject = new JsonObject();
                    // 全部topics都存储
                    Gson gson = new Gson();
                    String topicsJSON = gson.toJson(topics);
                    gson = new Gson();
                    JsonObject topicsJsonObject = gson.fromJson(topicsJSON, JsonObject.class);
                    tmpTopicObject.add("topics", topicsJsonObject);
                    // The file is rewritten whole as {"topics": {...}}, the shape init() reads
                    // back.
                    AutopilotConfigLoader.saveJson(tmpTopicObject, configFilePath);

                    Logger3.info("Autopilot-Current- ", "Current Save Success");

                } catch (Exception e) {
                    Logger3.info("Autopilot-Current- ", "Current Save faille");
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The single instance is built when this holder class is first used, which also fetches the
     * RemoteConfigManager instance.
     */
    public static final class InstanceHolder {
        private static final TopicCache instance = new TopicCache((byte) 0);

        public static TopicCache getInstance() {
            return instance;
        }

    }
}
