package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports home and recent-apps presses by reading the "reason" extra of
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcasts.
 */
public final class HomeKeyWatcher {
    private Context context;
    private IntentFilter filter;
    private SystemDialogReceiver receiver;

    private boolean registered = false;
    HomeKeyListener callback;

    public HomeKeyWatcher(Context context) {
        this.context = context;
        this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * The receiver exists only after this call, so register does nothing before it.
     */
    public final void setCallback(HomeKeyListener listener) {
        callback = listener;
        if (receiver == null) {
            receiver = new SystemDialogReceiver();
        }
    }

    public final void register() {
        // The flag prevents double registration, and unregisterReceiver throws for a receiver that
        // is not registered.
        if (receiver != null && !registered) {
            registered = true;
            context.registerReceiver(receiver, filter);
        }
    }

    private void unregister() {
        if (receiver != null && registered) {
            registered = false;
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * After stop, register does nothing until setCallback is called again.
     */
    public final void stop() {
        unregister();
        callback = null;
        receiver = null;
    }

    public interface HomeKeyListener {
        void onHomeKeyPressed();

        void onRecentAppsPressed();
    }

    final class SystemDialogReceiver extends BroadcastReceiver {
        final String reasonKey;
        final String recentAppsValue;
        final String homeKeyValue;

        SystemDialogReceiver() {
            reasonKey = "reason";
            recentAppsValue = "recentapps";
            homeKeyValue = "homekey";
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                // Other reasons, a missing extra and a stopped watcher are all ignored.
                if (reason != null && callback != null) {
                    if (reason.equals(homeKeyValue)) {
                        callback.onHomeKeyPressed();
                    } else if (reason.equals(recentAppsValue)) {
                        callback.onRecentAppsPressed();
                    }
                }
            }
        }
    }
}
