/*
 * Runnable that clears the controller's settingsRedirectPending flag, after which a usage-access
 * grant no longer reopens EntranceActivityA.
 */
package com.priledor.style.picscollage;

final class ResetRedirectPendingTask implements Runnable {
    final AppLockController controller;

    ResetRedirectPendingTask(AppLockController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        this.controller.settingsRedirectPending.set(false);
    }
}
