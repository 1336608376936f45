package com.priledor.style.picscollage;

import android.content.Context;

/**
 * What kind of build runs, and whether crashes are reported: only once the user has agreed and
 * init has been given the reporter.
 */
public final class BuildConfigs {

    private static CrashReporter reporter;

    private BuildConfigs() {
    }

    public static synchronized void init(Context context, CrashReporter crashReporter) {
        reporter = crashReporter;
    }

    /** True in a debuggable build. */
    public static boolean isDebug() {
        return AppContext.debuggable;
    }

    public static synchronized boolean shouldReportCrashes() {
        return reporter != null;
    }
}
