package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/** The autopilot's threads: its own worker thread for events and topics, and the main thread. */
public final class AppExecutor {
    public static final Handler handler;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        HandlerThread thread = new HandlerThread("autopilot");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static Context getContext() {
        return AppContext.getContext();
    }
}
