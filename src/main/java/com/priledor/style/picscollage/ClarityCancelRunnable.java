/*
 * Cancels an in-progress clarity scan: it drops every message and callback queued on the shared
 * handler, cancels each recorded background task, then empties the list. The running flag and
 * callback are left untouched, so this runnable reports no finish or error.
 */
package com.priledor.style.picscollage;

import java.util.Iterator;

public final class ClarityCancelRunnable implements Runnable {
    final ImageClarityCalcTask calcTask;

    public ClarityCancelRunnable(ImageClarityCalcTask calcTask) {
        this.calcTask = calcTask;
    }

    public final void run() {
        this.calcTask.handler.removeCallbacksAndMessages((Object)null);
        Iterator iterator = this.calcTask.tasks.iterator();

        while(iterator.hasNext()) {
            BackgroundTask task;
            try {
                if((task = (BackgroundTask)iterator.next()) != null) {
                    task.cancel(true);
                }
            } catch (Exception e) {
                Logger.error("ImageClarityCalcTask", "callBackOnFailed:" + e.getMessage());
            }
        }

        this.calcTask.tasks.clear();
        Logger.debug("ImageClarityCalcTask", "cancel scan");
    }
}
