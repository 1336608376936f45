// Stand-in for Fabric Answers (com.crashlytics.android.answers.Answers), which is not served here
// and sends events to Fabric's server; the app names it EventDispatcher. Events go to the Android
// log.
package com.priledor.style.picscollage;

import android.util.Log;

public final class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(EventBuilder event) {
        Log.i("Answers", String.valueOf(event));
    }

    private EventDispatcher() {
    }
}
