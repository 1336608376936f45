package com.priledor.style.picscollage;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.tormerio.device.common.AppInfoProvider;
import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppUsageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The installed apps with what the system's usage stats tell of the last day: time in the
 * foreground, how often each came to the front, and whether it has left the front since.
 */
final class AppListLoader {

    private AppListLoader() {
    }

    static <T extends HSAppUsageInfo> List<T> loadAppInfos(Class<T> type, HSAppFilter filter) {
        List<T> apps = AppInfoProvider.queryInstalledAppInfos(type, filter);
        UsageStatsManager manager = (UsageStatsManager) AppContext.get().getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        long dayAgo = now - 24L * 60 * 60 * 1000;
        Map<String, UsageStats> stats = manager.queryAndAggregateUsageStats(dayAgo, now);
        Map<String, T> byPackage = new HashMap<>();
        for (T app : apps) {
            UsageStats usage = stats.get(app.getPackageName());
            app.foregroundTime = usage == null ? 0 : usage.getTotalTimeInForeground();
            byPackage.put(app.getPackageName(), app);
        }
        UsageEvents events = manager.queryEvents(dayAgo, now);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.getNextEvent(event)) {
            T app = byPackage.get(event.getPackageName());
            if (app == null) {
                continue;
            }
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                app.launchCount++;
                app.isBackground = false;
            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                app.isBackground = true;
            }
        }
        return apps;
    }
}
