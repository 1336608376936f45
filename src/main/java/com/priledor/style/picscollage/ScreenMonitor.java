package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered visibility trackers to check again when the screen turns on or off. The
 * screen broadcasts are only delivered to a receiver registered at run time, so the receiver is
 * registered with the first listener and removed with the last.
 */
public final class ScreenMonitor {
    public interface Listener {
        void scheduleCheck();
    }

    private static final ScreenMonitor INSTANCE = new ScreenMonitor();

    private final List<Listener> listeners = new ArrayList<>();
    private BroadcastReceiver receiver;

    public static ScreenMonitor getInstance() {
        return INSTANCE;
    }

    public final synchronized void addListener(Listener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    notifyListeners();
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            AppContext2.getContext().registerReceiver(receiver, filter);
        }
    }

    public final synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiver != null) {
            try {
                AppContext2.getContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // Not registered
            }
            receiver = null;
        }
    }

    final void notifyListeners() {
        List<Listener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (Listener listener : copy) {
            listener.scheduleCheck();
        }
    }
}
