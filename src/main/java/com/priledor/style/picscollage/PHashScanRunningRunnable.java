/*
 * Acts only while a pHash scan is marked running: it flips the flag, cancels each recorded task,
 * empties the list and sends error code 2 to the listener.
 */
package com.priledor.style.picscollage;

import android.os.RemoteException;

import java.util.Iterator;

/**
 * Stops the current pHash scan and reports that a scan is already running.
 */
public final class PHashScanRunningRunnable implements Runnable {
    final ImagePHashCalcTask calcTask;

    public PHashScanRunningRunnable(ImagePHashCalcTask calcTask) {
        this.calcTask = calcTask;
    }

    public final void run() {
        // If the flag is already false, nothing happens and no error is sent.
        if(this.calcTask.running.compareAndSet(true, false)) {
            Iterator iterator = this.calcTask.tasks.iterator();

            while(iterator.hasNext()) {
                BackgroundTask task;
                try {
                    if((task = (BackgroundTask)iterator.next()) != null) {
                        task.cancel(true);
                    }
                } catch (Exception e) {
                    Logger.error("ImagePHashCalcTask", "callBackOnFailed:" + e.getMessage());
                }
            }

            this.calcTask.tasks.clear();
            if(this.calcTask.callback != null) {
                try {
                    this.calcTask.callback.onPHashError(2, "Scan is Running");
                    // The listener is cleared only after the call succeeds; if the call throws,
                    // the listener stays set and the failure is only logged.
                    this.calcTask.callback = null;
                } catch (RemoteException e) {
                    Logger.error("ImagePHashCalcTask", "exception:" + e.getMessage());
                }
            }

        }
    }
}
