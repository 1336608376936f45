/*
 * On session start, debuggable builds show a short toast with the first two characters of the
 * device id. trackAppOpen then logs "main_app_open" and schedules settings preparation and cache
 * cleanup.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.widget.Toast;

public final class OpenSessionListener implements SessionManager3.SessionStartListener {
    final AutopilotEvents owner;
    final Context context;

    public OpenSessionListener(AutopilotEvents autopilotEvents, Context context) {
        owner = autopilotEvents;
        this.context = context;
    }

    @Override // com.priledor.style.picscollage.SessionManager3.SessionStartListener
    public final void onSessionStart() {
        AutopilotEvents autopilotEvents = owner;
        Context context = this.context;
        if (SystemUtils.isDebuggable(context)) {
            // substring(0, 2) requires a device id at least two characters long.
            Toast.makeText(context, "device_id前两位为: " + AutopilotSettings.getDeviceId(context).substring(0, 2) + "...", Toast.LENGTH_SHORT).show();
        }
        autopilotEvents.trackAppOpen(context);
    }
}
