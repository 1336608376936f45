package com.priledor.style.picscollage;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Builds event JSON and hands each event to the uploader's handler. Nothing new is stored when
 * GDPR consent is explicitly false.
 */
public final class AutopilotEvents {
    public EventUploader uploader;

    public final void trackAppOpen(final Context context) {
        logAppEvent(context, "main_app_open", null);
        if (SystemUtils.isDebuggable(context) && AutopilotSettings.getGdprConsent(context) != null) {
            Logger3.info("Autopilot-GDPR", "result - " + AutopilotSettings.getGdprConsent(context));
            Logger3.info("Autopilot-GDPR", "country - " + CountryCodeResolver.getInstance().getCountryCode());
        }
        // This is posted after the main_app_open runnable queued above, so on the same handler
        // that event is built before settings are prepared or topics are refreshed.
        AppExecutor.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (!AutopilotSettings.isPrepared(context)) {
                    AutopilotSettings.prepare(context);
                }
                if (!AutopilotSettings.isRefreshDisabled(context)) {
                    TopicCache topicCache = TopicCache.InstanceHolder.getInstance();
                    AppExecutor.handler.post(new TopicCacheCleaner(topicCache));
                    RemoteConfigManager configManager = topicCache.config;
                    AppExecutor.handler.post(new OneDayCaseCleanupTask(configManager));
                }
            }
        });
    }

    public final void trackAppClose(Context context) {
        // A zero duration is sent without a value, so the event then has no "value" field.
        double duration = SessionManager3.getInstance().getSessionDuration();
        logAppEvent(context, "main_app_close", duration == 0.0d ? null : Double.valueOf(duration));
        if (SystemUtils.isDebuggable(context) && AutopilotSettings.getGdprConsent(context) != null) {
            Logger3.info("Autopilot-GDPR", "result - " + AutopilotSettings.getGdprConsent(context));
            Logger3.info("Autopilot-GDPR", "country - " + CountryCodeResolver.getInstance().getCountryCode());
        }
    }

    /**
     * Topic events are built on the handler. They are logged only when topic JSON exists and the
     * rule-case setting allows them.
     */
    public final void logTopicEvent(final Context context, final String topicId, final String eventName, final Double eventValue) {
        if (AppExecutor.handler == null && !SystemUtils.isDebuggable(context)) {
            return;
        }
        AppExecutor.handler.post(new Runnable() {
            @Override
            public final void run() {
                TopicCache instance = TopicCache.InstanceHolder.getInstance();
                String id = topicId;
                JsonObject jsonObject = instance.getTopic(id);
                boolean shouldLog = false;
                String topicType = "";
                if (jsonObject.has("topic_type")) {
                    topicType = jsonObject.get("topic_type").getAsString();
                }
                // An unknown topic is only reported here. The event is dropped below only if the
                // JSON is null.
                if (TextUtils.isEmpty(topicType)) {
                    AutopilotLog.reportError(instance.context, "topicID:" + id + " is not existed !!!");
                }
                // life_time topics are read from RemoteConfigManager rather than from the topic
                // cache.
                if (TextUtils.equals("life_time", topicType)) {
                    jsonObject = RemoteConfigManager.InstanceHolder.getInstance().getTopic(id);
                }
                // Null counts as enabled in the check below.
                Boolean enabled = AutopilotSettings.getRuleCasesEnabled(context);
                if (jsonObject == null) {
                    AutopilotLog.reportError(context, "topicJson is null");
                    return;
                }
                // When rule cases are disabled, only topics with a non-rule case are logged
                if (enabled == null || enabled.booleanValue() || (jsonObject.has("case_id") && !jsonObject.get("case_id").getAsString().contains("rule-"))) {
                    shouldLog = true;
                }
                if (shouldLog) {
                    Logger3.info("Aptest", "topicID :" + topicId + ",eventName :" + eventName + ",eventValue :" + String.valueOf(eventValue));
                    AutopilotEvents.logEvent(AutopilotEvents.this, context, false, jsonObject, eventName, eventValue, null);
                }
            }
        });
    }

    /**
     * App events carry the current case ids under "data.cases". The event is dropped when no case
     * ids remain after filtering.
     */
    public final void logAppEvent(final Context context, final String str, final Double value) {
        if (AppExecutor.handler == null && !SystemUtils.isDebuggable(context)) {
            return;
        }
        AppExecutor.handler.post(new Runnable() {
            @Override
            public final void run() {
                JsonObject casesJson = AutopilotEvents.buildCasesJson(context);
                if (casesJson == null) {
                    return;
                }
                JsonObject jsonObject = new JsonObject();
                jsonObject.add("data", casesJson);
                AutopilotEvents.logEvent(AutopilotEvents.this, context, true, null, str, value, jsonObject);
            }
        });
    }

    /**
     * Runs on the handler thread. Explicit false consent wipes TABLE_EVENTS and drops the event,
     * while null consent still logs.
     */
    static void logEvent(AutopilotEvents autopilotEvents, Context context, boolean isAppEvent, JsonObject jsonObject, String eventName, Double eventValue, JsonObject jsonObject2) {
        Boolean gdprConsent = AutopilotSettings.getGdprConsent(context);
        if (gdprConsent != null && !gdprConsent.booleanValue()) {
            // Without consent, stored events are cleared instead of logging a new one
            EventDatabaseHelper eventDatabaseHelper = new EventDatabaseHelper(context);
            StringBuilder append = new StringBuilder("DELETE FROM TABLE_EVENTS");
            try {
                eventDatabaseHelper.getWritableDatabase().execSQL(append.toString());
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                eventDatabaseHelper.close();
            }
        }
        Logger3.info("Autopilot-Event", "eventName=" + eventName + " eventValue=" + eventValue + " topicJson=" + jsonObject + " extraJson=" + jsonObject2);
        // Set while user init is incomplete. The uploader stores such events with NEED_TO_FIX=1
        // and resends them later with a recomputed timestamp.
        boolean needToFix = !AutopilotSettings.isUserInitComplete(context);
        AutopilotLog.debug("isNeedFixState:" + needToFix + " isAppEvent:" + isAppEvent + " eventName:" + eventName + " eventValue:" + eventValue);
        JsonObject jsonObject3 = new JsonObject();
        jsonObject3.addProperty("id", UUID.randomUUID().toString());
        jsonObject3.addProperty("name", eventName);
        // "timestamp" is server time. The local clock and the offset go into "data" below.
        jsonObject3.addProperty("timestamp", Long.valueOf(AutopilotSettings.getServerTime(context)));
        String sessionId = SessionManager3.getInstance().sessionUuid;
        if (!TextUtils.isEmpty(sessionId)) {
            jsonObject3.addProperty("session_id", sessionId);
            // Clearing the id makes main_app_close the last event that carries this session's id.
            if (TextUtils.equals(eventName, "main_app_close")) {
                SessionManager3.getInstance().sessionUuid = null;
            }
        }
        if (eventValue != null) {
            jsonObject3.addProperty("value", eventValue);
        }
        if (needToFix) {
            jsonObject3.addProperty("needToFix", (Boolean) true);
        }
        JsonObject jsonObject4 = new JsonObject();
        jsonObject4.addProperty("local_timestamp", Long.valueOf(System.currentTimeMillis()));
        jsonObject4.addProperty("local_ServerTime_Offset", Long.valueOf(AutopilotSettings.getServerTimeOffset(context)));
        // App event names are checked against the remote list. A miss is only reported, and the
        // event is still sent. initial_completed, daily_active and get_remote_config are exempt.
        if (isAppEvent) {
            JsonArray appEvents = RemoteConfigManager.InstanceHolder.getInstance().getAppEvents();
            if (appEvents != null) {
                JsonObject jsonObject5 = new JsonObject();
                jsonObject5.addProperty("name", eventName);
                if (!appEvents.contains(jsonObject5) && !TextUtils.equals(eventName, "initial_completed") && !TextUtils.equals(eventName, "daily_active") && !TextUtils.equals(eventName, "get_remote_config")) {
                    AutopilotLog.reportError(context, "app event:" + eventName + " not found");
                }
            } else {
                AutopilotLog.reportError(context, "app event json is invalid");
            }
        } else if (jsonObject == null) {
            AutopilotLog.reportError(context, "currentTopicJson is null");
            return;
        } else if (jsonObject.has("topic_id")) {
            jsonObject4.add("topic_id", jsonObject.get("topic_id"));
            // Debug-only check that the event name appears in the topic's "events" array.
            if (SystemUtils.isDebuggable(context)) {
                boolean eventFound = false;
                try {
                    if (jsonObject.has("events")) {
                        JsonArray events = jsonObject.getAsJsonArray("events");
                        JsonObject jsonObject6 = new JsonObject();
                        jsonObject6.addProperty("name", eventName);
                        eventFound = events.contains(jsonObject6);
                    }
                } catch (Exception e2) {
                    AutopilotLog.debug("err:" + e2.getMessage());
                }
                AutopilotLog.check(context, eventFound, "LogTopicEvent Error:  TopicID:" + jsonObject.get("topic_id") + "TopicEventName:" + eventName + " not found");
            }
            if (jsonObject.has("topic_type")) {
                String topicType = "";
                if (jsonObject.get("topic_type") != null) {
                    topicType = jsonObject.get("topic_type").getAsString();
                }
                jsonObject4.addProperty("topic_type", topicType);
            } else {
                AutopilotLog.reportError(context, "topic_type not found");
            }
            if (jsonObject.has("case_id")) {
                jsonObject4.add("case_id", jsonObject.get("case_id"));
            }
        } else {
            AutopilotLog.reportError(context, "topic_id not found");
        }
        // With extra JSON, the fields built above are merged into its "data" object, and every
        // extra member becomes a top-level event field. If the extra JSON has no "data", those
        // fields are not sent. Without extra JSON, they become "data" directly.
        if (jsonObject2 != null) {
            if (jsonObject2.has("data")) {
                JsonObject dataJson = jsonObject2.getAsJsonObject("data");
                for (Map.Entry<String, JsonElement> entry : jsonObject4.entrySet()) {
                    dataJson.add(entry.getKey(), entry.getValue());
                }
            }
            if (jsonObject2.size() > 0) {
                for (Map.Entry<String, JsonElement> entry2 : jsonObject2.entrySet()) {
                    jsonObject3.add(entry2.getKey(), entry2.getValue());
                }
            }
        } else {
            jsonObject3.add("data", jsonObject4);
        }
        final EventUploader eventUploader = autopilotEvents.uploader;
        // Message 1 makes the uploader store the event. The uploader must be set before any event
        // is logged.
        eventUploader.handler.sendMessage(eventUploader.handler.obtainMessage(1, jsonObject3));
    }

    /**
     * Case ids for app events are the one-day ids plus the case_id of every life_time topic.
     * Returns null only when rule cases are disabled and no id without "rule-" remains. For
     * example, ["rule-1", "a"] gives ["a"], and ["rule-1"] gives null.
     */
    static JsonObject buildCasesJson(Context context) {
        JsonObject jsonObject = new JsonObject();
        JsonArray oneDayCaseIds = TopicCache.InstanceHolder.getInstance().getOneDayCaseIds();
        RemoteConfigManager instance = RemoteConfigManager.InstanceHolder.getInstance();
        JsonArray configArray = new JsonArray();
        JsonElement topics = instance.config.get("topics");
        if (topics instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> entry : topics.getAsJsonObject().entrySet()) {
                JsonObject topic = entry.getValue().getAsJsonObject();
                if (topic.has("topic_type") && TextUtils.equals("life_time", topic.get("topic_type").getAsString()) && topic.has("case_id")) {
                    configArray.add(topic.get("case_id"));
                }
            }
        }
        oneDayCaseIds.addAll(configArray);
        Boolean rulesEnabled = AutopilotSettings.getRuleCasesEnabled(context);
        JsonArray configArray2 = new JsonArray();
        // Null counts as enabled. In that case the list goes out unfiltered, even when it is
        // empty.
        if (rulesEnabled == null || rulesEnabled.booleanValue()) {
            jsonObject.add("cases", oneDayCaseIds);
            return jsonObject;
        }
        Iterator<JsonElement> it = oneDayCaseIds.iterator();
        while (it.hasNext()) {
            JsonElement next = it.next();
            if (!next.getAsString().contains("rule-")) {
                configArray2.add(next);
            }
        }
        if (configArray2.size() == 0) {
            return null;
        }
        jsonObject.add("cases", configArray2);
        return jsonObject;
    }

    /**
     * Single shared instance, created when the holder class is first loaded.
     */
    public static final class SingletonHolder {
        private static final AutopilotEvents INSTANCE = new AutopilotEvents((byte) 0);

        public static AutopilotEvents getInstance() {
            return INSTANCE;
        }
    }

    private AutopilotEvents() {
    }

    /**
     * The byte argument is ignored; this only lets the holder reach the private constructor.
     */
    AutopilotEvents(byte b) {
        this();
    }
}
