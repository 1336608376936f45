package com.priledor.style.picscollage;

public final class CancelRunnable implements Runnable {
    final CleanController controller;

    public CancelRunnable(CleanController cleanController) {
        controller = cleanController;
    }

    @Override
    public final void run() {
        // cleaner is cancelled even if the run has already ended. The listener gets error 1 only
        // when this call is the one that clears running.
        if (controller.cleaner != null) {
            controller.cleaner.cancel();
        }
        if (controller.running.compareAndSet(true, false)) {
            com.tormerio.device.clean.accessibility.task.SettingLaunchpad.finishLaunchpad();
            // Dropping queued messages keeps the next package from starting after the cancel.
            controller.messageHandler.removeCallbacksAndMessages(null);
            final AccessibilityProcessListener endedListener = controller.listener;
            controller.listenerHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (endedListener != null) {
                        try {
                            endedListener.onError(1, "Canceled");
                            if (!controller.running.get()) {
                                controller.listener = null;
                                controller.listenerHandler = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            controller.cleaner = null;
        }
    }
}
