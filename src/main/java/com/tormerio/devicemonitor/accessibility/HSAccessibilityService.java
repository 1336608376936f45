package com.tormerio.devicemonitor.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.accessibility.AccessibilityEvent;

import com.priledor.style.picscollage.AccEventListener;

/**
 * The app's accessibility service. While the user has it switched on it passes every accessibility
 * event to the listeners that registered through HSAccPartnerService, each under the key register
 * gave it. A listener that can no longer be reached is dropped.
 */
public class HSAccessibilityService extends AccessibilityService {
    private static HSAccessibilityService instance;
    private static final SparseArray<AccEventListener> listeners = new SparseArray<>();
    private static int nextKey = 1;

    public static HSAccessibilityService getInstance() {
        return instance;
    }

    public static boolean isConnected() {
        return instance != null;
    }

    /** Adds a listener and returns its key; a listener added while connected is told so at once. */
    public static synchronized int register(AccEventListener listener) {
        int key = nextKey++;
        listeners.put(key, listener);
        if (isConnected()) {
            try {
                listener.onReady();
            } catch (RemoteException e) {
                listeners.remove(key);
            }
        }
        return key;
    }

    public static synchronized void unregister(int key) {
        listeners.remove(key);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        synchronized (HSAccessibilityService.class) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                try {
                    listeners.valueAt(i).onReady();
                } catch (RemoteException e) {
                    listeners.removeAt(i);
                }
            }
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        synchronized (HSAccessibilityService.class) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                try {
                    listeners.valueAt(i).onEvent(event);
                } catch (RemoteException e) {
                    listeners.removeAt(i);
                }
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        synchronized (HSAccessibilityService.class) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                try {
                    listeners.valueAt(i).onError(1, "Accessibility service unbound");
                } catch (RemoteException e) {
                    listeners.removeAt(i);
                }
            }
        }
        return super.onUnbind(intent);
    }
}
