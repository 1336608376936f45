package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process broadcasts of the ad SDK: listeners registered under an action hear every send of it,
 * on the sender's thread.
 */
public final class BroadcastRegistry2 {
    private static final Map<String, List<EventListener>> listeners = new HashMap<>();

    public static synchronized void register(String action, EventListener listener) {
        List<EventListener> list = listeners.get(action);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(action, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Removes the listener from every action.
     */
    public static synchronized void unregister(EventListener listener) {
        for (List<EventListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public static void sendBroadcast(String action) {
        List<EventListener> list;
        synchronized (BroadcastRegistry2.class) {
            List<EventListener> registered = listeners.get(action);
            list = registered == null ? new ArrayList<EventListener>() : new ArrayList<>(registered);
        }
        for (EventListener listener : list) {
            listener.onEvent(action);
        }
    }

    private BroadcastRegistry2() {
    }
}
