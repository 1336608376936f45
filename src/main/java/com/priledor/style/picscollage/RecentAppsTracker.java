package com.priledor.style.picscollage;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The packages used in the last day, the most recent first, read from the usage stats (empty
 * without usage access).
 */
public final class RecentAppsTracker {
    private static final RecentAppsTracker INSTANCE = new RecentAppsTracker();

    public static RecentAppsTracker getInstance() {
        return INSTANCE;
    }

    public final List<String> getRecentPackages() {
        List<String> packages = new ArrayList<>();
        UsageStatsManager manager = (UsageStatsManager) AppContext.getContext().getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) {
            return packages;
        }
        long now = System.currentTimeMillis();
        List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 24L * 60 * 60 * 1000, now);
        if (stats == null) {
            return packages;
        }
        List<UsageStats> sorted = new ArrayList<>(stats);
        Collections.sort(sorted, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats a, UsageStats b) {
                return Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed());
            }
        });
        for (UsageStats usage : sorted) {
            if (usage.getLastTimeUsed() > 0 && !packages.contains(usage.getPackageName())) {
                packages.add(usage.getPackageName());
            }
        }
        return packages;
    }
}
