/*
 * Fetches per-session remote test tasks and reports user actions on them. On session start, if the
 * config percentage is below RequestPercentage and the config lists tasks, it cancels any running
 * fetch, empties the task map and sends a GET to the "get" endpoint. Each valid entry of the reply
 * becomes an RtotTask keyed by task name, and session end empties the map again. getTaskContent
 * and sendEvent only find tasks between a finished fetch and the next session start or end.
 */
package com.priledor.style.picscollage;

import android.os.Handler;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RtotManager {
    private static final String baseUrl = "https://config.example/rtot/";

    /**
     * Holds the fetch still in flight, so that a later session start can cancel it before issuing
     * a new one.
     */
    private HttpRequest request;
    /**
     * Maps task name to task for the current session. A ConcurrentHashMap lets the response
     * callback fill it while sendEvent and getTaskContent read it, with no extra locking.
     */
    final Map<String, RtotTask> tasks = new ConcurrentHashMap<>();

    /**
     * Created eagerly, so the constructor registers its session observers when the class first
     * loads, for example on the first getInstance or sendEvent call.
     */
    private static final RtotManager instance = new RtotManager();

    private RtotManager() {
        EventBus.addObserver("hs.diverse.session.SESSION_START", new Receiver() {
            @Override
            public final void onReceive(String s, Broadcast broadcast) {
              try {
                int cfgPercentage = ConfigManager.getPercentage();
                int requestPercentage = ConfigManager.getInt(0, new String[]{"libRtot", "RequestPercentage"});
                List<String> taskList = ConfigManager.getList("libRtot", "Tasks");
                if(Logger.isDebuggable()) {
                  Logger.debug("Rtot percentage " + cfgPercentage + " < " + requestPercentage + " ?");
                  Logger.debug("Rtot config tasks " + taskList.size());
                }
                // With a percentage of 30 and a RequestPercentage of 50 the fetch runs. With 50
                // and 50 it does not run, and an empty task list also skips it.
                if (cfgPercentage < requestPercentage && taskList.size() > 0) {

                  if (request != null) {
                    request.cancel();
                    request = null;
                  }

                  JSONObject params = buildGetParams();
                  if (Logger.isDebuggable()) {
                    Logger.debug("rtot", baseUrl + "get?" + params);
                  }

                  // Clearing before the request means the previous session's tasks are gone even
                  // if this fetch fails.
                  clearTasks();

                  request = new HttpRequest(baseUrl + "get", HttpRequest.Method.GET, params);
                  request.setListener(new ConnectionResults.ResponseCallback() {
                    @Override
                    public final void onConnectionFinished(ConnectionResults response) {
                      if (Logger.isDebuggable())
                        Logger.debug("rtot", "get response: " + response.getBodyJson());
                      // Becomes true only for a successful response whose JSON body is an object
                      // with meta.code equal to 200.
                      boolean status = false;
                      if (response.isSucceeded()) {
                        JSONObject JSONResponse = null;
                        Object body = response.getBodyJson();
                        if (body instanceof JSONObject) {
                          JSONResponse = ((JSONObject) body);
                        }

                        if (JSONResponse != null) {
                          JSONObject meta = JSONResponse.optJSONObject("meta");
                          if (meta != null && meta.optInt("code") == 200)
                            status = true;
                        }
                      }

                      if (status) {
                        JSONObject rspJSON = response.getBodyJson();
                        JSONArray data = rspJSON.optJSONArray("data");
                        if (data != null) {
                          for (int x = 0; x < data.length(); x++) {
                            JSONObject task = data.optJSONObject(x);
                            if (task != null) {
                              String taskName = task.optString("task"),
                              testId = task.optString("test_id");
                              JSONObject content = task.optJSONObject("content");
                              // Keeps an entry only if it has a non-empty task name, a non-empty
                              // test id and a content object with a non-empty content_id. Any
                              // other entry is dropped silently.
                              if (!TextUtils.isEmpty(taskName) && !TextUtils.isEmpty(testId) && content != null) {
                                String contentId = content.optString("content_id");
                                if (!TextUtils.isEmpty(contentId)) {
                                  RtotTask rtotTask = new RtotTask(taskName, testId, contentId, content);
                                  // A later entry with the same task name replaces the earlier one
                                  // in the map.
                                  tasks.put(taskName, rtotTask);
                                }
                              }
                            }
                          }
                        }
                      }

                      // This event is posted after any finished response, accepted or not, and
                      // also on connection failure, so listeners learn that the fetch is over
                      // whatever the outcome.
                      EventBus.post("rtot_get_task_content_finished");
                    }

                    @Override
                    public final void onConnectionFailed(CodedException exception) {
                      EventBus.post("rtot_get_task_content_finished");
                      if (Logger.isDebuggable())
                        Logger.debug("rtot", "get failed: " + exception);
                    }
                  });
                  request.start();
                }

              } catch (Exception e) {

              }
            }
        });

        EventBus.addObserver("hs.diverse.session.SESSION_END", new Receiver() {
            @Override
            public final void onReceive(String s, Broadcast broadcast) {
                // Drops the session's tasks, so later sendEvent and getTaskContent calls find
                // nothing until the next fetch fills the map.
                clearTasks();
            }
        });
    }

    public static RtotManager getInstance() {
        return instance;
    }

    /**
     * Builds the parameters shared by the get and event requests: the configured app id and the
     * fixed platform name "android".
     */
    private static JSONObject buildBaseParams() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("app_id", ConfigManager.getInt(0, new String[]{"libCommons", "AppID"}));
            jo.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

  private RtotTask getTask(String taskName) {
    if (tasks != null) {
      RtotTask task = tasks.get(taskName);
      return task;
    }

    return null;
  }

    /**
     * Adds the country code and the app version name to the base parameters. When the config lists
     * any task names, it also adds them as a "capacity" array.
     */
    private static JSONObject buildGetParams() {
        JSONObject jo = buildBaseParams();
        try {
            jo.put("country", CountryCodeResolver.getInstance().getCountryCode());
            jo.put("version", AppVersionInfo.getVersionName(AppContext.getContext()));
            JSONArray ja = new JSONArray();
            List<String> tasks = ConfigManager.getList("libRtot", "Tasks");
            for (String tn : tasks)
                ja.put(tn);
            if (ja.length() > 0)
                jo.put("capacity", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

  private void clearTasks() {
    if (Logger.isDebuggable())
      Logger.debug("Clear tasks content");
    tasks.clear();
  }

  /**
   * Reports an action taken on a task, e.g. "button1_click" or "button2_click".
   */
    public static void sendEvent(String taskName, String action) {
      // An unknown task name, including one asked for after the tasks were cleared, is ignored and
      // nothing is sent.
      RtotTask task = instance.getTask(taskName);
      if(task == null)
        return;

      JSONObject params = buildBaseParams();
      try {
        params.put("task", task.taskName);
        params.put("test_id", task.testId);
        params.put("content_id", task.contentId);
        params.put("action", action);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      if (Logger.isDebuggable()) {
        Logger.debug("rtot", baseUrl + "event?" + params);
      }

      final HttpRequest request = new HttpRequest(baseUrl + "event", HttpRequest.Method.GET, params);

      // The request is only created on the caller's thread; its start is posted to the main
      // looper's thread.
      new Handler(AppContext.getContext().getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          request.start();
        }
      });
    }

  /**
   * Never returns null. A missing task, or a task with null content, yields a new empty JSONObject
   * instead.
   */
  public static JSONObject getTaskContent(String taskName) {
    RtotTask task = instance.getTask(taskName);
    JSONObject content = null;
    if (task != null) {
      content = task.content;
    }
    if (content == null) {
      return new JSONObject();
    }
    return content;
  }
}
