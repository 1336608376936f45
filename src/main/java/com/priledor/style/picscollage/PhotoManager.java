/*
 * Process-wide store for photo-cleaner results. It holds the full image list, the screenshot and
 * blurry lists, the similar-photo groups keyed by id, the found system caches, a listener set per
 * category and three selection models. The image scan callbacks and DeleteTask change these
 * collections on the main thread via mainHandler, and screens read them through getters that build
 * new lists. Each selection model relays selection events to its own listener set and starts a
 * DeleteTask on a new thread when its selection is acted on.
 */
package com.priledor.style.picscollage;

import android.annotation.SuppressLint;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.feature.photomanager.model.ImageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 管理所有数据
 */
public class PhotoManager {
    /**
     * Volatile with double-checked locking in getInstance, so other threads see a fully
     * constructed instance.
     */
    private static volatile PhotoManager instance;

    private PhotoManager() {
    }

    public static PhotoManager getInstance() {
        if (instance == null) {
            synchronized (PhotoManager.class) {
                // The second check inside the lock stops two racing threads from each creating an
                // instance.
                if (instance == null) {
                    instance = new PhotoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only groups with at least two images count, sorted by ascending id. Groups 5 (3 images), 2
     * (2 images) and 9 (1 image) give [2, 5].
     */
    public final List<PhotoGroup> getGroups() {
        List<PhotoGroup> list = new ArrayList<>();
        for (PhotoGroup duplicateInfo : groups.values()) {
            if (duplicateInfo.size() > 1) {
                list.add(duplicateInfo);
            }
        }
        Collections.sort(list, new Comparator<PhotoGroup>() {
            @Override
            public int compare(PhotoGroup lhs, PhotoGroup rhs) {
                // Boxed compareTo orders ids without the overflow risk of subtracting them.
                return Integer.valueOf(lhs.id).compareTo(rhs.id);
            }
        });
        return list;
    }

    public final List<ImageInfo> getGroupImages(int groupId) {
        List<ImageInfo> images = new ArrayList<>();
        // An unknown id gives an empty list rather than null.
        if (groups.containsKey(groupId)) {
            images.addAll(groups.get(groupId).getImages());
        }
        return images;
    }

    public final List<ImageInfo> getDuplicateImages() {
        List<ImageInfo> images = new ArrayList<>();
        int max = Integer.MAX_VALUE;
        // Images of the duplicate groups are concatenated in group-id order.
        for (PhotoGroup groupInfo : getGroups()) {
            if (groupInfo.size() > 1) {
                images.addAll(groupInfo.getImages());
                if (images.size() > max) {
                    break;
                }
            }
        }
        return images;
    }

    /**
     * Returns a new list each call, so callers can't change the stored one.
     */
    public final List<ImageInfo> getScreenshots() {
        return new ArrayList<>(screenshotImages);
    }

    public final List<ImageInfo> getBlurryImages() {
        return new ArrayList<>(blurryImages);
    }

    public final long getScreenshotsTotalSize() {
        // Sizes are summed as long; an empty list gives 0.
        long total = 0;
        for (ImageInfo image : screenshotImages) {
            total += image.imageSize;
        }
        return total;
    }

    public final long getBlurryTotalSize() {
        long total = 0;
        for (ImageInfo image : blurryImages) {
            total += image.imageSize;
        }
        return total;
    }

    public final long getDuplicateTotalSize() {
        long totalSize = 0;
        for (PhotoGroup groupInfo : groups.values()) {
            // Counts only groups of two or more images, matching getGroups, and includes every
            // image in each such group.
            if (groupInfo.size() > 1) {
                totalSize += groupInfo.getTotalSize();
            }
        }
        return totalSize;
    }

    public final void addChangeListener(PhotoChangeListener listener) {
        changeListeners.add(listener);
    }

    public final void addBlurryCallback(PhotoActionListener processCallback) {
        blurryCallbacks.add(processCallback);
    }

    public final void addScreenshotCallback(PhotoActionListener processCallback) {
        screenshotCallbacks.add(processCallback);
    }

    /**
     * DeleteTask calls onComplete on the main thread after listeners are updated.
     */
    public interface DeleteCallback {
        void onComplete();
    }

    public interface PhotoChangeListener extends PhotoActionListener {
        void onImageAdded(ImageInfo image, PhotoGroup group);

        void onGroupAdded(PhotoGroup group);
    }

    public abstract class SelectionRelay extends ImageSelectionModel {
        @Override
        public final void onSelectionAction(final DeleteCallback callback, String feature) {
            // The selection is copied before the background delete, so that delete works on a
            // fixed set while the selection can keep changing. The live selection entries are
            // removed later on the main thread. Each call starts its own thread.
            Thread thread = new Thread(new DeleteTask(PhotoManager.this, new HashSet<>(selectedImages),
                    feature, callback));
            thread.start();
        }
    }

    /**
     * Keeps only caches with a size above zero and marks the junk scan done on finish or error. It
     * runs on whichever thread calls it, without mainHandler.
     */
    final MediaMonitorManager.AppSysCacheCleanListener scanListener = new MediaMonitorManager.AppSysCacheCleanListener() {
        @Override
        public void onCacheItemScanned(final int progress, final int max, final HSAppSysCache hsJunkCache) {
        }

        @Override
        public void onCacheScanFinished(final List<HSAppSysCache> junkList, final long l) {
            for (HSAppSysCache appSysCache : junkList) {
                if (appSysCache.getSize() > 0) {
                    junkCaches.add(appSysCache);
                }
            }
            junkScanDone = true;
            for (Object observer : observers) {
            }
        }

        @Override
        public void onCacheScanStart() {
        }

        @Override
        public void onCacheScanError(final int i, final String s) {
            junkScanDone = true;
            for (Object observer : observers) {
            }
        }
    };
    /**
     * Log tag used by the scan callbacks.
     */
    static final String TAG = "cta";
    final List<ImageInfo> allImages = new ArrayList<>();
    final List<ImageInfo> blurryImages = new ArrayList<>();
    final List<ImageInfo> screenshotImages = new ArrayList<>();
    public final List<HSAppSysCache> junkCaches = new ArrayList<>();
    @SuppressLint("UseSparseArrays")
    final Map<Integer, PhotoGroup> groups = new HashMap<>();
    /**
     * The listener sets are HashSets: adding the same listener twice registers it once, and
     * notification order is unspecified.
     */
    final Set<PhotoActionListener> allPhotoCallbacks = new HashSet<>();
    final Set<Object> observers = new HashSet<>();

    public final Set<PhotoChangeListener> changeListeners = new HashSet<>();
    public final Set<SelectionListener> duplicateSelectionListeners = new HashSet<>();

    public final Set<PhotoActionListener> blurryCallbacks = new HashSet<>();
    public final Set<SelectionListener> blurrySelectionListeners = new HashSet<>();

    public final Set<PhotoActionListener> screenshotCallbacks = new HashSet<>();
    public final Set<SelectionListener> screenshotSelectionListeners = new HashSet<>();

    public final SelectionRelay screenshotSelection = new ScreenshotSelectionRelay(this);

    public final SelectionRelay duplicateSelection = new DuplicateSelectionRelay(this);

    public final SelectionRelay blurrySelection = new BlurrySelectionRelay(this);

    /**
     * When true, DeleteTask only simulates deletion.
     */
    boolean testMode = false;

    /**
     * Set to true on the main thread when the matching scan finishes or fails; junkScanDone is set
     * by scanListener instead. None of these is reset here.
     */
    boolean allScanDone;
    boolean similarScanDone;
    boolean blurryScanDone;
    boolean junkScanDone;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by MediaServiceConnection when the service connects.
     */
    PhotoManagerService scanService;
    ServiceConnection serviceConnection;
    boolean cancelled;
}
