/*
 * Holds the state shared by a pHash scan's runnables: the running flag, a handler bound to a
 * background thread that the constructor starts, the list of submitted tasks, and the listener
 * that receives reports.
 */
package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImagePHashCalcTask {
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final Handler handler;
    public final List<BackgroundTask> tasks = new CopyOnWriteArrayList();
    public ImagePHashListener callback;

    public ImagePHashCalcTask() {
        HandlerThread thread = new HandlerThread("ImagePHashCalcTask Work Thread");
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }
}
