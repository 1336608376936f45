/*
 * Reports screen on/off changes to registered listeners by polling the PowerManager every 20
 * seconds. The single shared instance records the state at creation; polling starts when the first
 * listener is added and stops when the last is removed. Each poll notifies all listeners only if
 * the state differs from the last recorded value, so a switch that reverts within one interval is
 * not reported.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

public class ScreenStateMonitor2 {
    private List<ScreenStateListener> listeners;
    private PowerManager powerManager;
    private boolean screenOn;
    private Handler handler;
    private Runnable checkTask;
    private static volatile ScreenStateMonitor2 instance;

    private ScreenStateMonitor2() {
        // The Handler binds to the Looper of whichever thread first calls getInstance, so polls
        // and callbacks run on that thread.
        this.handler = new Handler();
        this.checkTask = new Runnable() {
            @Override
            public final void run() {
                final boolean screenInteractive = ScreenStateMonitor2.this.isScreenInteractive();
                if (ScreenStateMonitor2.this.screenOn != screenInteractive) {
                    ScreenStateMonitor2.this.screenOn = screenInteractive;
                    if (ScreenStateMonitor2.this.listeners != null) {
                        for (final ScreenStateListener screenStateListener : ScreenStateMonitor2.this.listeners) {
                            screenStateListener.onScreenStateChanged(ScreenStateMonitor2.this.screenOn);
                        }
                    }
                }
                // The task reposts itself after each check, which keeps polling until
                // removeListener removes it.
                ScreenStateMonitor2.this.handler.postDelayed(this, 20000L);
            }
        };
        this.powerManager = (PowerManager)AppContext.getContext().getSystemService(Context.POWER_SERVICE);
        this.screenOn = this.isScreenInteractive();
    }

    public static ScreenStateMonitor2 getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads.
        if (instance == null) {
            synchronized (ScreenStateMonitor2.class) {
                if (instance == null) {
                    instance = new ScreenStateMonitor2();
                }
            }
        }
        return instance;
    }

    private boolean isScreenInteractive() {
        // isInteractive is used from Lollipop on; earlier releases use isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return this.powerManager.isInteractive();
        }
        return this.powerManager.isScreenOn();
    }

    public final void addListener(final ScreenStateListener screenStateListener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }
        // Duplicates are ignored, so the size check below schedules polling once, on the change
        // from zero to one listener.
        if (!this.listeners.contains(screenStateListener)) {
            this.listeners.add(screenStateListener);
            if (this.listeners.size() == 1) {
                this.handler.postDelayed(this.checkTask, 20000L);
            }
        }
    }

    public final void removeListener(final ScreenStateListener screenStateListener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }
        if (this.listeners.contains(screenStateListener)) {
            this.listeners.remove(screenStateListener);
            // Removing the last listener cancels pending polls; removing an unknown listener
            // changes nothing.
            if (this.listeners.size() == 0) {
                this.handler.removeCallbacks(this.checkTask);
            }
        }
    }

    public interface ScreenStateListener {
        void onScreenStateChanged(final boolean screenOn);
    }
}
