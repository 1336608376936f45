/*
 * Runs one clarity scan: it reads all images, keeps those ImageUtils.isCameraImage accepts and
 * numbers them in order. For each kept image it either reuses a stored clarity or submits an
 * ImageClarityTask to a thread pool. Completions may arrive in any order; they are buffered by
 * index and passed to the callback strictly in index order, followed by one finish call. The
 * shared running flag gates every step. Only the path that flips it from true to false reports
 * finish or error: finish, a task failure, an exception, or a stop elsewhere.
 */
package com.priledor.style.picscollage;

import android.os.RemoteException;
import android.util.SparseArray;

import com.tormerio.feature.photomanager.model.ImageInfo;
import com.tormerio.feature.photomanager.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public final class ClarityScanRunnable implements Runnable {
    /**
     * Finished images keyed by their index, holding any that complete before earlier indices have
     * been reported.
     */
    private SparseArray<ImageInfo> results;
    /**
     * Next index to report; it only moves forward once the image at that index is present in
     * results.
     */
    private int emitIndex;
    final ImageClarityCalcTask calcTask;

    public ClarityScanRunnable(ImageClarityCalcTask calcTask) {
        this.calcTask = calcTask;
        this.results = new SparseArray<ImageInfo>();
    }

    public final void run() {


        try {
            List imageInfoList;
            // With no images at all the scan finishes at once; the compareAndSet sends the finish
            // only if the scan was still marked running.
            if((imageInfoList = ImageUtils.queryAllImages()).isEmpty()) {
                if(!this.calcTask.running.compareAndSet(true, false) || this.calcTask.callback == null) {
                    return;
                }

                try {
                    this.calcTask.callback.onClarityFinish();
                    this.calcTask.callback = null;
                    return;
                } catch (RemoteException e) {
                    Logger.error("ImageClarityCalcTask", "exception:" + e.getMessage());
                    return;
                }
            }

            Logger.info("XYZlog", "imageInfoList.size()" + imageInfoList.size());


            int index = 0;
            final List newImageInfoList = new ArrayList<>();
            Iterator imageIterator = imageInfoList.iterator();

            while(imageIterator.hasNext()) {
                ImageInfo candidate = (ImageInfo)imageIterator.next();
                if(ImageUtils.isCameraImage(candidate)) {
                    newImageInfoList.add(candidate);

                    // Indices count only kept images, so they run from 0 to n-1 with no gaps. The
                    // in-order reporting below depends on this, because emitIndex never passes an
                    // index that is missing from results.
                    candidate.index = (index++);
                }
            }

            Logger.info("XYZlog", "newImageInfoList.size()" + newImageInfoList.size());
            if(newImageInfoList.isEmpty()) {
                // nothing left to process, so the scan is finished
                if(this.calcTask.running.compareAndSet(true, false) && this.calcTask.callback != null) {
                    try {
                        this.calcTask.callback.onClarityFinish();
                        this.calcTask.callback = null;
                    } catch (RemoteException e) {
                        Logger.error("ImageClarityCalcTask", "exception:" + e.getMessage());
                    }
                }
                return;
            }
            // The full query result is not needed once the kept images are in their own list.
            imageInfoList.clear();
            // Loaded once for the whole scan, mapping each image path to its stored row.
            final Map savedInfos = ClarityDatabase.getInstance().loadClarityInfos();
            // Integer division: 8 processors give 8 / 2 + 1 = 5, and a single processor gives 0 +
            // 1 = 1.
            int processorCount = Runtime.getRuntime().availableProcessors() / 2 + 1;
            ThreadPoolExecutor executor = ProcessorExecutors.createExecutor(processorCount);
            Iterator newImageIterator = newImageInfoList.iterator();

            while(true) {
                if(!newImageIterator.hasNext()) {
                    return;
                }

                final ImageInfo imageInfo = (ImageInfo)newImageIterator.next();

                // Checked before each image, so a stop or failure halts further submissions;
                // images already submitted or posted are not recalled here.
                if(!this.calcTask.running.get()) {
                    return;
                }

                // a stored result for the same file and modification date is reused
                if(savedInfos.containsKey(imageInfo.imagePath) && ((ImageInfo)savedInfos.get(imageInfo.imagePath)).dateModified == imageInfo.dateModified) {
                    // Only the clarity is copied from the stored row; size, date and path stay as
                    // queried.
                    imageInfo.clarity = ((ImageInfo)savedInfos.get(imageInfo.imagePath)).clarity;
                    // The buffering and reporting for a reused value is posted to the scan's
                    // handler thread instead of being done on this thread.
                    this.calcTask.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // A scan stopped after this was posted reports nothing further.
                            if(!calcTask.running.get()) {
                                return;
                            }

                            if(PhotoFilter.isEligible(imageInfo)) {
                                Logger.info("XYZlog", "Clarity doProcessorOnSucceeded, result = " + imageInfo);
                            }
                            // results are reported in index order
                            results.put(imageInfo.index, imageInfo);

                            // Drains every contiguous finished index. Example: if index 1 finishes
                            // first, it waits in results; when index 0 arrives, this loop reports
                            // 0, then 1, and stops at the first index still missing.
                            while(calcTask.running.get() && results.get(ClarityScanRunnable.this.emitIndex) != null) {

                                if(calcTask.running.get() && calcTask.callback != null) {
                                    try {
                                        // Each report carries the position, the total number of
                                        // kept images and the finished ImageInfo.
                                        calcTask.callback.onClarityResult(ClarityScanRunnable.this.emitIndex, newImageInfoList.size(), results.get(ClarityScanRunnable.this.emitIndex));
                                    } catch (RemoteException e) {
                                        Logger.error("ImageClarityCalcTask", "exception:" + e.getMessage());
                                    }
                                }
                                ClarityScanRunnable.this.emitIndex += 1;
                                // After the last index is reported the scan finishes; the
                                // compareAndSet stops this from firing if a failure or stop has
                                // already cleared the flag.
                                if(ClarityScanRunnable.this.emitIndex == newImageInfoList.size()) {

                                    if(!calcTask.running.compareAndSet(true, false) || calcTask.callback == null) {
                                        break;
                                    }

                                    try {
                                        calcTask.callback.onClarityFinish();
                                        calcTask.callback = null;
                                        break;
                                    } catch (RemoteException e) {
                                        Logger.error("ImageClarityCalcTask", "exception:" + e.getMessage());
                                        break;
                                    }
                                }
                            }

                        }});
                    continue;
                }

                // Images without a usable stored value are computed by a background task that is
                // given the scan's handler and this listener.
                ImageClarityTask task = new ImageClarityTask(this.calcTask.handler, new BackgroundTask.Listener() {

                    @Override
                    public void onStart() {}

                    @Override
                    public final void onSucceeded(Object o) {
                        ImageInfo resultInfo = (ImageInfo) o;
                        if(!calcTask.running.get()) {
                            return;
                        }

                        if(PhotoFilter.isEligible(resultInfo)) {
                            Logger.info("XYZlog", "Clarity doProcessorOnSucceeded, result = " + resultInfo);
                        }
                        // Same ordered drain as for stored values, so cached and computed images
                        // are reported together in index order.
                        results.put(resultInfo.index, resultInfo);

                        while(calcTask.running.get() && results.get(ClarityScanRunnable.this.emitIndex) != null) {

                            if(calcTask.running.get() && calcTask.callback != null) {
                                try {
                                    calcTask.callback.onClarityResult(ClarityScanRunnable.this.emitIndex, newImageInfoList.size(), results.get(ClarityScanRunnable.this.emitIndex));
                                } catch (RemoteException e) {
                                    Logger.error("ImageClarityCalcTask", "exception:" + e.getMessage());
                                }
                            }
                            ++ClarityScanRunnable.this.emitIndex;
                            if(ClarityScanRunnable.this.emitIndex == newImageInfoList.size()) {

                                if(!calcTask.running.compareAndSet(true, false) || calcTask.callback == null) {
                                    break;
                                }

                                try {
                                    calcTask.callback.onClarityFinish();
                                    calcTask.callback = null;
                                    break;
                                } catch (RemoteException e) {
                                    Logger.error("ImageClarityCalcTask", "exception:" + e.getMessage());
                                    break;
                                }
                            }
                        }

                    }

                    @Override
                    public void onProgressUpdated(Object progress) {
                    }

                    @Override
                    public void onFailed(int errCode, Exception e) {

                        // The first failure flips the flag, cancels every task started so far and
                        // reports its error code and message once; later failures find the flag
                        // already false and do nothing.
                        if(calcTask.running.compareAndSet(true, false)) {
                            Iterator it = calcTask.tasks.iterator();

                            while(it.hasNext()) {
                                BackgroundTask curTask;
                                try {
                                    if((curTask = (BackgroundTask)it.next()) != null) {
                                        curTask.cancel(true);
                                    }
                                } catch (Exception ex) {
                                    Logger.error("ImageClarityCalcTask", "callBackOnFailed:" + ex.getMessage());
                                }
                            }


                            calcTask.tasks.clear();

                            if(calcTask.callback != null) {
                                try {
                                    calcTask.callback.onClarityError(errCode, e.getMessage());
                                    calcTask.callback = null;
                                } catch (RemoteException remoteException) {
                                    Logger.error("ImageClarityCalcTask", "exception:" + remoteException.getMessage());
                                }
                            }
                        }

                    }
                });
                task.executeOnExecutor(executor, new ImageInfo[]{imageInfo});
                // Every submitted task is recorded so the cancel and failure paths can reach it.
                calcTask.tasks.add(task);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown while querying, loading or submitting ends the scan with error
            // code 4 and the exception message, unless the flag was already cleared.
            if(this.calcTask.running.compareAndSet(true, false)) {
                Iterator it = this.calcTask.tasks.iterator();

                while(it.hasNext()) {
                    BackgroundTask task;
                    try {
                        if((task = (BackgroundTask)it.next()) != null) {
                            task.cancel(true);
                        }
                    } catch (Exception ex) {
                        Logger.error("ImageClarityCalcTask", "callBackOnFailed:" + ex.getMessage());
                    }
                }


                this.calcTask.tasks.clear();
                if(this.calcTask.callback != null) {
                    try {
                        this.calcTask.callback.onClarityError(4, e.getMessage());
                        this.calcTask.callback = null;
                    } catch (RemoteException remoteException) {
                        Logger.error("ImageClarityCalcTask", "exception:" + remoteException.getMessage());
                    }
                }
            }

        }
    }
}
