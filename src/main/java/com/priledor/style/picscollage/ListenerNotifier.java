/*
 * Runnable that tells every listener of one controller that its inventory changed; the controller
 * posts it on the main looper.
 */
package com.priledor.style.picscollage;

import java.util.HashSet;
import java.util.Set;

/**
 * A task for notifying the listeners
 */
final class ListenerNotifier implements Runnable {
    final AdPlacementController owner;

    ListenerNotifier(AdPlacementController loadProcess) {
        this.owner = loadProcess;
    }

    @Override
    public final void run() {
        Set<AdPlacementController.Listener> listenerSet;
        synchronized (owner.listeners) {
            // The set is copied under its lock, so listeners run unlocked and may register or
            // unregister during the loop.
            listenerSet = new HashSet<>(owner.listeners);
        }
        for (AdPlacementController.Listener listener : listenerSet) {
            listener.onInventoryChanged();
        }
    }
}
