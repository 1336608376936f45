// Stand-in for Flurry Analytics (com.flurry.android.FlurryAgent), which is not served here and
// sends sessions and events to Flurry's server; the app reaches it through FlurryHelper. Sessions
// and events go to the Android log.
package com.priledor.style.picscollage;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryHelper {
    private static FlurryHelper instance;
    private boolean sessionActive;

    public static synchronized FlurryHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FlurryHelper();
        }
        return instance;
    }

    public void start() {
        sessionActive = true;
        Log.i("Flurry", "session start");
    }

    public void stop() {
        sessionActive = false;
        Log.i("Flurry", "session end");
    }

    public void logEvent(String eventId, Map<String, String> values) {
        Log.i("Flurry", eventId + (values != null ? " " + values : "") + (sessionActive ? "" : " (no session)"));
    }

    private FlurryHelper() {
    }
}
