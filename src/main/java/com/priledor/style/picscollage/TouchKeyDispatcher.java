package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends named touch-key events to the listeners registered for them, on the main thread.
 */
final class TouchKeyDispatcher {
    private final Map<String, List<TouchKeyListener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    final synchronized void addListener(String event, TouchKeyListener listener) {
        List<TouchKeyListener> list = listeners.get(event);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(event, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    final synchronized void removeListener(TouchKeyListener listener) {
        for (List<TouchKeyListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    final void runOnMainThread(final String event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<TouchKeyListener> list;
                synchronized (TouchKeyDispatcher.this) {
                    List<TouchKeyListener> registered = listeners.get(event);
                    list = registered == null ? new ArrayList<TouchKeyListener>() : new ArrayList<>(registered);
                }
                for (TouchKeyListener listener : list) {
                    listener.onEvent(event);
                }
            }
        });
    }
}
