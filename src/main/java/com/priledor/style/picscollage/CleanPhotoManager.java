/*
 * Scans the device media store for photo and video totals and decides whether to suggest a
 * cleanup. scanMedia runs queryMediaStats on the thread pool. On the main thread it then caches
 * the total megabytes and the recent-item count, and passes the six-value array to the per-call
 * listener and to every registered listener. shouldClean and getSizeDescription read only those
 * cached values, so they see zeros until a scan has finished. Feature switches and thresholds come
 * from ConfigManager, and the guide and badge flags are kept in a named SettingsStore.
 */
package com.priledor.style.picscollage;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class CleanPhotoManager {

    private static final String TAG = CleanPhotoManager.class.getSimpleName();
    /**
     * Notified after every scan, in addition to the per-call listener; callers add entries to this
     * public list directly.
     */
    public List<ScanListener> listeners = new ArrayList<>();
    private static final CleanPhotoManager instance = new CleanPhotoManager();
    /**
     * Photo plus video size in whole megabytes, written only in onPostExecute.
     */
    private long totalSize = 0;
    /**
     * Photos plus videos taken within the last 48 hours, as of the latest finished scan.
     */
    private long recentCount = 0;
    /**
     * Public so other classes can read and write clean-photo flags, such as the notification
     * timestamp used by MediaStatsReceiver.
     */
    public final SettingsStore prefs = SettingsStore.createWithName(AppContext.getContext(), "PREF_FILE_NAME_CLEAN_PHOTO");

    private CleanPhotoManager() {

    }

    public static CleanPhotoManager getInstance() {
        return instance;
    }

    /**
     * True only when the feature is enabled and the first-entry guide flag has not been stored as
     * true.
     */
    public final boolean shouldShowGuide() {
        return isEnabled() && !prefs.getBoolean("SHOW_CLEAN_PHOTO_AUTO_FIRST_ENTRY_GUIDE_BOOLEAN", false);
    }

    public static boolean isEnabled() {
        return ConfigManager.getBoolean(false, "Application", "FeatureRestriction", "CleanPhoto", "enable");
    }

    public final void scanMedia(final ScanListener scanListener) {
        AsyncTask<Void, Void, Long[]> task = new AsyncTask<Void, Void, Long[]>() {
            @Override
            protected Long[] doInBackground(Void... params) {
                // Runs off the main thread; the layout of the returned array is fixed by
                // queryMediaStats.
                return queryMediaStats(AppContext.getContext().getContentResolver());
            }

            @Override
            protected final void onPostExecute(Long[] result) {
                super.onPostExecute(result);

                // Indexes 0 and 1 hold the photo and video megabytes, and indexes 4 and 5 the
                // recent photo and video counts.
                CleanPhotoManager.this.totalSize = result[0] + result[1];
                CleanPhotoManager.this.recentCount = result[4] + result[5];

                // The per-call listener may be null and is told before the shared listeners.
                if (scanListener != null) {
                    scanListener.onScanned(result);
                }

                for (ScanListener listener : listeners) {
                    listener.onScanned(result);
                }
            }
        };
        // The thread-pool executor lets this scan run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns photo MB, video MB, photo count, video count, recent photos and recent videos, in
     * that order. A query that throws or yields a null cursor leaves its values at zero. A failure
     * during iteration keeps the partial sums gathered up to that point.
     */
    private static Long[] queryMediaStats(ContentResolver contentResolver) {
        long photoTotalSize = 0L;
        long videoTotalSize = 0L;
        long photoTotalCount = 0L;
        long videoTotalCount = 0L;
        long recentAddedPhotoCount = 0L;
        long recentAddedVideoCount = 0L;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN}, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            // The count comes from the cursor before iteration, so it holds even if reading the
            // rows later throws.
            photoTotalCount = cursor.getCount();

            try {
                while (cursor.moveToNext()) {
                    int size = cursor.getInt(0);
                    long dataTaken = cursor.getLong(1);
                    photoTotalSize += size;
                    // For example, a photo taken 47 hours ago counts as recent, and one taken 49
                    // hours ago does not.
                    if (isRecent(dataTaken)) {
                        recentAddedPhotoCount++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed in finally so it is released even when reading a row
                // throws.
                cursor.close();
            }
        }

        // Reset so that a failed video query is not mistaken for the photo cursor, which is
        // already closed.
        cursor = null;
        try {
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_TAKEN}, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            videoTotalCount = cursor.getCount();
            try {
                while (cursor.moveToNext()) {
                    long size = cursor.getLong(0);
                    long dataTaken = cursor.getLong(1);
                    if (isRecent(dataTaken)) {
                        recentAddedVideoCount++;
                    }
                    videoTotalSize += size;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        Logger.debug(TAG, "photoTotalSize: " + (photoTotalSize / (1024 * 1024)) + " videoTotalSize: " + (videoTotalSize / (1024 * 1024)) + " photoTotalCount: " + photoTotalCount +
                " videoTotalCount: " + videoTotalCount + " recentAddedPhotoCount: " + recentAddedPhotoCount +
                " recentAddedVideoCount: " + recentAddedVideoCount);

        // Byte totals become whole megabytes by integer division, so 3,500,000 bytes becomes 3.
        return new Long[]{photoTotalSize / (1024 * 1024), videoTotalSize / (1024 * 1024), photoTotalCount, videoTotalCount, recentAddedPhotoCount, recentAddedVideoCount};
    }

    /**
     * Both comparisons are strict against the configured thresholds: with 2048 and 20, a total of
     * 2049 MB or 21 recent items triggers a cleanup, while exactly 2048 MB or 20 items does not.
     */
    public final boolean shouldClean() {
        return totalSize > getSizeThreshold() || recentCount > ConfigManager.getInt(20, "Application", "FeatureRestriction", "CleanPhoto", "condition", "count");
    }

    public final void setAlbumIconNewMark(boolean isShowRedNew) {
        prefs.putBoolean("pref_key_show_clean_photo_album_icon_new_mark_boolean", isShowRedNew);
    }

    private static int getSizeThreshold() {
        return ConfigManager.getInt(2048, "Application", "FeatureRestriction", "CleanPhoto", "condition", "size");
    }

    public interface ScanListener {
        void onScanned(Long[] status);
    }

    public final String getSizeDescription() {
        // Integer division gives whole gigabytes, so 2560 MB shows as 2GB. Because the test is
        // strictly greater, 1024 MB stays 1024MB.
        String sizeString = totalSize > 1024 ? String.valueOf(totalSize / 1024) + "GB" : String.valueOf(totalSize) + "MB";
        return AppContext.getContext().getString(R.string.b_, sizeString);
    }

    private static boolean isRecent(long dateTaken) {
        // Recent means taken less than 172,800,000 ms (48 hours) before now; DATE_TAKEN is in
        // epoch milliseconds.
        return (System.currentTimeMillis() - dateTaken < 48L * 3600 * 1000);
    }

    public static boolean isNotificationEnabled() {
        return ConfigManager.getBoolean(false, "Application", "FeatureRestriction", "CleanPhoto", "notification", "enable");
    }
}
