/*
 * Stores logged events in a local SQLite table and uploads them in batches from a dedicated
 * "uploadThread" handler. Message 1 stores an event, trims the table and decides whether to
 * schedule message 2. Message 2 sends the rows selectUnsent returns and falls into message 3,
 * which uploads needToFix rows once user initialization is done. pendingEvents holds the rows
 * being sent so later queries skip them; each request callback releases its rows and deletes them
 * only on a success code.
 */
package com.priledor.style.picscollage;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventUploader {
    /**
     * The application context is kept, so the uploader holds no reference to the caller's
     * activity.
     */
    Context appContext;
    Handler handler;
    EventDatabaseHelper database;
    /**
     * Rows handed to a request and not yet answered. The copy-on-write list allows iteration while
     * entries are being removed.
     */
    List<TopicRecord> pendingEvents = new CopyOnWriteArrayList();
    private TaskDispatcher2 executor;

    public EventUploader(Context context) {
        this.appContext = context.getApplicationContext();
        this.database = new EventDatabaseHelper(this.appContext);
        // The request dispatcher is sized to the number of available processors.
        this.executor = new TaskDispatcher2(Runtime.getRuntime().availableProcessors());
        HandlerThread handlerThread = new HandlerThread("uploadThread");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        // The event name serves as the default upload reason and is replaced below
                        // when a trigger fires.
                        String reason = ((JsonObject) message.obj).get("name").getAsString();
                        // Null unless the event has a data object containing topic_type, which
                        // only topic events carry.
                        String topicType = (((JsonObject) message.obj).has("data") && ((JsonObject) message.obj).get("data").getAsJsonObject().has("topic_type")) ? ((JsonObject) message.obj).get("data").getAsJsonObject().get("topic_type").getAsString() : null;
                        try {
                            // This is the newest non-fix event stored before this insert, used
                            // below to see whether a close directly follows an open.
                            List<TopicRecord> lastEvents = EventUploader.this.database.queryEvents("SELECT EVENT_ID,EVENT_JSON,TIMESTAMP FROM TABLE_EVENTS WHERE NEED_TO_FIX=0 ORDER BY TIMESTAMP desc LIMIT 1");
                            String lastEventName = "";
                            if (!lastEvents.isEmpty()) {
                                lastEventName = JsonParser.parseString(lastEvents.get(0).name).getAsJsonObject().get("name").getAsString();
                            }
                            EventDatabaseHelper eventDatabaseHelper = EventUploader.this.database;
                            JsonObject event = (JsonObject) message.obj;
                            boolean needToFix = false;
                            if (event.has("needToFix")) {
                                try {
                                    needToFix = event.get("needToFix").getAsBoolean();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            SQLiteDatabase writableDatabase = null;
                            try {
                                writableDatabase = eventDatabaseHelper.getWritableDatabase();
                                // The trim and the insert share one transaction. Insert errors are
                                // caught, so the transaction is still committed unless something
                                // else throws before setTransactionSuccessful.
                                writableDatabase.beginTransaction();
                                // Keeps at most 3000 stored events by dropping the oldest ones
                                StringBuilder trimSql = new StringBuilder("DELETE FROM TABLE_EVENTS")
                                        .append(" WHERE (SELECT COUNT(EVENT_ID) FROM TABLE_EVENTS)> 3000")
                                        .append(" AND EVENT_ID IN (SELECT EVENT_ID FROM TABLE_EVENTS ORDER BY TIMESTAMP desc")
                                        .append(" LIMIT (SELECT COUNT (EVENT_ID) FROM TABLE_EVENTS) OFFSET 3000 ) ");
                                try {
                                    // With 3005 rows, the subquery skips the 3000 newest by
                                    // timestamp and deletes the other 5; at 3000 rows or fewer,
                                    // the COUNT guard deletes nothing. Because trimming runs
                                    // before the insert, the table can hold 3001 rows afterwards.
                                    eventDatabaseHelper.getWritableDatabase().execSQL(trimSql.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                SQLiteStatement statement = writableDatabase.compileStatement("INSERT INTO TABLE_EVENTS(EVENT_JSON,NEED_TO_FIX,TIMESTAMP) values(?,?,?)");
                                try {
                                    statement.bindString(1, event.toString());
                                    // Flagged events are stored with 1. The last-event query above
                                    // filters on 0, and uploadNeedFixEvents selects the 1 rows.
                                    statement.bindLong(2, needToFix ? 1L : 0L);
                                    // Local insert time in milliseconds, which the ordering and
                                    // trimming queries sort on.
                                    statement.bindLong(3, System.currentTimeMillis());
                                    statement.executeInsert();
                                    statement.clearBindings();
                                } catch (Exception e) {
                                    AutopilotLog.debug("insertEvent err:" + e.getMessage() + " json:" + AutopilotConfigLoader.formatJson(event));
                                } finally {
                                    if (statement != null) {
                                        statement.close();
                                    }
                                }
                                // Debuggable builds also send a copy of the event JSON to the
                                // static client messenger, if its binder is alive.
                                if (SystemUtils.isDebuggable(eventDatabaseHelper.context)) {
                                    try {
                                        Message debugMessage = new Message();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("data", event.toString());
                                        debugMessage.obj = bundle;
                                        if (EventDatabaseHelper.clientMessenger != null && EventDatabaseHelper.clientMessenger.getBinder().isBinderAlive()) {
                                            EventDatabaseHelper.clientMessenger.send(debugMessage);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                writableDatabase.setTransactionSuccessful();
                            } finally {
                                if (writableDatabase != null) {
                                    writableDatabase.endTransaction();
                                }
                            }
                            boolean shouldUpload = false;
                            // Three things trigger an upload: 20 or more stored rows, a "one_time"
                            // topic event, or a close event. A close counts when the session
                            // lasted at least the threshold or the previous stored event was not
                            // "main_app_open". Later checks overwrite the reason, so session_end
                            // beats one_time, which beats storage_20; a one_time event with 25
                            // rows stored sends "one_time".
                            if (EventUploader.this.database.countEvents() >= 20) {
                                reason = "storage_20";
                                shouldUpload = true;
                            }
                            if (!TextUtils.isEmpty(topicType) && topicType.equals("one_time")) {
                                reason = topicType;
                                shouldUpload = true;
                            }
                            double duration = SessionManager3.getInstance().getSessionDuration();
                            if (((JsonObject) message.obj).get("name").getAsString().equals("main_app_close") && (duration >= AutopilotSettings.getSessionEndThreshold(EventUploader.this.appContext) || !TextUtils.equals(lastEventName, "main_app_open"))) {
                                reason = "session_end";
                                shouldUpload = true;
                            }
                            if (shouldUpload) {
                                // Dropping any queued message 2 and re-posting it with a 200 ms
                                // delay merges a burst of triggers into one upload that carries
                                // the latest reason.
                                EventUploader.this.handler.removeMessages(2);
                                EventUploader.this.handler.sendMessageDelayed(EventUploader.this.handler.obtainMessage(2, reason), 200L);
                            }
                        } catch (Exception unused) {
                        }
                        break;
                    case 2:
                        String requestReason = (String) message.obj;
                        EventUploader.this.dispatchUpload(EventUploader.this.database.selectUnsent(EventUploader.this.pendingEvents), requestReason);
                        // falls through to the need-fix upload check
                    case 3:
                        // With rule cases enabled or unset, flagged events are uploaded as well;
                        // when disabled they stay stored.
                        Boolean rulesEnabled = AutopilotSettings.getRuleCasesEnabled(EventUploader.this.appContext);
                        if (rulesEnabled == null || rulesEnabled.booleanValue()) {
                            EventUploader.uploadNeedFixEvents(EventUploader.this);
                            break;
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run afterwards.
                return false;
            }
        });
        // The receiver is registered only before init completes. On the broadcast it queues
        // message 3 and unregisters itself, so it fires at most once.
        if (!AutopilotSettings.isUserInitComplete(this.appContext)) {
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context receiverContext, Intent intent) {
                    if (TextUtils.equals("net.vallara.autopilot.USER_INIT_COMPLETE", intent.getAction())) {
                        EventUploader.this.handler.sendMessage(EventUploader.this.handler.obtainMessage(3));
                        receiverContext.unregisterReceiver(this);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("net.vallara.autopilot.USER_INIT_COMPLETE");
            // Only senders holding the permission from getSecurityPermission can deliver the
            // broadcast.
            this.appContext.registerReceiver(broadcastReceiver, intentFilter, SystemUtils.getSecurityPermission(this.appContext), null);
        }
    }

    /**
     * Marks the records as in flight, builds the shared request base and sends the records in
     * chunks of 20; for example, 45 records give requests of 20, 20 and 5. If the base cannot be
     * built, the records are released from pendingEvents so they can be picked again. The same
     * requestJson is reused for every chunk: uploadEvents replaces its req_meta and events and
     * copies it into a JSONObject before the next chunk.
     */
    private void dispatchUpload(List<TopicRecord> records, String reason) {
        if (records.size() == 0) {
            return;
        }
        this.pendingEvents.addAll(records);
        JsonObject requestJson;
        try {
            requestJson = AutopilotConfigLoader.buildRequestJson(this.appContext);
        } catch (Exception e) {
            AutopilotLog.debug("EventMgr.err:" + e.getMessage());
            this.pendingEvents.removeAll(records);
            return;
        }
        ArrayList batch = new ArrayList();
        for (TopicRecord topicRecord : records) {
            batch.add(topicRecord);
            if (batch.size() >= 20) {
                uploadEvents(requestJson, batch, reason);
                batch = new ArrayList();
            }
        }
        if (batch.size() > 0) {
            uploadEvents(requestJson, batch, reason);
        }
    }

    /**
     * Sends one chunk to the console URL followed by "submit". Without explicit consent the chunk
     * is released from pendingEvents and nothing is sent, while the stored rows remain. With
     * consent, each stored JSON gets its row id as count_id.
     */
    private void uploadEvents(JsonObject requestJson, final List<TopicRecord> records, String reason) {
        String consoleUrl = RemoteConfigManager.InstanceHolder.getInstance().getConsoleUrl(this.appContext);
        String uploadUrl = consoleUrl + "submit";
        Boolean gdprConsent = AutopilotSettings.getGdprConsent(this.appContext);
        if (gdprConsent == null || !gdprConsent.booleanValue()) {
            this.pendingEvents.removeAll(records);
        }
        if (gdprConsent != null && gdprConsent.booleanValue()) {
            AutopilotLog.info("Upload event url:" + uploadUrl);
            // An empty console URL releases the chunk and skips the request.
            if (TextUtils.isEmpty(consoleUrl)) {
                AutopilotLog.debug("getRemoteUploadUrl is Empty:" + uploadUrl);
                this.pendingEvents.removeAll(records);
                return;
            }
            JsonArray events = new JsonArray();
            for (TopicRecord topicRecord : records) {
                try {
                    JsonObject eventJson = JsonParser.parseString(topicRecord.name).getAsJsonObject();
                    eventJson.addProperty("count_id", Long.valueOf(topicRecord.key));
                    events.add(eventJson);
                } catch (Throwable unused) {
                }
            }
            JsonObject reqMeta = new JsonObject();
            reqMeta.addProperty("request_reason", reason);
            reqMeta.addProperty("request_event_count", Integer.valueOf(records.size()));
            requestJson.add("req_meta", reqMeta);
            requestJson.add("events", events);
            JSONObject requestBody = null;
            try {
                requestBody = new JSONObject(requestJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (AutopilotLog.isDebug) {
                AutopilotLog.debug("EventMgr.upload Json:" + AutopilotConfigLoader.formatJsonString(requestJson.toString()));
            }
            Logger3.info("Autopilot-Submit", "request - " + AutopilotConfigLoader.formatJsonString(requestBody.toString()));
            ConfigRequest configRequest = new ConfigRequest(this.appContext, uploadUrl, HttpRequest.Method.POST, requestBody);
            configRequest.listener = new ConfigRequest.RequestListener() {
                @Override
                public final void onSuccess(JsonObject response) {
                    AutopilotLog.info("EventMgr.uploadEvents onConnectionSuccess!");
                    if (AutopilotLog.isDebug) {
                        AutopilotLog.debug("uploadEvents bodyJson:" + AutopilotConfigLoader.formatJson(response));
                    }
                    // Rows are deleted only when the response's meta.code is "200". Otherwise they
                    // stay stored, and since they are released from pendingEvents, a later upload
                    // can pick them up again.
                    String code = (!response.has("meta") || !response.getAsJsonObject("meta").has("code")) ? null : response.getAsJsonObject("meta").get("code").getAsString();
                    if (!TextUtils.isEmpty(code) && TextUtils.equals("200", code)) {
                        EventUploader.this.database.removeEvents(records);
                    }
                    EventUploader.this.pendingEvents.removeAll(records);
                    for (TopicRecord topicRecord : records) {
                        Logger3.info("Autopilot-Submit", "success - " + topicRecord.name);
                    }
                }

                @Override
                public final void onFailure(ErrorInfo errorInfo) {
                    // A failure callback still deletes the rows when the code is strictly between
                    // 200 and 300; for example 204 deletes them, while 200 or 500 keeps them.
                    if (errorInfo.code > 200 && errorInfo.code < 300) {
                        EventUploader.this.database.removeEvents(records);
                    }
                    EventUploader.this.pendingEvents.removeAll(records);
                    AutopilotLog.debug("EventMgr.onConnectionFailed:" + errorInfo);
                    Logger3.info("Autopilot-Submit", "failed - " + errorInfo);
                }
            };
            TaskDispatcher2 dispatcher = this.executor;
            configRequest.dispatcher = dispatcher;
            TaskDispatcher2.findFirstIndex(dispatcher.workList);
            TaskDispatcher2.findFirstIndex(dispatcher.waitList);
            dispatcher.waitList.size();
            ArrayList batch = new ArrayList();
            // The request is queued on the dispatcher's wait list as a one-element batch, and
            // dispatching is then started.
            batch.add(configRequest);
            dispatcher.waitList.add(batch);
            Logger3.info("Wait List:" + dispatcher.waitList.size() + "  Work List:" + dispatcher.workList.size());
            dispatcher.startDispatch();
        }
    }

    /**
     * Runs only after user initialization completes. It selects flagged rows oldest first,
     * skipping any id in pendingEvents; in-flight ids 4 and 9 give "AND EVENT_ID NOT IN(4,9)".
     * Each event's timestamp becomes the record's createdAt minus the server offset, so createdAt
     * 1000000 with offset 300 gives 999700. The needToFix key is then dropped and the batch is
     * sent with reason "initial_completed".
     */
    static void uploadNeedFixEvents(EventUploader eventUploader) {
        if (AutopilotSettings.isUserInitComplete(eventUploader.appContext)) {
            EventDatabaseHelper eventDatabaseHelper = eventUploader.database;
            List<TopicRecord> inFlight = eventUploader.pendingEvents;
            StringBuilder sb = new StringBuilder("SELECT EVENT_ID,EVENT_JSON,TIMESTAMP FROM TABLE_EVENTS WHERE NEED_TO_FIX=1");
            if (inFlight.size() > 0) {
                sb.append(" AND EVENT_ID NOT IN(");
                for (TopicRecord topicRecord : inFlight) {
                    sb.append(topicRecord.key);
                    sb.append(",");
                }
                // Removes the trailing comma after the last id.
                sb.deleteCharAt(sb.length() - 1);
                sb.append(") ");
            }
            sb.append(" ORDER BY TIMESTAMP");
            List<TopicRecord> needFixEvents = eventDatabaseHelper.queryEvents(sb.toString());
            if (needFixEvents.size() != 0) {
                AutopilotLog.debug("start uploadNeedFixEvents");
                JsonObject topics = RemoteConfigManager.InstanceHolder.getInstance().getTopics();
                JsonObject lifeTimeTopics = new JsonObject();
                JsonArray caseIds = new JsonArray();
                if (topics != null) {
                    for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
                        try {
                            JsonObject topic = entry.getValue().getAsJsonObject();
                            if (TextUtils.equals("life_time", topic.get("topic_type").getAsString())) {
                                lifeTimeTopics.add(entry.getKey(), entry.getValue());
                                if (topic.has("case_id")) {
                                    caseIds.add(topic.get("case_id"));
                                }
                            }
                        } catch (Exception e) {
                            AutopilotLog.reportError(eventUploader.appContext, "err:" + e.getMessage());
                        }
                    }
                }
                for (TopicRecord topicRecord : needFixEvents) {
                    JsonObject eventJson = JsonParser.parseString(topicRecord.name).getAsJsonObject();
                    eventJson.addProperty("timestamp", Long.valueOf(topicRecord.createdAt - AutopilotSettings.getServerTimeOffset(eventUploader.appContext)));
                    try {
                        eventJson.get("data").getAsJsonObject().has("topic_type");
                    } catch (Exception e) {
                        AutopilotLog.reportError(eventUploader.appContext, "err:" + e.getMessage());
                    }
                    eventJson.remove("needToFix");
                    // Only the in-memory record is rewritten here; the database row is not
                    // updated.
                    topicRecord.name = eventJson.toString();
                }
                AutopilotLog.info("fix finished dispatchUpload");
                eventUploader.dispatchUpload(needFixEvents, "initial_completed");
            }
        }
    }
}
