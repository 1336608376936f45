/*
 * Routes published events to the handlers subscribed for the event's class, each handler running
 * on the executor it subscribed with. Subscriptions live in a map from event class to a concurrent
 * handler-to-executor map. Subscribe and unsubscribe edit that map under the object's lock, and
 * publish reads the entry set for the event's type through a synchronized lookup. While the
 * pending queue field is non-null, publish only appends events to it and dispatches nothing.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class zzh implements Publisher, Subscriber {
    // Map of type->handler->executor
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> b = new HashMap<>();
    /**
     * Executor used by the two-argument subscribe, which passes it on when the caller names none.
     */
    private final Executor c;
    /**
     * Pending events. The field starts as an empty queue, so publish queues events instead of
     * dispatching them until something sets it to null.
     */
    Queue<Event<?>> a = new ArrayDeque<>();

    zzh(final Executor defaultExecutor) {
        this.c = defaultExecutor;
    }

    @Override
    public final void publish(final Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // While the queue is there, events wait in it instead of going to the handlers.
            if (this.a != null) {
                this.a.add(event);
                return;
            }
        }
        // Dispatch runs outside the lock and walks the live entry set of a ConcurrentHashMap.
        // Concurrent subscribe or unsubscribe calls therefore do not throw here, but this loop may
        // or may not see them.
        for (final Map.Entry<EventHandler<Object>, Executor> entry : this.a(event)) {
            entry.getValue().execute(new Runnable() {
                @Override
                public void run() {
                    entry.getKey().handle((Event<Object>) event);
                }
            });
        }
    }

    /**
     * Matches only the exact class in event.type, so handlers registered for a supertype are not
     * reached. A type with no subscriptions yields an empty set.
     */
    final synchronized Set<Map.Entry<EventHandler<Object>, Executor>> a(final Event<?> event) {
        final Map<EventHandler<Object>, Executor> subscriptions = this.b.get(event.type);
        return subscriptions == null ? Collections.<Map.Entry<EventHandler<Object>, Executor>>emptySet() : subscriptions.entrySet();
    }

    @Override
    public final synchronized <T> void subscribe(final Class<T> type, final Executor executor, final EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // The inner map is created on the first subscription for a type. Subscribing the same
        // handler again replaces its executor instead of adding a second entry.
        if (!this.b.containsKey(type)) {
            this.b.put(type, new ConcurrentHashMap<EventHandler<Object>, Executor>());
        }
        this.b.get(type).put((EventHandler<Object>) handler, executor);
    }

    @Override
    public final <T> void subscribe(final Class<T> type, final EventHandler<? super T> handler) {
        this.subscribe(type, this.c, handler);
    }

    @Override
    public final synchronized <T> void unsubscribe(final Class<T> type, final EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        // Unknown types and handlers are ignored, and the inner map stays in place even after it
        // becomes empty.
        if (this.b.containsKey(type)) {
            this.b.get(type).remove(handler);
        }
    }
}
