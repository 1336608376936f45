package com.priledor.style.picscollage;

import android.app.Notification;
import android.content.Context;

/**
 * How the app keeps its process alive. The application picks the guards when it starts (only the
 * Oreo service guard does work here: it binds PermanentService); keepAlive() applies them.
 */
public final class PermanentUtils {
    public static boolean proxyGuardByOreoService;
    public static boolean proxyGuardByAssistantProcess;
    public static boolean proxyGuardByAccountSync;
    public static boolean proxyGuardByNativeProcess;
    public static boolean proxyGuardByJobSchedule;
    public static boolean proxyGuardByForegroundActivity;
    public static boolean proxyGuardByWakeApp;
    public static boolean proxyWakeAppByActivity;
    /** The page opened when the app is uninstalled; null for none. */
    public static String proxyUninstallFeedbackUrl;
    /** Makes the permanent service's notification; null for the default one. */
    public static PermanentServiceCallback permanentServiceCallback;

    public interface PermanentServiceCallback {
        Notification createNotification(Context context);
    }

    public static void keepAlive() {
        if (proxyGuardByOreoService) {
            PermanentServiceKeeper.Holder.INSTANCE.keepAlive();
        }
    }
}
