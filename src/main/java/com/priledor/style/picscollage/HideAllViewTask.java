/*
 * Runnable that hides every view of the given config's float window processor, and does nothing on
 * the Activity path where no processor exists.
 */
package com.priledor.style.picscollage;

public final class HideAllViewTask implements Runnable {
    final AppLockConfig appLockConfig;

    public HideAllViewTask(com.priledor.style.picscollage.AppLockConfig lockProcessor) {
        appLockConfig = lockProcessor;
    }

    @Override
    public final void run() {
        if (appLockConfig.floatWindowProcessor != null) {
            appLockConfig.floatWindowProcessor.hideAllView();
        }
    }
}
