/*
 * Starts and stops a service only when AutopilotSettings reports the feature enabled, sending both
 * requests through SystemUtils with the application context; the service only logs its creation
 * and destruction.
 */
package net.vallara.autopilot.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.priledor.style.picscollage.AutopilotLog;
import com.priledor.style.picscollage.AutopilotSettings;
import com.priledor.style.picscollage.SystemUtils;

public class AutopilotAssistService extends Service {

    public static void startAssist(Context context) {
        if (AutopilotSettings.isEnabled(context)) {
            Intent intent = new Intent(context.getApplicationContext(), AutopilotAssistService.class);
            SystemUtils.startServiceSafely(context.getApplicationContext(), intent);
        }
    }

    public static void stopAssist(Context context) {
        // Stop is gated on the same setting, so if the feature was turned off after a start, this
        // call leaves the running service alone.
        if (AutopilotSettings.isEnabled(context)) {
            Intent intent = new Intent(context.getApplicationContext(), AutopilotAssistService.class);
            SystemUtils.stopServiceSafely(context.getApplicationContext(), intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AutopilotLog.log("onCreate ------- >>> AutopilotAssistService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AutopilotLog.log("AutopilotAssistService ------------- >>> onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed and deliver the last intent
        // again, though nothing here reads it.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service runs only in started mode.
        return null;
    }
}
