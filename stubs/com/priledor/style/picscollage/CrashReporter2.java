// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, part of Fabric), which is not
// served here and reports to a crash server; the app names it CrashReporter2. Logged lines and
// events go to the Android log.
package com.priledor.style.picscollage;

import android.util.Log;

public final class CrashReporter2 {
    public static void log(String message) {
        Log.i("CrashReporter", message);
    }

    public static void logEvent(String event) {
        Log.i("CrashReporter", "event: " + event);
    }

    private CrashReporter2() {
    }
}
