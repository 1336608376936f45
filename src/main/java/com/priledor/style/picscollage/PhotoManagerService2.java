/*
 * Bound service whose binder starts and cancels three jobs: a media scan run on a new thread, and
 * perceptual hash and clarity computations posted to each task's Handler. Each job object is
 * created lazily under a lock on the service and kept in a field shared by every binder that
 * onBind returns. Its AtomicBoolean running flag lets only one run at a time. Starting a job sets
 * the client's callback; cancelling flips the flag off, reports error 1 "Cancelled" to that
 * callback, and clears the field so the next start builds a new task. pause cancels the hash job,
 * and resume cancels the clarity job.
 */
package com.priledor.style.picscollage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class PhotoManagerService2 extends Service {

    /**
     * Each task field is null until its first start, and the matching cancel call sets it back to
     * null.
     */
    private ImageScanTask scanTask;
    private ImagePHashCalcTask pHashTask;
    private ImageClarityCalcTask clarityTask;

    @Override
    public void onCreate() {
        Logger.info("PhotoManagerService", "onCreate()" + this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.info("PhotoManagerService", "onDestroy()" + this);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info("PhotoManagerService", "onUnbind()" + this);
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("PhotoManagerService", "onBind()" + this);
        // Each bind gets a new Stub, but all of them share the three task fields of this service.
        return new PhotoManagerService.Stub() {

            @Override
            public final void scanImages(int limitCount, ImageScanListener callback) {
                ImageScanTask task;
                // The lock makes concurrent first calls share one task instead of creating two.
                synchronized (PhotoManagerService2.this) {
                    task = scanTask;
                    if (task == null) {
                        task = new ImageScanTask();
                        scanTask = task;
                    }
                }
                // Only one scan may run at a time
                if (!task.running.compareAndSet(false, true)) {
                    // A second caller while the task is busy gets code 2 through the task, and the
                    // running job keeps its callback.
                    task.fail(2, "Scan is Running");
                    return;
                }
                task.callback = callback;
                // The callback is set before the thread starts, so the scan can report to it from
                // its first step.
                new Thread(new MediaStoreScanRunnable(task, limitCount)).start();
            }

            @Override
            public final void cancel() {
                if (scanTask != null) {
                    ImageScanTask task = scanTask;
                    // Only the call that switches running from true to false reports the cancel,
                    // so repeated cancels send at most one error. The callback is cleared only if
                    // that remote call succeeded.
                    if (task.running.compareAndSet(true, false) && task.callback != null) {
                        try {
                            task.callback.onScanError(1, "Cancelled");
                            task.callback = null;
                        } catch (RemoteException e) {
                            Logger.error("ImageScanTask", "exception:" + e.getMessage());
                        }
                    }
                    Logger.debug("ImageScanTask", "cancel scan");
                    // Dropping the task makes a later scanImages build a fresh task instead of
                    // reusing this one.
                    scanTask = null;
                }
            }

            @Override
            public final void calcPHash(ImagePHashListener callback) {
                ImagePHashCalcTask task;
                synchronized (PhotoManagerService2.this) {
                    task = pHashTask;
                    if (task == null) {
                        task = new ImagePHashCalcTask();
                        pHashTask = task;
                    }
                }
                if (!task.running.compareAndSet(false, true)) {
                    // When the task is busy, the refusal is posted to the task's handler instead
                    // of being sent from the calling thread.
                    task.handler.post(new PHashScanRunningRunnable(task));
                    return;
                }
                task.callback = callback;
                // Rechecks running, which a concurrent pause may have cleared after the
                // compareAndSet, before sending onPHashStart synchronously.
                if (task.running.get() && task.callback != null) {
                    try {
                        task.callback.onPHashStart();
                    } catch (RemoteException e) {
                        Logger.error("ImagePHashCalcTask", "exception:" + e.getMessage());
                    }
                }
                // The computation itself runs as a posted runnable on the task's handler, after
                // the start callback has returned.
                task.handler.post(new PHashScanRunnable(task));
            }

            @Override
            public final void pause() {
                if (pHashTask != null) {
                    ImagePHashCalcTask task = pHashTask;
                    if (task.running.compareAndSet(true, false)) {
                        if (task.callback != null) {
                            try {
                                task.callback.onPHashError(1, "Cancelled");
                                task.callback = null;
                            } catch (RemoteException e) {
                                Logger.error("ImagePHashCalcTask", "exception:" + e.getMessage());
                            }
                        }
                        // Drops every pending post on this handler, including queued work
                        // runnables, so the cancel runnable posted next runs without earlier work
                        // ahead of it.
                        task.handler.removeCallbacksAndMessages(null);
                        task.handler.post(new PHashCancelRunnable(task));
                    }
                    pHashTask = null;
                }
            }

            @Override
            public final void calcClarity(BlurryScanCallback callback) {
                ImageClarityCalcTask task;
                synchronized (PhotoManagerService2.this) {
                    task = clarityTask;
                    if (task == null) {
                        task = new ImageClarityCalcTask();
                        clarityTask = task;
                    }
                }
                if (!task.running.compareAndSet(false, true)) {
                    // Follows the same flow as calcPHash: a busy task posts its refusal; otherwise
                    // start is reported before the work is posted.
                    task.handler.post(new ClarityScanRunningRunnable(task));
                    return;
                }
                task.callback = callback;
                if (task.running.get() && task.callback != null) {
                    try {
                        task.callback.onClarityStart();
                    } catch (RemoteException e) {
                        Logger.error("ImageClarityCalcTask", "exception:" + e.getMessage());
                    }
                }
                task.handler.post(new ClarityScanRunnable(task));
            }

            @Override
            public final void resume() {
                if (clarityTask != null) {
                    ImageClarityCalcTask task = clarityTask;
                    // Mirrors pause but for the clarity task: one error report, then the handler
                    // queue is cleared and the cancel runnable is posted.
                    if (task.running.compareAndSet(true, false)) {
                        if (task.callback != null) {
                            try {
                                task.callback.onClarityError(1, "Cancelled");
                                task.callback = null;
                            } catch (RemoteException e) {
                                Logger.error("ImageClarityCalcTask", "exception:" + e.getMessage());
                            }
                        }
                        task.handler.removeCallbacksAndMessages(null);
                        task.handler.post(new ClarityCancelRunnable(task));
                    }
                    clarityTask = null;
                }
            }
        };
    }
}
