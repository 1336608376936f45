package com.priledor.style.picscollage;

public final class AlreadyRunningRunnable implements Runnable {
    final AccessibilityTaskManager.TaskListener listener;
    final CleanTaskRunner runner;

    public AlreadyRunningRunnable(CleanTaskRunner taskRunner, AccessibilityTaskManager.TaskListener callback) {
        runner = taskRunner;
        listener = callback;
    }

    @Override
    public final void run() {
        // Error code 2 means the start was rejected because a run is already active.
        listener.onError(2, "already running:" + runner.action);
    }
}
