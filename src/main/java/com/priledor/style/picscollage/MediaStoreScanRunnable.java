/*
 * Reports every image from ImageUtils.queryAllImages to the scan listener one by one, with its
 * position and the total count, and then reports the end of the scan. Only mode 1 does anything;
 * any other mode returns without a callback. This runnable reads the running flag but never sets
 * it to true, so callbacks fire only if it was set beforehand.
 */
package com.priledor.style.picscollage;

import android.os.RemoteException;

import com.tormerio.feature.photomanager.model.ImageInfo;
import com.tormerio.feature.photomanager.utils.ImageUtils;

import java.util.Iterator;
import java.util.List;

public final class MediaStoreScanRunnable implements Runnable {

    final int mode;
    final ImageScanTask scanTask;

    public MediaStoreScanRunnable(ImageScanTask scanTask, int mode) {
        this.scanTask = scanTask;
        this.mode = mode;
    }

    public final void run() {

        if (this.mode == 1) {
            if (this.scanTask.running.get() && this.scanTask.callback != null) {
                try {
                    this.scanTask.callback.onScanStart();
                } catch (RemoteException e) {
                    Logger.error("ImageScanTask", "exception:" + e.getMessage());
                }
            }

            try {
                List imageInfoList;
                // Any exception from the query or the iteration is caught below and turned into
                // fail with code 4.
                Iterator iterator = (imageInfoList = ImageUtils.queryAllImages()).iterator();

                int index = 0;

                scanLoop:
                while(true) {
                    // The inner loop leaves only through the labeled break, when the iterator runs
                    // out.
                    while(true) {
                        if(!iterator.hasNext()) {
                            break scanLoop;
                        }

                        ImageInfo imageInfo = (ImageInfo)iterator.next();
                        if(this.scanTask.running.get() && this.scanTask.callback != null) {
                            try {
                                this.scanTask.callback.onScanResult(index, imageInfoList.size(), imageInfo);
                            } catch (RemoteException e) {
                                Logger.error("ImageScanTask", "exception:" + e.getMessage());
                            }
                        }

                        // The index advances even when no report is sent, so positions always
                        // match query order.
                        ++index;
                    }
                }

                // With an empty list no results are sent, but the finish is still reported.
                if (this.scanTask.running.compareAndSet(true, false) && this.scanTask.callback != null) {
                    try {
                        this.scanTask.callback.onScanFinish();
                        this.scanTask.callback = null;
                    } catch (RemoteException e) {
                        Logger.error("ImageScanTask", "exception:" + e.getMessage());
                    }
                }

                Logger.info("ImageScanTask", "SCAN_MODE_MEDIA_STORE succeeded");
            } catch (Exception e) {
                e.printStackTrace();
                this.scanTask.fail(4, e.getMessage());
            }

        }
    }
}
