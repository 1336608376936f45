/*
 * Runs doInBackground on an Executor and reports to a Listener through a Handler, in the manner of
 * AsyncTask. executeOnExecutor sets isRunning, posts onStart and wraps a Worker in a FutureTask.
 * Success, failure and cancel each clear isRunning with compareAndSet before posting, so the
 * listener gets one final event per run. cancelQuietly instead suppresses both the run and the
 * reporting in done().
 */
package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask<Params, Progress, Result> {
    public static final int FAIL_CANCEL = 1;
    public static final int FAIL_EXCEPTION = 4;
    public static final int FAIL_IS_RUNNING = 2;
    public static final int FAIL_REJECTED_EXECUTION = 3;
    public static final int FAIL_UNKNOWN = 0;
    /**
     * Shared by every instance for execute(); executeOnExecutor can be given another executor.
     */
    private static final ThreadPoolExecutor GLOBAL_THREAD_POOL_EXECUTOR = ProcessorExecutors.createExecutor();
    private FutureTask<Result> internalFutureTask;
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Set by cancelQuietly; once true, a FutureTask that has not started skips its work and done()
     * reports nothing.
     */
    private final AtomicBoolean isCancelledQuietly = new AtomicBoolean(false);
    private volatile Executor processorDefaultExecutor = GLOBAL_THREAD_POOL_EXECUTOR;
    private Listener<Progress, Result> processorListener;
    private Handler callBackHandler;

    public interface Listener<Progress, Result> {
        void onFailed(int i, Exception exception);

        void onProgressUpdated(Progress progress);

        void onStart();

        void onSucceeded(Result result);
    }

    protected abstract Result doInBackground(Params... paramsArr);

    private BackgroundTask() {
    }

    public BackgroundTask(Handler handler, Listener<Progress, Result> processorListener) {
        this.processorListener = processorListener;
        this.callBackHandler = DeviceUtils.orMainLooperHandler(handler);
    }

    public BackgroundTask(Listener<Progress, Result> processorListener) {
        this(null, processorListener);
    }

    public final boolean isRunning() {
        return this.isRunning.get();
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(Params... inputParams) {
        return executeOnExecutor(this.processorDefaultExecutor, inputParams);
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... inputParams) {
        // A second call while a run is in progress fails this compareAndSet and posts
        // FAIL_IS_RUNNING instead of starting again.
        if (this.isRunning.compareAndSet(false, true)) {
            postOnStarted();
            Worker<Params, Result> worker = new Worker<Params, Result>() {
                @Override
                public final Result call() {
                    // Priority 10 is Android's standard background thread priority.
                    android.os.Process.setThreadPriority(10);
                    Result result = BackgroundTask.this.doInBackground(this.params);
                    Binder.flushPendingCommands();
                    // Reports success from the worker thread; done() then calls postOnSucceeded
                    // again, but isRunning is already false, so only one onSucceeded is posted.
                    BackgroundTask.this.postOnSucceeded(result);
                    return result;
                }
            };
            worker.params = inputParams;
            this.internalFutureTask = new FutureTask<Result>(worker) {
                @Override
                public final void run() {
                    // A task cancelled quietly before it starts never runs doInBackground.
                    if (!BackgroundTask.this.isCancelledQuietly.get()) {
                        super.run();
                    }
                }

                @Override
                protected final void done() {
                    if (!BackgroundTask.this.isCancelledQuietly.get()) {
                        try {
                            // get() throws if the worker threw or the future was cancelled; that
                            // becomes FAIL_EXCEPTION only if no other report has cleared isRunning
                            // yet.
                            BackgroundTask.this.postOnSucceeded(get());
                        } catch (Exception ex) {
                            BackgroundTask.this.postOnFailed(FAIL_EXCEPTION, ex);
                        }
                    }
                }
            };
            try {
                // A rejecting executor leaves the task unstarted; postOnFailed clears isRunning,
                // so the task can be executed again.
                executor.execute(this.internalFutureTask);
            } catch (Exception ex2) {
                if (ex2 instanceof RejectedExecutionException) {
                    postOnFailed(FAIL_REJECTED_EXECUTION, ex2);
                } else {
                    postOnFailed(FAIL_EXCEPTION, ex2);
                }
            }
        } else {
            // Posted directly rather than through postOnFailed, which would clear the isRunning
            // flag that belongs to the run in progress.
            final Exception busy = new IllegalStateException("Cannot execute: the task is already running.");
            this.callBackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (BackgroundTask.this.processorListener != null) {
                        BackgroundTask.this.processorListener.onFailed(FAIL_IS_RUNNING, busy);
                    }
                }
            });
        }
        return this;
    }

    /**
     * Posts FAIL_CANCEL only if the run has not already reported, then cancels the future;
     * internalFutureTask is null until executeOnExecutor has run.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        postOnFailed(FAIL_CANCEL, new Exception("Cancelled"));
        return this.internalFutureTask.cancel(mayInterruptIfRunning);
    }

    /**
     * Only sets the flag: work already running continues, and the result is always true.
     */
    public boolean cancelQuietly() {
        this.isCancelledQuietly.set(true);
        return true;
    }

    @SafeVarargs
    protected final void postOnProgressUpdated(final Progress... values) {
        // Posts only during a run, and only the first of the given values reaches the listener; a
        // null or empty array posts nothing.
        if (this.isRunning.get()) {
            if (values != null && values.length != 0) {
                this.callBackHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (BackgroundTask.this.processorListener != null) {
                            BackgroundTask.this.processorListener.onProgressUpdated(values[0]);
                        }
                    }
                });
            }
        }
    }

    private void postOnStarted() {
        if (this.isRunning.get()) {
            this.callBackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (BackgroundTask.this.processorListener != null) {
                        BackgroundTask.this.processorListener.onStart();
                    }
                }
            });
        }
    }

    /**
     * The first of success or failure to clear isRunning posts; any later call is ignored.
     */
    private void postOnSucceeded(final Result result) {
        if (this.isRunning.compareAndSet(true, false)) {
            this.callBackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (BackgroundTask.this.processorListener != null) {
                        BackgroundTask.this.processorListener.onSucceeded(result);
                    }
                }
            });
        }
    }

    private void postOnFailed(final int errorCode, final Exception e) {
        if (this.isRunning.compareAndSet(true, false)) {
            this.callBackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (BackgroundTask.this.processorListener != null) {
                        BackgroundTask.this.processorListener.onFailed(errorCode, e);
                    }
                }
            });
        }
    }

    /**
     * Carries the params array from executeOnExecutor into call(); it is set after construction.
     */
    abstract static class Worker<Params, Result> implements Callable<Result> {
        Params[] params;

        private Worker() {
        }
    }
}
