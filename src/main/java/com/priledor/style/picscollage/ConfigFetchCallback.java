/*
 * Handles the result of a config download started by RemoteConfigManager.startDownload. On success
 * it resets the fetch state, merges the payload into the manager through updateConfigFromRemote,
 * and collects the response's topic keys. It then broadcasts CONFIG_FETCH_FINISHED with those ids
 * and a success flag, may log the fetch time as an app event, and stores session_duration. A
 * failure, or an exception thrown before the broadcast, sends the broadcast with a false result
 * and no topics. Each callback therefore produces one finished broadcast, except a success call
 * with a null payload, which produces none.
 */
package com.priledor.style.picscollage;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;

import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class ConfigFetchCallback implements ConfigDownloadManager.ConfigCallback {
    final RemoteConfigManager manager;

    ConfigFetchCallback(RemoteConfigManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onSuccess(JsonObject remoteConfig) {
        AutopilotLog.debug("SafeBox Log RemoteConfig refreshRemotePilotConfig download finish:" + System.currentTimeMillis());
        AutopilotLog.info("ConfigMgr.downloadTask.onSucceeded, SessionId:" + SessionManager3.getInstance().sessionId);
        // No broadcast is sent in this case, so receivers waiting for CONFIG_FETCH_FINISHED hear
        // nothing.
        if(remoteConfig == null) {
            return;
        }

        // Tracks whether the success broadcast already went out, so that a later exception does
        // not send a second, contradicting failure broadcast.
        boolean broadcastDone = false;
        try {
            AutopilotSettings.resetFetchState(this.manager.context);
            this.manager.updateConfigFromRemote(remoteConfig);
            // Topic keys are gathered into a list and then copied into an array sized to
            // topics.size(). Example: {"topics":{"a":{},"b":{}}} gives ["a","b"]. When topics is
            // absent or empty, topicArray stays null, so the broadcast carries no
            // EXTRA_UPDATE_TOPICS and hasLifeTimeTopic returns false.
            ArrayList topicList = new ArrayList();
            String[] topicArray = null;
            if(remoteConfig.has("topics")) {
                JsonObject topics = remoteConfig.getAsJsonObject("topics");
                if(topics.size() > 0) {
                    topicArray = new String[topics.size()];
                    Set<Map.Entry<String, JsonElement>> entrySet = topics.entrySet();
                    Iterator<Map.Entry<String, JsonElement>> entryIterator = entrySet.iterator();
                    while(entryIterator.hasNext()) {
                        Map.Entry<String, JsonElement> topicEntry = entryIterator.next();
                        topicList.add(topicEntry.getKey());
                    }

                    int count = 0;
                    while(true) {
                        int rlimit = topicList.size();
                        if(count >= rlimit) {
                            break;
                        }

                        topicArray[count] = topicList.get(count).toString();
                        ++count;
                    }
                }
            }

            this.sendFetchFinishedBroadcast(topicArray, true);
            broadcastDone = true;
            // hasLifeTimeTopic looks the ids up in the manager's merged config, so it must run
            // after updateConfigFromRemote above.
            if(AutopilotSettings.isTopicCleanupEnabled(this.manager.context) && this.manager.hasLifeTimeTopic(topicArray)) {
                AutopilotEvents.SingletonHolder.getInstance().logAppEvent(this.manager.context, "get_remote_config", Double.valueOf(((double)AutopilotSettings.getFetchElapsed(this.manager.context))));
            }

            // A non-numeric session_duration throws into the catch below, but the success
            // broadcast has already gone out, so no failure broadcast follows.
            if(remoteConfig.has("session_duration")) {
                AutopilotSettings.setSessionDuration(this.manager.context, remoteConfig.get("session_duration").getAsInt());
            }
        }
        catch(Exception e) {
            AutopilotLog.debug("ConfigMgr.onSucceeded exception:" + e.getMessage());
            if(!broadcastDone) {
                this.sendFetchFinishedBroadcast(null, false);
            }
        }
    }

    @Override
    public final void onFailure(ErrorInfo error) {
        AutopilotLog.debug("ConfigMgr.onFailed:" + error + " SessionId:" + SessionManager3.getInstance().sessionId);
        // The toast appears only in debuggable builds.
        if(SystemUtils.isDebuggable(this.manager.context)) {
            Toast.makeText(this.manager.context, "Autopilot - config download failed, please check network.", Toast.LENGTH_SHORT).show();
        }

        this.sendFetchFinishedBroadcast(null, false);
    }

    /**
     * broadcastSent is set before sending, so it is true even if sendBroadcast throws. setPackage
     * limits delivery to receivers inside this app's own package.
     */
    private void sendFetchFinishedBroadcast(String[] topicArray, boolean result) {
        try {
            this.manager.broadcastSent = true;
            Intent fetchFinishedIntent = new Intent("net.vallara.autopilot.CONFIG_FETCH_FINISHED");
            fetchFinishedIntent.setPackage(this.manager.context.getPackageName());
            if(topicArray != null) {
                fetchFinishedIntent.putExtra("EXTRA_UPDATE_TOPICS", topicArray);
            }

            fetchFinishedIntent.putExtra("EXTRA_RESULT", result);
            try {
                this.manager.context.sendBroadcast(fetchFinishedIntent);
            }
            catch(Exception exception) {
                exception.printStackTrace();
            }

            AutopilotLog.info("RemoteConfig.sendBroadcast:--------------->ACTION_CONFIG_FETCH_FINISHED thread:" + Thread.currentThread().getName());
        }
        catch(Exception e) {
            AutopilotLog.debug("RemoteConfig.exception:" + e.getMessage());
        }
    }
}
