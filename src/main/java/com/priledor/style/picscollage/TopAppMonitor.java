package com.priledor.style.picscollage;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Watches which app is in front, from the system's usage events (this needs usage access). While
 * at least one caller monitors, it polls at the shortest interval asked for and tells each
 * listener, on the listener's handler, when the front app changes.
 */
public final class TopAppMonitor {

    public interface TopAppListener {
        void onTopAppChanged(String packageName);
    }

    public static final class InstanceHolder {
        private static final TopAppMonitor INSTANCE = new TopAppMonitor();

        public static TopAppMonitor getInstance() {
            return INSTANCE;
        }
    }

    /** How far back the usage events are read. */
    private static final long LOOK_BACK_MS = 60 * 60 * 1000L;

    private final Map<TopAppListener, Handler> listeners = new HashMap<>();
    private final Map<String, Integer> monitors = new HashMap<>();
    private final Handler pollHandler = new Handler(Looper.getMainLooper());
    private String lastTopPackage;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            poll();
            Integer interval = getInterval();
            if (interval != null) {
                pollHandler.postDelayed(this, interval);
            }
        }
    };

    private TopAppMonitor() {
    }

    /** The app most recently moved to the front, or null when it can't be read. */
    public static String getTopPackageName() {
        UsageStatsManager usm = (UsageStatsManager) AppContext.getContext().getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(now - LOOK_BACK_MS, now);
        if (events == null) {
            return null;
        }
        String top = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                top = event.getPackageName();
            }
        }
        return top;
    }

    public synchronized void addListener(TopAppListener listener, Handler handler) {
        listeners.put(listener, handler);
    }

    public synchronized void removeListener(TopAppListener listener) {
        listeners.remove(listener);
    }

    /** Starts (or speeds up) polling for the caller named by key. */
    public synchronized void startMonitoring(int intervalMs, String key) {
        boolean wasIdle = monitors.isEmpty();
        monitors.put(key, intervalMs);
        if (wasIdle) {
            pollHandler.post(pollTask);
        }
    }

    public synchronized void stopMonitoring(String key) {
        monitors.remove(key);
        if (monitors.isEmpty()) {
            pollHandler.removeCallbacks(pollTask);
            lastTopPackage = null;
        }
    }

    private synchronized Integer getInterval() {
        Integer shortest = null;
        for (Integer interval : monitors.values()) {
            if (shortest == null || interval < shortest) {
                shortest = interval;
            }
        }
        return shortest;
    }

    private void poll() {
        final String top = getTopPackageName();
        Set<Map.Entry<TopAppListener, Handler>> targets;
        synchronized (this) {
            if (TextUtils.isEmpty(top) || TextUtils.equals(top, lastTopPackage)) {
                return;
            }
            lastTopPackage = top;
            targets = new HashSet<>(listeners.entrySet());
        }
        for (final Map.Entry<TopAppListener, Handler> target : targets) {
            Runnable notify = new Runnable() {
                @Override
                public void run() {
                    target.getKey().onTopAppChanged(top);
                }
            };
            if (target.getValue() != null) {
                target.getValue().post(notify);
            } else {
                notify.run();
            }
        }
    }
}
