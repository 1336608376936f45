package net.vallara.canary;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * The ad SDK's leak watcher. Released ads and adapters are handed to refWatcher, which checks a
 * while later that the garbage collector has taken them and logs the ones still alive.
 */
public final class Canary {
    public static final RefWatcher refWatcher = new RefWatcher();
    static volatile String version;

    /**
     * Watching starts with install; before it, watch does nothing.
     */
    public static void install(Application application, String sdkVersion, long buildTime) {
        version = sdkVersion;
        refWatcher.enabled = true;
    }

    public static final class RefWatcher {
        private static final long CHECK_DELAY_MS = 5000;
        volatile boolean enabled;
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void watch(Object object) {
            if (!enabled || object == null) {
                return;
            }
            final WeakReference<Object> reference = new WeakReference<>(object);
            final String name = object.getClass().getName();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Runtime.getRuntime().gc();
                    if (reference.get() != null) {
                        Log.w("Canary", "possible leak: " + name + " (sdk " + version + ")");
                    }
                }
            }, CHECK_DELAY_MS);
        }
    }

    private Canary() {
    }
}
