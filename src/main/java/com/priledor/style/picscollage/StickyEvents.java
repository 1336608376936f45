/*
 * Works like sticky broadcasts on top of EventBus. postSticky delivers an event right away and
 * also keeps the latest payload for that name. A receiver registered later through
 * registerReceiver gets the stored payload once, and then it is dropped, so only the first late
 * receiver for a name sees it. The pending list holds at most one entry per event name, and
 * changes to it are made while holding the class lock.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StickyEvents {
    /**
     * Entries are found by event name through PendingEvent's String-aware equals.
     */
    private static List<PendingEvent> pendingEvents = new ArrayList<>(2);

    public static void postSticky(String event, Broadcast broadcast) {
        // Live delivery happens outside the lock. Only the pending-list update is synchronized.
        EventBus.post(event, broadcast);
        synchronized (StickyEvents.class) {
            // Removing before adding keeps only the newest payload for each name.
            removePending(event);
            pendingEvents.add(new PendingEvent(event, broadcast));
        }
    }

    public static synchronized void removeSticky(String event) {
        removePending(event);
    }

    /**
     * The replay runs while holding the class lock, so a receiver that calls back into this class
     * on another thread would block until it returns.
     */
    public static synchronized void registerReceiver(String event, Receiver receiver) {
        EventBus.register(event, receiver);

        // The stored entry is dropped only when one exists, so with nothing pending registration
        // just subscribes.
        if (containsPending(event)) {
            for (PendingEvent pendingEvent : pendingEvents) {
                if (TextUtils.equals(event, pendingEvent.eventName)) {
                    receiver.onReceive(pendingEvent.eventName, pendingEvent.payload);
                }
            }

            removePending(event);
        }
    }

    // List.contains/remove would call String.equals, which never matches a PendingEvent
    private static boolean containsPending(String event) {
        for (PendingEvent pendingEvent : pendingEvents) {
            if (pendingEvent.equals(event)) {
                return true;
            }
        }
        return false;
    }

    private static void removePending(String event) {
        Iterator<PendingEvent> iterator = pendingEvents.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equals(event)) {
                iterator.remove();
            }
        }
    }

    /**
     * Pairs an event name with its payload while it waits for a late receiver.
     */
    static final class PendingEvent {
        String eventName;
        Broadcast payload;

        PendingEvent(String eventName, Broadcast payload) {
            this.eventName = eventName;
            this.payload = payload;
        }

        @Override
        public final boolean equals(Object o) {
            // A String is matched by event name; any other object only by identity.
            if (o instanceof String) {
                return o.equals(eventName);
            }
            return super.equals(o);
        }
    }
}
