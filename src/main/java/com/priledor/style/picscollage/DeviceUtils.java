package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;

/**
 * Device helpers of the clean and boost modules: handlers to call back on, the screen, music and
 * network state, and starting or stopping a service without letting a refusal crash the caller.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** The given handler, or one on the main looper when it is null. */
    public static Handler orMainLooperHandler(Handler handler) {
        return handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public static Handler getValidHandler(Handler handler) {
        return orMainLooperHandler(handler);
    }

    /** Descending order for callers that pass (rhs, lhs): a negative value when a is smaller. */
    public static int compareLongs(long a, long b) {
        return Long.compare(a, b);
    }

    public static boolean isMusicActive2() {
        AudioManager audioManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isMusicActive();
    }

    public static boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) AppContext.getContext().getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    public static boolean isScreenOn2() {
        return isScreenOn();
    }

    /** True while the active network is a mobile one. */
    public static boolean isNetworkTypeAllowed() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static void triggerGc() {
        System.gc();
    }

    public static void startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            // A background start may be refused (Android 8 and later); the service starts with
            // the next session.
            Logger.error("startService failed: " + e);
        }
    }

    public static void stopServiceSafely(Context context, Intent intent) {
        try {
            context.stopService(intent);
        } catch (Exception e) {
            Logger.error("stopService failed: " + e);
        }
    }

    /** One shared background thread for work that must not run on the main thread. */
    public static final class BackgroundHandlers {
        private static volatile BackgroundHandlers instance;
        public final Handler backgroundHandler;

        private BackgroundHandlers() {
            HandlerThread thread = new HandlerThread("device-background");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }

        public static BackgroundHandlers getInstance() {
            if (instance == null) {
                synchronized (BackgroundHandlers.class) {
                    if (instance == null) {
                        instance = new BackgroundHandlers();
                    }
                }
            }
            return instance;
        }
    }
}
