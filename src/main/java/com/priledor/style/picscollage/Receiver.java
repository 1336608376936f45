package com.priledor.style.picscollage;

/*
 * Receiver of a broadcast.
 * <p/>
 * Classes who want to be notified of broadcast should implement this interface, and
 * register with BroadcastRegistry via BroadcastRegistry.addReceiver.
 * */
public interface Receiver {
    /*
     * Called when an interested broadcast has received.
     *
     * @param name   name of a broadcast
     * @param params parameters of a broadcast.
     */
    void onReceive(String name, Broadcast params);
}
