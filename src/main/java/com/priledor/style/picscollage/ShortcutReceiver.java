/*
 * On each broadcast it receives, logs an event that shortcut creation was allowed, plus a topic
 * event for the album shortcut; it does nothing else.
 */
package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShortcutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        EventTracker.logEvent("created_shortcut_permission_allow_clicked");
        EventTracker.logTopicEvent("topic-6wwx1e7ao", "album_shortcut_created");
    }
}
