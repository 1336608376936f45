/*
 * Records app and topic events and queues them for upload. trackAppOpen, trackAppClose,
 * logAppEvent and logTopicEvent post work onto AppExecutor.handler. That work gathers case or
 * topic data from TopicCache and RemoteConfigManager and calls logEvent. logEvent builds the event
 * JSON and sends it as message 1 to the EventUploader held in uploader. The shared instance comes
 * from SingletonHolder, and uploader must be assigned before the first event reaches logEvent.
 */
package com.priledor.style.picscollage;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public final class AutopilotEvents {
    /**
     * logEvent reads this field's handler directly, so it has to be set before any event is
     * logged.
     */
    public EventUploader uploader;

    /**
     * Logs "main_app_open" first. Then, on the handler thread, it prepares the settings if they
     * are not prepared yet and, unless refresh is disabled, posts two more tasks. These clean the
     * topic cache and the one-day cases of its config, and they run after this runnable returns,
     * in the order posted.
     */
    public final void trackAppOpen(final Context context) {
        logAppEvent(context, "main_app_open", null);
        // GDPR diagnostics are written only on debuggable builds and only once a consent answer is
        // stored.
        if (SystemUtils.isDebuggable(context) && AutopilotSettings.getGdprConsent(context) != null) {
            Logger3.info("Autopilot-GDPR", "result - " + AutopilotSettings.getGdprConsent(context));
            Logger3.info("Autopilot-GDPR", "country - " + CountryCodeResolver.getInstance().getCountryCode());
        }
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
        double duration = SessionManager3.getInstance().getSessionDuration();
        // A zero session duration is sent as no value, so the close event then has no "value"
        // field; for example 0.0 becomes null, while 12.5 is sent as 12.5.
        logAppEvent(context, "main_app_close", duration == 0.0d ? null : Double.valueOf(duration));
        if (SystemUtils.isDebuggable(context) && AutopilotSettings.getGdprConsent(context) != null) {
            Logger3.info("Autopilot-GDPR", "result - " + AutopilotSettings.getGdprConsent(context));
            Logger3.info("Autopilot-GDPR", "country - " + CountryCodeResolver.getInstance().getCountryCode());
        }
    }

    /**
     * Posts a task that looks up the topic JSON for topicId and logs eventName against it as a
     * topic event, with isAppEvent false and no extra JSON.
     */
    public final void logTopicEvent(final Context context, final String topicId, final String eventName, final Double eventValue) {
        if (AppExecutor.handler == null && !SystemUtils.isDebuggable(context)) {
            return;
        }
        AppExecutor.handler.post(new Runnable() {
            @Override
            public final void run() {
                TopicCache topicCache = TopicCache.InstanceHolder.getInstance();
                JsonObject jsonObject = topicCache.getTopic(topicId);
                boolean shouldLog = false;
                String topicType = "";
                if (jsonObject.has("topic_type")) {
                    topicType = jsonObject.get("topic_type").getAsString();
                }
                // An empty or missing topic_type is only reported; execution continues with the
                // cached JSON.
                if (TextUtils.isEmpty(topicType)) {
                    AutopilotLog.reportError(topicCache.context, "topicID:" + topicId + " is not existed !!!");
                }
                // Life-time topics are replaced by the copy held in RemoteConfigManager; the null
                // check below covers that lookup.
                if (TextUtils.equals("life_time", topicType)) {
                    jsonObject = RemoteConfigManager.InstanceHolder.getInstance().getTopic(topicId);
                }
                // A null setting counts as enabled, so every found topic is logged until rule
                // cases are explicitly turned off. With the setting false, case_id "abc" is
                // logged, but "rule-7" and "x-rule-1" are not, because the test is a substring
                // match.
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
     * Posts a task that puts the current case list under "data" and logs the event as an app
     * event; nothing is logged when buildCasesJson returns null.
     */
    public final void logAppEvent(final Context context, final String eventName, final Double value) {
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
                AutopilotEvents.logEvent(AutopilotEvents.this, context, true, null, eventName, value, jsonObject);
            }
        });
    }

    /**
     * Builds one event and hands it to the uploader thread. The top level gets id (a random UUID),
     * name, the server timestamp, session_id, an optional value and needToFix. A nested data
     * object gets the local time and the server offset and, for topic events, topic_id, topic_type
     * and case_id. extraJson, when given, replaces that nested object as described below.
     */
    static void logEvent(AutopilotEvents autopilotEvents, Context context, boolean isAppEvent, JsonObject topicJson, String eventName, Double eventValue, JsonObject extraJson) {
        Boolean gdprConsent = AutopilotSettings.getGdprConsent(context);
        // Only an explicit false refuses; null (no answer yet) still logs. On refusal every stored
        // event is deleted and nothing new is logged, and the helper is closed on both return
        // paths.
        if (gdprConsent != null && !gdprConsent.booleanValue()) {
            // Without consent, stored events are cleared instead of logging a new one
            EventDatabaseHelper eventDatabaseHelper = new EventDatabaseHelper(context);
            try {
                eventDatabaseHelper.getWritableDatabase().execSQL("DELETE FROM TABLE_EVENTS");
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                eventDatabaseHelper.close();
            }
        }
        Logger3.info("Autopilot-Event", "eventName=" + eventName + " eventValue=" + eventValue + " topicJson=" + topicJson + " extraJson=" + extraJson);
        // Events logged before user initialization completes are flagged needToFix. EventUploader
        // stores them with NEED_TO_FIX=1 and later rewrites their timestamp before uploading them.
        boolean needToFix = !AutopilotSettings.isUserInitComplete(context);
        AutopilotLog.debug("isNeedFixState:" + needToFix + " isAppEvent:" + isAppEvent + " eventName:" + eventName + " eventValue:" + eventValue);
        JsonObject event = new JsonObject();
        event.addProperty("id", UUID.randomUUID().toString());
        event.addProperty("name", eventName);
        event.addProperty("timestamp", Long.valueOf(AutopilotSettings.getServerTime(context)));
        String sessionId = SessionManager3.getInstance().sessionUuid;
        if (!TextUtils.isEmpty(sessionId)) {
            event.addProperty("session_id", sessionId);
            // The close event still carries the session id, but the id is cleared afterwards, so
            // later events have no session_id until a new one is set.
            if (TextUtils.equals(eventName, "main_app_close")) {
                SessionManager3.getInstance().sessionUuid = null;
            }
        }
        if (eventValue != null) {
            event.addProperty("value", eventValue);
        }
        if (needToFix) {
            event.addProperty("needToFix", true);
        }
        JsonObject data = new JsonObject();
        data.addProperty("local_timestamp", Long.valueOf(System.currentTimeMillis()));
        data.addProperty("local_ServerTime_Offset", Long.valueOf(AutopilotSettings.getServerTimeOffset(context)));
        // App event names are only checked against the configured list. "initial_completed",
        // "daily_active" and "get_remote_config" are exempt, and an unknown name is reported but
        // still logged.
        if (isAppEvent) {
            JsonArray appEvents = RemoteConfigManager.InstanceHolder.getInstance().getAppEvents();
            if (appEvents != null) {
                JsonObject nameEntry = new JsonObject();
                nameEntry.addProperty("name", eventName);
                // JsonArray.contains compares whole elements, so only a list entry exactly equal
                // to {"name": eventName} matches; an entry with extra keys would not.
                if (!appEvents.contains(nameEntry) && !TextUtils.equals(eventName, "initial_completed") && !TextUtils.equals(eventName, "daily_active") && !TextUtils.equals(eventName, "get_remote_config")) {
                    AutopilotLog.reportError(context, "app event:" + eventName + " not found");
                }
            } else {
                AutopilotLog.reportError(context, "app event json is invalid");
            }
        } else if (topicJson == null) {
            AutopilotLog.reportError(context, "currentTopicJson is null");
            return;
        } else if (topicJson.has("topic_id")) {
            data.add("topic_id", topicJson.get("topic_id"));
            // Debug builds also check that the event name appears in the topic's "events" array; a
            // malformed array counts as not found.
            if (SystemUtils.isDebuggable(context)) {
                boolean eventFound = false;
                try {
                    if (topicJson.has("events")) {
                        JsonArray events = topicJson.getAsJsonArray("events");
                        JsonObject nameEntry = new JsonObject();
                        nameEntry.addProperty("name", eventName);
                        eventFound = events.contains(nameEntry);
                    }
                } catch (Exception e) {
                    AutopilotLog.debug("err:" + e.getMessage());
                }
                AutopilotLog.check(context, eventFound, "LogTopicEvent Error:  TopicID:" + topicJson.get("topic_id") + "TopicEventName:" + eventName + " not found");
            }
            if (topicJson.has("topic_type")) {
                String topicType = "";
                if (topicJson.get("topic_type") != null) {
                    topicType = topicJson.get("topic_type").getAsString();
                }
                data.addProperty("topic_type", topicType);
            } else {
                AutopilotLog.reportError(context, "topic_type not found");
            }
            if (topicJson.has("case_id")) {
                data.add("case_id", topicJson.get("case_id"));
            }
        } else {
            AutopilotLog.reportError(context, "topic_id not found");
        }
        // When extraJson has "data", the built fields are merged into that object, overwriting
        // same-named keys, and every key of extraJson is then copied onto the event. For example
        // {"data":{"cases":[…]},"ad_network":"x"} yields data with cases, local_timestamp and
        // local_ServerTime_Offset, plus a top-level ad_network. If extraJson lacks "data", the
        // built data object is not attached at all.
        if (extraJson != null) {
            if (extraJson.has("data")) {
                JsonObject dataJson = extraJson.getAsJsonObject("data");
                for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                    dataJson.add(entry.getKey(), entry.getValue());
                }
            }
            if (extraJson.size() > 0) {
                for (Map.Entry<String, JsonElement> entry : extraJson.entrySet()) {
                    event.add(entry.getKey(), entry.getValue());
                }
            }
        } else {
            event.add("data", data);
        }
        final EventUploader eventUploader = autopilotEvents.uploader;
        // Message what 1 is the store request handled on the uploader's thread.
        eventUploader.handler.sendMessage(eventUploader.handler.obtainMessage(1, event));
    }

    /**
     * Collects case ids: the one-day ids from TopicCache, followed by the case_id of each
     * "life_time" topic in the remote config. With rule cases enabled or unset the whole list is
     * returned. Otherwise ids containing "rule-" are removed, and null is returned when none
     * remain; callers treat null as "do not log". For example, ["a","rule-b"] with rules disabled
     * gives {"cases":["a"]}, and ["rule-b"] gives null.
     */
    static JsonObject buildCasesJson(Context context) {
        JsonObject casesJson = new JsonObject();
        JsonArray oneDayCaseIds = TopicCache.InstanceHolder.getInstance().getOneDayCaseIds();
        RemoteConfigManager configManager = RemoteConfigManager.InstanceHolder.getInstance();
        JsonArray lifeTimeCaseIds = new JsonArray();
        JsonElement topics = configManager.config.get("topics");
        // A missing or non-object "topics" entry simply leaves the life-time list empty.
        if (topics instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> entry : topics.getAsJsonObject().entrySet()) {
                JsonObject topic = entry.getValue().getAsJsonObject();
                if (topic.has("topic_type") && TextUtils.equals("life_time", topic.get("topic_type").getAsString()) && topic.has("case_id")) {
                    lifeTimeCaseIds.add(topic.get("case_id"));
                }
            }
        }
        oneDayCaseIds.addAll(lifeTimeCaseIds);
        Boolean rulesEnabled = AutopilotSettings.getRuleCasesEnabled(context);
        JsonArray filteredCaseIds = new JsonArray();
        if (rulesEnabled == null || rulesEnabled.booleanValue()) {
            casesJson.add("cases", oneDayCaseIds);
            return casesJson;
        }
        Iterator<JsonElement> it = oneDayCaseIds.iterator();
        while (it.hasNext()) {
            JsonElement caseId = it.next();
            if (!caseId.getAsString().contains("rule-")) {
                filteredCaseIds.add(caseId);
            }
        }
        if (filteredCaseIds.size() == 0) {
            return null;
        }
        casesJson.add("cases", filteredCaseIds);
        return casesJson;
    }

    public static final class SingletonHolder {
        /**
         * The single shared instance, created when the holder class loads, through the
         * package-private byte constructor that delegates to the private one.
         */
        private static final AutopilotEvents INSTANCE = new AutopilotEvents((byte) 0);

        public static AutopilotEvents getInstance() {
            return INSTANCE;
        }
    }

    private AutopilotEvents() {
    }

    AutopilotEvents(byte b) {
        this();
    }
}
