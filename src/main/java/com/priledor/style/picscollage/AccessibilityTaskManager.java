package com.priledor.style.picscollage;

/**
 * Singleton reached through InstanceHolder. TaskRunningNotifier reads the action of service when
 * it reports a busy task.
 */
public final class AccessibilityTaskManager {

    public interface TaskListener {
        void onStarted();

        void onEvent(int action, int accEvent, String packageName);

        void onError(int errorCode, String errorMessage);
    }

    public static final class InstanceHolder {
        private static final AccessibilityTaskManager INSTANCE = new AccessibilityTaskManager();

        public static AccessibilityTaskManager getInstance() {
            return INSTANCE;
        }
    }

    public CleanTaskRunner service;
}
