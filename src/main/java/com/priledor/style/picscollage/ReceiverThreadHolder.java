package com.priledor.style.picscollage;

import android.os.HandlerThread;

/**
 * Lazily creates and starts one shared HandlerThread and returns that same thread on every later
 * call.
 */
public final class ReceiverThreadHolder {
    private static HandlerThread receiverThread;

    public static synchronized HandlerThread getReceiverThread() {
        HandlerThread receiverThread;
        // Both the method and this block lock the class monitor, so this block only re-enters it.
        synchronized (ReceiverThreadHolder.class) {
            if (ReceiverThreadHolder.receiverThread == null) {
                ReceiverThreadHolder.receiverThread = new HandlerThread("device ReceiverThread");
                ReceiverThreadHolder.receiverThread.start();
            }
            receiverThread = ReceiverThreadHolder.receiverThread;
        }
        return receiverThread;
    }
}
