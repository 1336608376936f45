package com.priledor.style.picscollage;

import com.google.gson.JsonObject;

/**
 * Passes request results on to the manager. It carries needUpdateInitialState as it was when the
 * request was built.
 */
final class ConfigFetchListener implements ConfigRequest.RequestListener {
    final ConfigDownloadManager manager;
    final boolean needUpdateInitialState;


    ConfigFetchListener(ConfigDownloadManager manager, boolean needUpdateInitialState) {
        this.manager = manager;
        this.needUpdateInitialState = needUpdateInitialState;
    }

    @Override
    public final void onSuccess(JsonObject result) {
        Logger3.info("Autopilot-Fetch-Response", "Success - " + result);
        AutopilotLog.info("Download task onConnectionSuccess! needUpdateInitialState:" + needUpdateInitialState);

        try {
            if (AutopilotLog.isDebug) {
                String requestJsonString = AutopilotConfigLoader.formatJson(result);
                AutopilotLog.debug("Download task bodyJson:" + requestJsonString);
            }

            // Only a response with a "data" object counts as a success. One without "data" ends
            // the download as a failure.
            JsonObject data = result.getAsJsonObject("data");

            if (data != null) {
                AutopilotSettings.increaseGotDataFromServerCount(manager.appContext);

                AutopilotLog.debug("SafeBox Log:" + System.currentTimeMillis());
                // If a cancel or failure has already cleared inProgress, this success is dropped.
                if (manager.inProgress.compareAndSet(true, false)) {
                    manager.mainHandler.post(new ConfigSuccessRunnable(manager, data, needUpdateInitialState));
                }
            } else {
                manager.notifyFailure(new ErrorInfo(-1, "no data in response"));
            }

        } catch (Exception e) {
            // A response whose handling throws, such as a "data" that is not an object, ends the
            // download as a failure.
            e.printStackTrace();
            manager.notifyFailure(new ErrorInfo(-1, String.valueOf(e)));
        }
    }

    @Override
    public final void onFailure(ErrorInfo ex) {
        Logger3.info("Autopilot-Fetch-Response", "Failed - " + ex);
        manager.notifyFailure(ex);
    }
}
