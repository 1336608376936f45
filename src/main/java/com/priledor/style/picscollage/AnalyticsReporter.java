/*
 * Derives an attribution channel name and starts a background track-session report. The last
 * report time is held both in a static field and in preferences, so the daily limit survives
 * process restarts.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.text.TextUtils;

public final class AnalyticsReporter {
    private static long lastReportTime = -1;

    public static String getChannel() {
        Context sApplicationContext = AppContext.getContext();
        AttributionHelper.AttributionData attributionData = AttributionHelper.getAttributionData(sApplicationContext);
        // Any type other than NON_ORGANIC yields its enum name; NON_ORGANIC yields mediaSource
        // instead.
        return attributionData.attributionType != AttributionHelper.AttributionData.AttributionType.NON_ORGANIC ? attributionData.attributionType.name() : attributionData.mediaSource;
    }

    // Reports the track session at most once a day, and only from the ":work" process.
    public static void reportTrackIfDue(Context context) {
        if (TextUtils.equals(AppContext.getProcessName(), context.getPackageName() + ":work")) {
            // Zero or less means the value is not loaded yet, so preferences are read lazily; a
            // missing key reads as 0, which makes the first call due.
            if (lastReportTime <= 0) {
                lastReportTime = SettingsStore.createWithName(context, "optimizer_external_base_activity").getLong("PREF_KEY_LAST_REPORT_TRACK_TIME", 0);
            }
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastReportTime >= 86400000) {
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        AttributionHelper.reportTrackSession();
                    }
                }).start();
                // The time is recorded before the thread finishes, so a failed report still waits
                // a full day. For example, a last report at 1,000,000 ms and a current time of
                // 87,400,000 ms is exactly due.
                lastReportTime = currentTimeMillis;
                SettingsStore.createWithName(context, "optimizer_external_base_activity").putLong("PREF_KEY_LAST_REPORT_TRACK_TIME", currentTimeMillis);
            }
        }
    }
}
