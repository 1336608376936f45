/*
 * Provides one shared pair of handlers, created on first use: one runs on a dedicated background
 * thread and one on the main thread.
 */
package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class BackgroundHandlers
{
    public Handler backgroundHandler;
    public Handler mainHandler;

    private BackgroundHandlers() {
        HandlerThread handlerThread = new HandlerThread("net.vallara.goldeneye");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        handlerThread.start();
        this.backgroundHandler = new Handler(handlerThread.getLooper());
        this.mainHandler = new Handler(Looper.getMainLooper());
    }


    public static final class SingletonHolder
    {
        /**
         * Built by the class initializer on the first getInstance call, which the JVM runs once,
         * so only one background thread is created.
         */
        private static final BackgroundHandlers INSTANCE;

        static {
            INSTANCE = new BackgroundHandlers();
        }

        public static BackgroundHandlers getInstance() {
            return INSTANCE;
        }
    }
}
