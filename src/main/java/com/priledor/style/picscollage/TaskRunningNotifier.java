package com.priledor.style.picscollage;

/**
 * Reports error 2, naming the action currently running. Does nothing without a listener, and needs
 * manager.service to be set.
 */
public final class TaskRunningNotifier implements Runnable {
    final AccessibilityTaskManager manager;
    final AccessibilityTaskManager.TaskListener listener;

    public TaskRunningNotifier(AccessibilityTaskManager manager, AccessibilityTaskManager.TaskListener accessibilityListener) {
        this.manager = manager;
        this.listener = accessibilityListener;
    }

    @Override
    public final void run() {
        if (listener != null) {
            listener.onError(2, "Accessibility Task is Running:" + manager.service.action);
        }
    }
}
