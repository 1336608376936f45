package com.priledor.style.picscollage;

/**
 * The process-wide event bus: receivers register under an event name and get every event posted
 * under that name, on the posting thread, in the order they registered.
 */
public final class EventBus {
    private static final BroadcastRegistry registry = new BroadcastRegistry();

    public static void register(String event, Receiver receiver) {
        registry.addReceiver(event, receiver);
    }

    public static void subscribe(String event, Receiver receiver) {
        register(event, receiver);
    }

    public static void addObserver(String event, Receiver receiver) {
        register(event, receiver);
    }

    public static void unregister(String event, Receiver receiver) {
        registry.removeReceiver(event, receiver);
    }

    /** Removes the receiver from every event it registered for. */
    public static void unregister(Receiver receiver) {
        registry.removeReceiverFromAll(receiver);
    }

    public static void unsubscribe(Receiver receiver) {
        unregister(receiver);
    }

    public static void removeObserver(Receiver receiver) {
        unregister(receiver);
    }

    public static void post(String event) {
        post(event, null);
    }

    public static void post(String event, Broadcast broadcast) {
        registry.dispatch(event, broadcast);
    }

    public static void send(String event, Broadcast broadcast) {
        post(event, broadcast);
    }

    public static void sendEvent(String event) {
        post(event, null);
    }

    public static void sendNotification(String event) {
        post(event, null);
    }

    /** Posts now and keeps the payload for the first receiver that registers later. */
    public static void postSticky(String event, Broadcast broadcast) {
        StickyEvents.postSticky(event, broadcast);
    }
}
