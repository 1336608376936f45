/*
 * Runs one perceptual hash scan and groups similar images. It reads all images, keeps only runs of
 * consecutive ones taken close together in the same folder, and numbers them. For each kept image
 * it either reuses stored hashes or submits an ImagePHashTask to a thread pool. Finished images
 * are buffered and handled strictly in index order: each gets a group id, either from a similar
 * image in the preceding group or a new one, and is then reported. Only the path that flips the
 * shared running flag from true to false reports finish or error.
 */
package com.priledor.style.picscollage;

import android.os.RemoteException;
import android.util.SparseArray;

import com.tormerio.feature.photomanager.model.ImageInfo;
import com.tormerio.feature.photomanager.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public final class PHashScanRunnable implements Runnable {
    /**
     * Finished images keyed by index, holding those that complete before earlier ones.
     */
    private SparseArray<ImageInfo> results;
    /**
     * Next index to group and report; it advances only over a contiguous run of finished indices.
     */
    private int emitIndex;
    /**
     * Next fresh group id; ids start at 0 and rise by one for each image that matches nothing.
     */
    private int groupCounter;
    final ImagePHashCalcTask calcTask;

    public PHashScanRunnable(ImagePHashCalcTask calcTask) {
        this.calcTask = calcTask;
        this.results = new SparseArray();
    }

    public final void run() {
        // Counter used to number the kept images, so indices run from 0 to n-1 with no gaps.
        int i=0;
        try {
            List imageInfoList;
            // With no images at all, finish is reported at once, provided the flag was still true.
            if((imageInfoList = ImageUtils.queryAllImages()).isEmpty()) {
                if(this.calcTask.running.compareAndSet(true, false) && this.calcTask.callback != null) {
                    try {
                        this.calcTask.callback.onPHashFinish();
                        this.calcTask.callback = null;
                    } catch (RemoteException e) {
                        Logger.error("ImagePHashCalcTask", "exception:" + e.getMessage());
                    }
                }

            } else {
                final List newImageInfoList = new ArrayList();

                Iterator it = imageInfoList.iterator();
                ImageInfo curImageInfo;
                ImageInfo preImageInfo = null;
                // True while the previous image is not yet in the list, so the first image of a
                // run is added along with the current one.
                boolean isAddFirst = true;

                // keep only images modified within 30 of the previous one in the same folder
                while(it.hasNext()) {

                    curImageInfo = (ImageInfo) it.next();
                    boolean isNearPrevious = false;
                    long fileSize = curImageInfo.imageSize;
                    long dateModified = curImageInfo.dateModified;
                    String imageFilePath = curImageInfo.imagePath;
                    if(preImageInfo != null) {
                        // Only the image just before in query order is compared, so the list keeps
                        // runs rather than every close pair. Example: a at 100, b at 120 and c at
                        // 200, all in one folder: b is near a, so a and b are added; c differs
                        // from b by 80, so it is dropped and isAddFirst is reset.
                        if(Math.abs(dateModified - preImageInfo.dateModified) <= 30L) {
                            File curFile = new File(imageFilePath);
                            File preFile = new File(preImageInfo.imagePath);

                            // Folder names are compared ignoring case.
                            if(curFile.getParent().equalsIgnoreCase(preFile.getParent())) {
                                isNearPrevious = true;
                            }
                        }
                    }

                    if(isNearPrevious) {
                        if(isAddFirst) {
                            // The first member of a run is added as the copy built at the end of
                            // the previous step, not the object from the query.
                            newImageInfoList.add(preImageInfo);
                        }

                        newImageInfoList.add(curImageInfo);
                        isAddFirst = false;
                    } else {
                        isAddFirst = true;
                    }

                    // A fresh copy of size, date and path is kept for the next comparison.
                    preImageInfo = new ImageInfo(fileSize, dateModified, imageFilePath);

                }

                Iterator indexIterator = newImageInfoList.iterator();

                // Indices follow list order; the in-order reporting below needs them to have no
                // gaps, because emitIndex never passes a missing index.
                while(indexIterator.hasNext()) {
                    ((ImageInfo)indexIterator.next()).index = i++;
                }

                if(newImageInfoList.isEmpty()) {
                    // nothing left to process, so the scan is finished
                    if(this.calcTask.running.compareAndSet(true, false) && this.calcTask.callback != null) {
                        try {
                            this.calcTask.callback.onPHashFinish();
                            this.calcTask.callback = null;
                        } catch (RemoteException e) {
                            Logger.error("ImagePHashCalcTask", "exception:" + e.getMessage());
                        }
                    }
                    return;
                }

                // The full query result is not needed once the kept images are in their own list.
                imageInfoList.clear();
                // Loaded once per scan, mapping each path to its stored row.
                Map savedInfos = PHashDatabase.getInstance().loadPHashInfos();
                // Integer division: 8 processors give 8 / 2 + 1 = 5, and one processor gives 1.
                int processorCount = Runtime.getRuntime().availableProcessors() / 2 + 1;
                ThreadPoolExecutor executor = ProcessorExecutors.createExecutor(processorCount);
                Iterator newImageIterator = newImageInfoList.iterator();

                while(true) {

                    if(!newImageIterator.hasNext()) {
                        return;
                    }

                    final ImageInfo imageInfo = (ImageInfo)newImageIterator.next();

                    // Checked before each image, so a stop or failure halts further submissions.
                    if(!this.calcTask.running.get()) {
                        return;
                    }

                    // a stored hash for the same file and modification date is reused
                    if(savedInfos.containsKey(imageInfo.imagePath) && ((ImageInfo)savedInfos.get(imageInfo.imagePath)).dateModified == imageInfo.dateModified) {
                        // All three hash parts are copied from the stored row; the other fields
                        // stay as queried.
                        imageInfo.pHash1 = ((ImageInfo)savedInfos.get(imageInfo.imagePath)).pHash1;
                        imageInfo.pHash2 = ((ImageInfo)savedInfos.get(imageInfo.imagePath)).pHash2;
                        imageInfo.pHash3 = ((ImageInfo)savedInfos.get(imageInfo.imagePath)).pHash3;
                        // The grouping and reporting for a reused hash is posted to the scan's
                        // handler thread instead of being done on this thread.
                        this.calcTask.handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                if(!calcTask.running.get()) {
                                    return;
                                }

                                results.put(imageInfo.index, imageInfo);

                                // Drains finished indices in order: if index 2 arrives before 1,
                                // it waits here until 1 arrives, and then both are grouped and
                                // reported in turn.
                                while(calcTask.running.get() && results.get(emitIndex) != null) {
                                    boolean found = false;
                                    // Group of the image just before, or -1 for index 0; there the
                                    // backward walk does not run and a new group is always made.
                                    int group_id_param = emitIndex - 1 < 0 ? -1 : (results.get(emitIndex - 1)).groupId;

                                    ImageInfo curImageInfo;
                                    int pos = 1;
                                    int srcListIndex = 0;

                                    // join the group of a similar image in the preceding group
                                    while(emitIndex - pos >= 0) {
                                        // Example: with groups 0, 0, 1 at indices 0 to 2 and
                                        // emitIndex 3, index 2 is compared first; index 1 has
                                        // group 0, not 1, so the walk stops and only the last
                                        // group is searched.
                                        srcListIndex = emitIndex - pos;
                                        curImageInfo = results.get(srcListIndex);
                                        // Group ids form contiguous runs, so the first different
                                        // id marks where the preceding group begins.
                                        if (curImageInfo.groupId != group_id_param) {
                                            break;
                                        }

                                        // The nearest similar image found supplies the group id.
                                        if(PerceptualHash.isSimilar((ImageInfo) results.get(emitIndex), curImageInfo)) {
                                            (results.get(emitIndex)).groupId = curImageInfo.groupId;
                                            found = true;
                                            break;
                                        }
                                        pos++;
                                    }

                                    if(!found) {
                                        // No match in the preceding group starts a new group; the
                                        // first image therefore always gets group 0.
                                        results.get(emitIndex).groupId = groupCounter++;
                                    }

                                    if(calcTask.running.get() && calcTask.callback != null) {
                                        try {
                                            // The image is reported with its group id already set,
                                            // so listeners see final groups in index order.
                                            calcTask.callback.onPHashResult(emitIndex, newImageInfoList.size(), results.get(emitIndex));
                                        } catch (RemoteException e) {
                                            Logger.error("ImagePHashCalcTask", "exception:" + e.getMessage());
                                        }
                                    }
                                    ++emitIndex;
                                    // After the last index the scan finishes once, and returning
                                    // ends the drain.
                                    if(emitIndex == newImageInfoList.size()) {
                                        if(!calcTask.running.compareAndSet(true, false) || calcTask.callback == null) {
                                            break;
                                        }

                                        try {
                                            calcTask.callback.onPHashFinish();
                                            calcTask.callback = null;
                                        } catch (RemoteException e) {
                                            Logger.error("ImagePHashCalcTask", "exception:" + e.getMessage());
                                        }
                                        return;
                                    }
                                }
                            }
                        });
                        continue;
                    }

                    // Images without a stored hash are computed by a background task that is given
                    // the scan's handler and this listener.
                    ImagePHashTask task = new ImagePHashTask(this.calcTask.handler, new BackgroundTask.Listener() {

                        @Override
                        public void onStart() {}


                        @Override
                        public final void onSucceeded(Object result) {
                            ImageInfo imageInfo = (ImageInfo) result;

                            if(!calcTask.running.get()) {
                                return;
                            }

                            // Same buffering, grouping and ordered reporting as for stored hashes,
                            // so both kinds are handled together in index order.
                            results.put(imageInfo.index, imageInfo);

                            while(calcTask.running.get() && results.get(emitIndex) != null) {
                                boolean found = false;
                                int group_id_param = emitIndex - 1 < 0 ? -1 : (results.get(emitIndex - 1)).groupId;

                                ImageInfo curImageInfo;
                                int pos = 1;
                                int srcListIndex = 0;

                                // join the group of a similar image in the preceding group
                                while(emitIndex - pos >= 0) {
                                    srcListIndex = emitIndex - pos;
                                    curImageInfo = results.get(srcListIndex);
                                    if (curImageInfo.groupId != group_id_param) {
                                        break;
                                    }

                                    if(PerceptualHash.isSimilar((ImageInfo) results.get(emitIndex), curImageInfo)) {
                                        (results.get(emitIndex)).groupId = curImageInfo.groupId;
                                        found = true;
                                        break;
                                    }
                                    pos++;
                                }

                                if(!found) {
                                    results.get(emitIndex).groupId = groupCounter++;
                                }

                                if(calcTask.running.get() && calcTask.callback != null) {
                                    try {
                                        calcTask.callback.onPHashResult(emitIndex, newImageInfoList.size(), results.get(emitIndex));
                                    } catch (RemoteException e) {
                                        Logger.error("ImagePHashCalcTask", "exception:" + e.getMessage());
                                    }
                                }
                                ++emitIndex;
                                if(emitIndex == newImageInfoList.size()) {
                                    if(!calcTask.running.compareAndSet(true, false) || calcTask.callback == null) {
                                        break;
                                    }

                                    try {
                                        calcTask.callback.onPHashFinish();
                                        calcTask.callback = null;
                                    } catch (RemoteException e) {
                                        Logger.error("ImagePHashCalcTask", "exception:" + e.getMessage());
                                    }
                                    return;
                                }
                            }
                        }

                        @Override
                        public final void onFailed(int errCode, Exception e) {
                            // The first failure flips the flag, cancels every recorded task and
                            // reports its code and message once; later failures find the flag
                            // false and stop here.
                            if(calcTask.running.compareAndSet(true, false)) {
                                Iterator taskIterator = calcTask.tasks.iterator();

                                while(taskIterator.hasNext()) {
                                    BackgroundTask curTask;
                                    try {
                                        if((curTask = (BackgroundTask)taskIterator.next()) != null) {
                                            curTask.cancel(true);
                                        }
                                    } catch (Exception ex) {
                                        Logger.error("ImagePHashCalcTask", "callBackOnFailed:" + ex.getMessage());
                                    }
                                }

                                calcTask.tasks.clear();
                                if(calcTask.callback != null) {
                                    try {
                                        calcTask.callback.onPHashError(errCode, e.getMessage());
                                        calcTask.callback = null;
                                    } catch (RemoteException remoteException) {
                                        Logger.error("ImagePHashCalcTask", "exception:" + remoteException.getMessage());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onProgressUpdated(Object progress) {

                        }
                    });

                    task.executeOnExecutor(executor, new ImageInfo[]{imageInfo});
                    // Each submitted task is recorded so the cancel and failure paths can reach
                    // it.
                    calcTask.tasks.add(task);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while querying, filtering, loading or submitting ends the scan with
            // error code 4 and its message, unless the flag was already cleared.
            if(this.calcTask.running.compareAndSet(true, false)) {
                Iterator taskIterator = this.calcTask.tasks.iterator();

                while(taskIterator.hasNext()) {
                    BackgroundTask task;
                    try {
                        if((task = (BackgroundTask)taskIterator.next()) != null) {
                            task.cancel(true);
                        }
                    } catch (Exception ex) {
                        Logger.error("ImagePHashCalcTask", "callBackOnFailed:" + ex.getMessage());
                    }
                }

                this.calcTask.tasks.clear();
                if(this.calcTask.callback != null) {
                    try {
                        this.calcTask.callback.onPHashError(4, e.getMessage());
                        this.calcTask.callback = null;
                    } catch (RemoteException remoteException) {
                        Logger.error("ImagePHashCalcTask", "exception:" + remoteException.getMessage());
                    }
                }
            }

        }
    }
}
