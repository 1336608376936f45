package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a placement stocked for a while: preload asks for one ready ad now and again every
 * interval until the duration has passed. A new preload of the same placement replaces the running
 * one.
 */
public final class AdPreloadManager {
    private static final AdPreloadManager INSTANCE = new AdPreloadManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> running = new HashMap<>();

    public static AdPreloadManager getInstance() {
        return INSTANCE;
    }

    public final synchronized void preload(final String placement, final int type, final long intervalMs, long durationMs) {
        Runnable previous = running.remove(placement);
        if (previous != null) {
            handler.removeCallbacks(previous);
        }
        final long endAt = SystemClock.elapsedRealtime() + durationMs;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                AdUnitIds.preload(1, placement, type);
                synchronized (AdPreloadManager.this) {
                    if (intervalMs > 0 && SystemClock.elapsedRealtime() + intervalMs <= endAt) {
                        handler.postDelayed(this, intervalMs);
                    } else {
                        running.remove(placement);
                    }
                }
            }
        };
        running.put(placement, task);
        handler.post(task);
    }
}
