package com.priledor.style.picscollage;

import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.devicemonitor.accessibility.HSAccessibilityService;

/**
 * One job done in the system Settings app through the accessibility service, for one package (or
 * none): start opens the settings page, each accessibility event from Settings moves the job a
 * step on (find a button, click it), and the callback gets the result once. A job that does not
 * end within its timeout fails with ERROR_TIMEOUT; cancel ends it with no callback.
 */
public abstract class SettingTask {
    public interface Callback {
        void onSuccess();

        void onError(int errorCode, String failMsg);
    }

    /** The settings page did not show what the job looks for in time. */
    public static final int ERROR_TIMEOUT = 5;
    /** There is nothing to do for this package (already stopped, no cache): a run moves on. */
    public static final int ERROR_NOTHING_TO_DO = 6;

    static final String SETTINGS_PACKAGE = "com.android.settings";

    final Handler handler = new Handler(Looper.getMainLooper());
    int timeoutSeconds = 10;
    String packageName;
    /** The step the job has reached: 0 before its first click. */
    int step;
    private Callback callback;
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            fail(ERROR_TIMEOUT, "timeout:" + packageName + " step:" + step);
        }
    };

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void start(String packageName, Callback callback) {
        this.packageName = packageName;
        this.callback = callback;
        step = 0;
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 1000L * timeoutSeconds);
        openSettings(packageName);
    }

    public void cancel() {
        handler.removeCallbacks(timeoutRunnable);
        callback = null;
    }

    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (callback == null || event == null || !TextUtils.equals(SETTINGS_PACKAGE, event.getPackageName())) {
            return;
        }
        AccessibilityNodeInfo root = null;
        HSAccessibilityService service = HSAccessibilityService.getInstance();
        if (service != null) {
            root = service.getRootInActiveWindow();
        }
        if (root == null) {
            root = event.getSource();
        }
        if (root != null) {
            onSettingsPage(root);
        }
    }

    /** Opens the settings page the job starts on. */
    abstract void openSettings(String packageName);

    /** Looks at the settings page shown now and takes the job's next step. */
    abstract void onSettingsPage(AccessibilityNodeInfo root);

    final void succeed() {
        Callback result = callback;
        cancel();
        if (result != null) {
            result.onSuccess();
        }
    }

    final void fail(int errorCode, String failMsg) {
        Callback result = callback;
        cancel();
        if (result != null) {
            result.onError(errorCode, failMsg);
        }
    }

    /** Leaves the settings page the job opened. */
    static void goBack() {
        HSAccessibilityService service = HSAccessibilityService.getInstance();
        if (service != null) {
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
        }
    }

    /** The first node, in a walk of the page, with the view id or one of the texts (case ignored). */
    static AccessibilityNodeInfo findNode(AccessibilityNodeInfo node, String viewId, String... texts) {
        if (node == null) {
            return null;
        }
        if (viewId != null && viewId.equals(node.getViewIdResourceName())) {
            return node;
        }
        CharSequence nodeText = node.getText();
        if (nodeText != null) {
            for (String text : texts) {
                if (text.equalsIgnoreCase(nodeText.toString())) {
                    return node;
                }
            }
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findNode(node.getChild(i), viewId, texts);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the node or, when it is a label, the nearest clickable view holding it. */
    static boolean click(AccessibilityNodeInfo node) {
        while (node != null && !node.isClickable()) {
            node = node.getParent();
        }
        return node != null && node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }
}
