package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells listeners, on their handlers, when the user grants or takes back this app's usage access
 * (checked once a second while anyone listens).
 */
public final class UsageAccessMonitor {

    public interface UsageAccessListener {
        void onUsageAccessChanged(boolean isUsageAccessGranted);
    }

    public static final class InstanceHolder {
        private static final UsageAccessMonitor INSTANCE = new UsageAccessMonitor();

        public static UsageAccessMonitor getInstance() {
            return INSTANCE;
        }
    }

    private static final long CHECK_INTERVAL_MS = 1000L;

    private final Map<UsageAccessListener, Handler> listeners = new HashMap<>();
    private final Handler checkHandler = new Handler(Looper.getMainLooper());
    private boolean granted;

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            check();
            synchronized (UsageAccessMonitor.this) {
                if (!listeners.isEmpty()) {
                    checkHandler.postDelayed(this, CHECK_INTERVAL_MS);
                }
            }
        }
    };

    private UsageAccessMonitor() {
    }

    public synchronized void addListener(UsageAccessListener listener, Handler handler) {
        if (listeners.isEmpty()) {
            granted = AccessibilityUtils.isUsageAccessGranted();
            checkHandler.postDelayed(checkTask, CHECK_INTERVAL_MS);
        }
        listeners.put(listener, handler);
    }

    public synchronized void removeListener(UsageAccessListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            checkHandler.removeCallbacks(checkTask);
        }
    }

    private void check() {
        final boolean now = AccessibilityUtils.isUsageAccessGranted();
        Map<UsageAccessListener, Handler> targets;
        synchronized (this) {
            if (now == granted) {
                return;
            }
            granted = now;
            targets = new HashMap<>(listeners);
        }
        for (final Map.Entry<UsageAccessListener, Handler> target : targets.entrySet()) {
            Runnable notify = new Runnable() {
                @Override
                public void run() {
                    target.getKey().onUsageAccessChanged(now);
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
