/*
 * Holds the running flag and listener of a media store scan, and reports a failure at most once.
 */
package com.priledor.style.picscollage;

import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageScanTask {
    public final AtomicBoolean running = new AtomicBoolean(false);
    public ImageScanListener callback;

    public ImageScanTask() {
    }

    public final void fail(int errorCode, String errorMessage) {
        // Only the call that flips the flag from true to false reports; the listener is cleared
        // after the report succeeds.
        if(this.running.compareAndSet(true, false) && this.callback != null) {
            try {
                this.callback.onScanError(errorCode, errorMessage);
                this.callback = null;
            } catch (RemoteException e) {
                Logger.error("ImageScanTask", "exception:" + e.getMessage());
            }
        }
    }
}
