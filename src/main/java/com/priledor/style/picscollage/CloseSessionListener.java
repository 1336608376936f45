/*
 * Forwards a session end to trackAppClose on its AutopilotEvents instance with the stored context,
 * which logs "main_app_close" with the session duration.
 */
package com.priledor.style.picscollage;

import android.content.Context;

public final class CloseSessionListener implements SessionManager3.SessionEndListener {
    final Context context;
    final AutopilotEvents owner;

    public CloseSessionListener(AutopilotEvents autopilotEvents, Context context) {
        owner = autopilotEvents;
        this.context = context;
    }

    @Override // com.priledor.style.picscollage.SessionManager3.SessionEndListener
    public final void onSessionEnd() {
        owner.trackAppClose(this.context);
    }
}
