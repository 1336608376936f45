package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the close-system-dialogs broadcast for a home key press while the app is in front.
 * SessionManager registers the receiver when the first activity starts and unregisters it when the
 * last one stops; homeKeyPressed then tells whether the user left with the home key. The
 * application also hands it the screen going on and off, which it passes on to the views that
 * listen for "screen_on" and "screen_off".
 */
public final class ScreenStateMonitor {
    final Context context;
    final IntentFilter filter;
    BroadcastReceiver receiver;
    boolean homeKeyPressed;

    public ScreenStateMonitor(Context context) {
        this.context = context;
        this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public static void onScreenOn() {
        EventBus.post("screen_on");
    }

    public static void onScreenOff() {
        EventBus.post("screen_off");
    }

    static final class HomeKeyReceiver extends BroadcastReceiver {
        private final ScreenStateMonitor monitor;

        HomeKeyReceiver(ScreenStateMonitor monitor) {
            this.monitor = monitor;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                    && "homekey".equals(intent.getStringExtra("reason"))) {
                monitor.homeKeyPressed = true;
            }
        }
    }
}
