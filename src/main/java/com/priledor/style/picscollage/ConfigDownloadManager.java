/*
 * Runs one remote-config download at a time on a dedicated background thread and reports its
 * outcome on the main thread. Message 1 sent to workHandler builds the POST body from the known
 * topics and starts a ConfigRequest, whose ConfigFetchListener reports back here. Message 2
 * cancels the latest request. The inProgress flag is shared with ConfigFetchListener and the
 * session-end code in TopicCache: whichever clears it from true to false first is the only one
 * that reports. So a download yields at most one callback, and an outcome arriving while the flag
 * is false is dropped.
 */
package com.priledor.style.picscollage;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class ConfigDownloadManager {
    /**
     * Bound to its own HandlerThread, so request building and cancelling both happen off the main
     * thread, in the order the messages were sent.
     */
    Handler workHandler;
    /**
     * Callbacks to listener are posted here so they always run on the main thread.
     */
    Handler mainHandler;
    /**
     * May be null; an outcome then still clears inProgress but reaches no one.
     */
    ConfigCallback listener;
    /**
     * True while a download is pending; it has to be set true before message 1 is sent, or the
     * outcome is discarded.
     */
    AtomicBoolean inProgress = new AtomicBoolean(false);
    long startTime;
    Context appContext;
    /**
     * Only touched on the work thread; each start replaces it, so message 2 cancels the most
     * recent request only.
     */
    ConfigRequest currentRequest = null;

    public ConfigDownloadManager(Context context) {
        appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread thread = new HandlerThread("AutoPolitDownloadThread");
        thread.start();
        workHandler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: // start the download request
                        AutopilotLog.debug("SafeBox Log:" + System.currentTimeMillis());

                        // The request URL is the console URL plus "get", e.g. a console URL ending
                        // in "/api/" gives "/api/get". The emptiness test is on the console URL
                        // because the joined URL is never empty.
                        String urlPostfix = "get";
                        RemoteConfigManager configMgr = RemoteConfigManager.InstanceHolder.getInstance();
                        String remoteDownLoadUrl = configMgr.getConsoleUrl(appContext);
                        String url = remoteDownLoadUrl + urlPostfix;
                        AutopilotLog.info("downloadConfig url:" + url);

                        if (TextUtils.isEmpty(remoteDownLoadUrl)) {
                            AutopilotLog.debug("getRemoteDownloadUrl is Empty:" + url);
                            notifyFailure(new ErrorInfo(0, "RemoteDownloadUrl is Empty"));
                            return false;
                        }

                        JSONObject requestJson;
                        try {
                            // A null body means no topic made it into "capacity": then no
                            // request is sent and the download ends as a failure.
                            JsonObject params = buildRequestBody();
                            if (params == null) {
                                notifyFailure(new ErrorInfo(0, "No topic to fetch"));
                                return false;
                            }
                            // ConfigRequest takes an org.json JSONObject, so the Gson object is
                            // converted through its JSON text.
                            requestJson = new JSONObject(params.toString());
                        } catch (Exception e) {
                            AutopilotLog.debug("ConfigMgr.err:" + e.getMessage());
                            notifyFailure(new ErrorInfo(-1, "createServerApiRequestJson err:" + e.getMessage()));
                            return false;
                        }

                        if (AutopilotLog.isDebug) {
                            AutopilotLog.debug("DownloadConfig request Json:" + AutopilotConfigLoader.formatJsonString(requestJson.toString()));
                        }

                        PublisherData publisherData = AutopilotSettings.getPublisherData(appContext);
                        // Captured before the request so the success path knows this download
                        // began before the app was marked initialized.
                        boolean needUpdateInitialState = !AutopilotSettings.hasInitialized(appContext);

                        AutopilotLog.debug(" needUpdateInitialState:" + needUpdateInitialState
                                + " PrefsUtils.hasInitialized():" + AutopilotSettings.hasInitialized(appContext)
                                + " publisherData.isDefault():" + publisherData.isDefault
                                + " PrefsUtils.hasGotDataFromServerCount():" + AutopilotSettings.hasGotDataFromServerCount(appContext));

                        Logger3.info("Autopilot-Fetch-Request", "Request - " + url + "\n" + AutopilotConfigLoader.formatJsonString(requestJson.toString()));

                        currentRequest = new ConfigRequest(appContext, url, HttpRequest.Method.POST, requestJson);

                        // The listener is attached before start() so every response of this
                        // request is routed through ConfigFetchListener back to this manager.
                        currentRequest.listener = new ConfigFetchListener(ConfigDownloadManager.this, needUpdateInitialState);
                        currentRequest.start();

                        break;
                    // Sent by TopicCache at session end after it has cleared inProgress, so
                    // whatever the cancelled request reports afterwards is ignored.
                    case 2: // cancel the running request
                        if (currentRequest != null) {
                            currentRequest.cancel();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * A topic's topic_id goes into "capacity" unless filtering is on and the topic is not one_time
     * and has a case_id without "rule-". Every topic with a case_id also maps topic_id to case_id
     * in "scene", filtered or not. Example with filtering on: a life_time topic t1 with case_id
     * "c9" lands only in scene, while t2 with case_id "rule-3" lands in both. A topic lacking
     * topic_type or topic_id makes this throw.
     */
    final JsonObject buildRequestBody() {
        JsonArray caseIDs = new JsonArray();
        JsonObject sceneObj = new JsonObject();

        RemoteConfigManager configMgr = RemoteConfigManager.InstanceHolder.getInstance();
        JsonObject topics = configMgr.getTopics();
        if (topics != null) {
            boolean filterNonRemoteCase = AutopilotSettings.isFilterNonRemoteCase(appContext);
            for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
                JsonObject topicJson = entry.getValue().getAsJsonObject();
                boolean isOneTime = TextUtils.equals("one_time", topicJson.get("topic_type").getAsString());
                // add the topic unless filtering is on and it is not one_time and has a case_id without "rule-"
                if (!filterNonRemoteCase || isOneTime || !topicJson.has("case_id") || topicJson.get("case_id").getAsString().contains("rule-")) {
                    caseIDs.add(topicJson.get("topic_id").getAsString());
                }

                if (topicJson.has("case_id")) {
                    sceneObj.add(topicJson.get("topic_id").getAsString(), topicJson.get("case_id"));
                }
            }
        }

        // With no id in capacity there is nothing to ask for, so null is returned and the caller
        // fails the download.
        if (caseIDs.size() > 0) {
            JsonObject request = AutopilotConfigLoader.createRequestJson(appContext);
            request.addProperty("json_id", configMgr.getJsonId()); // post config's `json_id`
            request.addProperty("is_install_day", AutopilotSettings.isInstallDay(appContext)); // post whether today is the install day
            request.addProperty("ap_segment", AutopilotSettings.getApSegment(appContext)); //  post current segmentID of current user
            request.add("capacity", caseIDs); //  post the topic IDs to fetch
            request.add("scene", sceneObj);

            return request;
        } else {
            return null;
        }
    }

    /**
     * May be called from any thread. The compare-and-set lets only the first outcome of a download
     * post, and listener is read when the posted runnable runs on the main thread.
     */
    final void notifyFailure(final ErrorInfo error) {
        if (inProgress.compareAndSet(true, false)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure(error);
                    }
                }
            });
        }
    }

    /**
     * Both methods are called on the main thread; onSuccess receives the "data" object of the
     * response, not the whole response.
     */
    interface ConfigCallback {
        void onFailure(ErrorInfo errorInfo);

        void onSuccess(JsonObject result);
    }
}
