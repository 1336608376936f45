/*
 * Delivers a successful download's data to the manager's listener on the main thread. For a
 * download begun before initialization it also completes first-time setup: it logs the
 * remote-config event, marks the app initialized, broadcasts USER_INIT_COMPLETE within this
 * package and applies the server's sample ratio.
 */
package com.priledor.style.picscollage;

import com.google.gson.JsonObject;

import android.content.Intent;

final class ConfigSuccessRunnable implements Runnable {
    final ConfigDownloadManager manager;
    final JsonObject data;
    final boolean needUpdateInitialState;

    ConfigSuccessRunnable(ConfigDownloadManager manager, JsonObject data, boolean needUpdateInitialState) {
        this.manager = manager;
        this.data = data;
        this.needUpdateInitialState = needUpdateInitialState;
    }

    @Override
    public final void run() {
        // With no listener nothing below runs, so the initialized flag and the sample ratio are
        // left unchanged.
        if (manager.listener != null) {
            manager.listener.onSuccess(data);

            if (needUpdateInitialState) {
                // Rechecked at run time so the event is logged only if no other download marked
                // the app initialized in the meantime.
                if (!AutopilotSettings.hasInitialized(manager.appContext)) {
                    AutopilotEvents.SingletonHolder.getInstance().logAppEvent(manager.appContext, "get_remote_config", AutopilotSettings.getRemoteConfigEventValue(manager.appContext));
                }

                AutopilotSettings.setInitialized(manager.appContext);
                AutopilotLog.trace("ACTION_USER_INIT_COMPLETE");
                try {
                    AutopilotLog.debug("SafeBox Log ConfigDownloadTask callBackOnSucceed ACTION_USER_INIT_COMPLETE :" + System.currentTimeMillis());
                    // setPackage limits delivery to receivers inside this app.
                    Intent intent = new Intent("net.vallara.autopilot.USER_INIT_COMPLETE");
                    intent.setPackage(manager.appContext.getPackageName());
                    // A failed broadcast is caught on its own so the sample ratio step still runs.
                    try {
                        manager.appContext.sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // update sample ratio
                    if (data.has("sample_ratio")) {
                        double sampleRatio = data.get("sample_ratio").getAsDouble();
                        boolean hit = SystemUtils.randomHit((float) sampleRatio);
                        AutopilotSettings.setSampleHit(manager.appContext, hit);
                        // A user outside the sample drops pending events flagged NEED_TO_FIX.
                        // close() sits in finally so the helper is released even when the delete
                        // fails.
                        if (!hit) {
                            // user not hit, clean unsent events
                            EventDatabaseHelper dbHelper = new EventDatabaseHelper(manager.appContext);
                            try {
                                dbHelper.getWritableDatabase().execSQL("DELETE FROM TABLE_EVENTS WHERE NEED_TO_FIX=1");
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                dbHelper.close();
                            }
                        }
                    }

                    AutopilotLog.info("ConfigMgr.sendBroadcast:--------------->ACTION_USER_INIT_COMPLETE thread:" + Thread.currentThread().getName());
                } catch (Exception e) {
                    AutopilotLog.debug("ConfigMgr.exception:" + e.getMessage());
                }
            }
        }
    }
}
