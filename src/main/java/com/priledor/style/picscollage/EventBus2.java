/*
 * Maps event names to sets of listeners and calls the listeners of a name on request. The outer
 * map is guarded by its own lock and each ListenerSet by itself. Notifying copies the listeners to
 * an array first, so they run with no lock held and may add or remove listeners meanwhile.
 * runOnMainThread delivers an event on the main thread with a null Event2.
 */
package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class EventBus2
{
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by event name; removeListener drops a name once its set has no listeners left.
     */
    private final HashMap<String,ListenerSet> listeners = new HashMap<>();

    // Notifies the listeners on the main thread; a caller on another thread waits until that is done.
    public final void runOnMainThread(final String eventName) {
        final Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                notifyListeners(eventName, (Event2) null);
            }
        };
        // On the main thread the listeners run directly, since posting and then waiting would
        // block the very thread that has to run the post.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
            return;
        }
        final Object lock = new Object();
        // The lock is held from before the post until wait releases it, so the posted notify
        // cannot run before the wait starts and be missed.
        synchronized (lock) {
            try {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                });
                // Blocks this thread until the main thread has run the listeners; an
                // InterruptedException lands in the catch and the method returns without waiting
                // further.
                lock.wait();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void removeListener (EventListener listener) {
        synchronized(listeners) {
            // Removes the listener under every event name it was added to, and drops the names
            // that are left empty.
            for (Iterator<Map.Entry<String, ListenerSet>> iterator = listeners.entrySet().iterator(); iterator.hasNext();) {
                ListenerSet listenerSet = iterator.next().getValue();
                listenerSet.removeListener(listener);
                if (listenerSet.isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    public final void addListener(String eventName, EventListener listener) {
        // A null listener is ignored; the event name goes to the HashMap as given, null included.
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            // The get-or-create runs under the map lock, so two threads adding to a new name share
            // one set.
            ListenerSet listenerSet = listeners.get(eventName);
            if (listenerSet == null) {
                listenerSet = new ListenerSet();
                listeners.put(eventName, listenerSet);
            }
            listenerSet.addListener(listener);
        }
    }

    public final void notifyListeners(final String eventName, final Event2 event) {
        AdLog.logDebug(eventName + " " + event);
        ListenerSet listenerSet;
        synchronized (listeners) {
            // Only the lookup holds the map lock; the set is notified afterwards, so other threads
            // can use the map while listeners run.
            listenerSet = listeners.get(eventName);
        }
        if (listenerSet != null) {
            listenerSet.notifyListeners(eventName);
        }
    }

    public final boolean isEmpty() {
        boolean empty;
        synchronized(listeners) {
            empty = listeners.isEmpty();
        }
        return empty;
    }

    final class ListenerSet {
        private final List<EventListener> listeners = new ArrayList<>();

        final void addListener(EventListener listener) {
            synchronized(this) {
                // The contains check keeps each listener once per name, so adding it twice has no
                // extra effect.
                if (listener != null && !this.listeners.contains(listener)) {
                    this.listeners.add(listener);
                }
            }
        }

        /**
         * Listeners receive only the event name, not an Event2.
         */
        final void notifyListeners(String s) {
            EventListener[] array;
            synchronized(this) {
                // The copy lets a listener remove itself or others during delivery without
                // breaking the loop; such changes apply from the next notify.
                array = new EventListener[this.listeners.size()];
                this.listeners.toArray(array);
            }

            for (EventListener listener : array) {
                listener.onEvent(s);
            }
        }

        final boolean isEmpty() {
            return this.listeners.isEmpty();
        }

        final boolean removeListener(EventListener listener) {
            synchronized(this) {
                return this.listeners.remove(listener);
            }
        }
    }


}
