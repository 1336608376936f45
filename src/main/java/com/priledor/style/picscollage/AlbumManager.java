/*
 * Builds and caches the device's image and video albums from the MediaStore, then tells registered
 * listeners which album ids changed. MediaStore queries, inserts and file deletions run on one
 * background HandlerThread; the results are posted to the main thread, which swaps them into
 * AlbumCache under its lock and then notifies listeners. A content observer waits until changes
 * have been quiet for five seconds, then re-queries every album and diffs the result against the
 * cache. Photos inside an album are paged in blocks of 64, merging images and videos newest first.
 * Most public mutators post work to the background thread and block on a Semaphore until it
 * finishes. startLoading publishes the first album list; until then the cache getters return 0 or
 * null.
 */
package com.priledor.style.picscollage;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Process-wide singleton; the constructor registers MediaStore observers, so one instance per
 * process keeps a single set of observers.
 */
public class AlbumManager {

    public static final String DEFAULT_ALBUM_ID = BeautyAlbumDbHelper.dataDir;
    /**
     * Same DCIM/Camera prefix, with a trailing slash, that isInCameraDir builds for its test.
     */
    public static final String CAMERA_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
    /**
     * volatile so the double-checked read in getInstance sees a fully constructed instance.
     */
    private static volatile AlbumManager sInstance = null;
    /**
     * Holds all album state; its readers are synchronized, so they may be called from any thread.
     */
    public final AlbumCache mCache = new AlbumCache();
    /**
     * A set, so adding the same listener twice registers it once; the order in which listeners are
     * called is unspecified.
     */
    private final Set<AlbumsChangedListener> mListeners = new HashSet<>();
    /**
     * Runs every MediaStore query and cache load in order on one thread. Message 1 requests a full
     * rescan and diff.
     */
    private final Handler mWorkHandler;
    /**
     * Bound to the main looper. Cache updates are applied through it, so listeners always hear of
     * changes on the main thread.
     */
    private final Handler mMainHandler;
    /**
     * Becomes true once findLatestPhoto has found a newest photo, after which startLoading does
     * nothing.
     */
    private boolean mScanned;
    /**
     * Newest cover seen so far. Each rescan uses its dateTaken as the lower bound for
     * queryNewerPhotos; while it is null, rescans skip new-photo detection.
     */
    private MediaItem mLatestPhoto;

    private AlbumManager() {
        HandlerThread workThread = new HandlerThread("media-load-action");
        workThread.start();
        // Only message 1 (rescan) is handled; any other what value is ignored.
        mWorkHandler = new Handler(workThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Clears rescans queued while this one was waiting, so a burst of requests
                        // yields one query pass.
                        removeMessages(1);
                        List<Album> albums = queryAllAlbums();
                        // Compares the fresh list against the cache; the resulting changes are
                        // posted to the main thread.
                        mCache.diffAlbums(albums);
                        if (mLatestPhoto != null) {
                            List<MediaItem> newPhotos = queryNewerPhotos(mLatestPhoto.dateTaken);
                            if (!newPhotos.isEmpty()) {
                                // Results are sorted datetaken DESC, so index 0 is the newest.
                                // Advancing the marker means the next rescan reports only photos
                                // taken after it.
                                mLatestPhoto = newPhotos.get(0);
                                for (MediaItem photo : newPhotos) {
                                    // The label is used only for the log line: items directly in
                                    // DCIM/Camera are split by the isColorCam flag, and the rest
                                    // use their bucket name.
                                    String albumName = isInCameraDir(photo.path) ? (photo.isColorCam ? "camera_myself" : "camera_others") : photo.albumName;
                                    Logger.debug("MediaController", "Detect new photo " + photo.displayName + " in " + albumName);
                                }
                            }
                        }
                        break;
                }
            }
        };

        mMainHandler = new Handler(Looper.getMainLooper());
        // Callbacks arrive on the main thread because the observer is built with mMainHandler.
        ContentObserver contentObserver = new ContentObserver(mMainHandler) {
            @Override
            public void onChange(final boolean selfChange, final Uri uri) {
                Logger.debug("MediaController","Content changed at " + uri.toString() + ":" + selfChange);
                // Debounce: every change restarts a 5000 ms timer. Changes at 0 s, 1 s and 2 s
                // give a single rescan at about 7 s.
                mWorkHandler.removeMessages(1);
                mWorkHandler.sendEmptyMessageDelayed(1, 5000);
            }
        };
        // notifyForDescendants is true, so changes to single item URIs under the images and video
        // tables also trigger the observer.
        AppContext.getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
        AppContext.getContext().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    public static AlbumManager getInstance() {
        // Reads the volatile field once into a local, so the common path costs one volatile read
        // and takes no lock.
        AlbumManager instance = sInstance;
        if (instance == null) {
            synchronized (AlbumManager.class) {
                instance = sInstance;
                if (instance == null) {
                    sInstance = instance = new AlbumManager();
                }
            }
        }
        return instance;
    }

    /**
     * True only for files directly inside DCIM/Camera. With prefix P, "P/a.jpg" passes, while
     * "P/sub/a.jpg" fails because another '/' follows the prefix.
     */
    private static boolean isInCameraDir(String path) {
        String prefix = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
        return path.startsWith(prefix) && path.indexOf('/', prefix.length()) == -1;
    }

    public final void addListener(AlbumsChangedListener mAlbumsChangedListener) {
        this.mListeners.add(mAlbumsChangedListener);
    }

    public final void removeListener(AlbumsChangedListener mAlbumsChangedListener) {
        this.mListeners.remove(mAlbumsChangedListener);
    }

    /**
     * Every caller runs on the main thread through mMainHandler, so listeners are called there.
     */
    private void notifyAlbumsChanged(List<String> changedAlbums) {
        Logger.debug("MediaController", "mediaChanged in albums:" + changedAlbums);
        for (AlbumsChangedListener listener : this.mListeners) {
            listener.onAlbumsChanged(changedAlbums);
        }
    }

    public final String getAlbumIdAt(int position) {
        return this.mCache.getAlbumIdAt(position);
    }

    public final int getAlbumTotalCount(String albumId) {
        return this.mCache.getAlbumTotalCount(albumId);
    }

    /**
     * On a miss, blocks the caller until the work thread has loaded up to the 64-item block that
     * holds position: position 100 loads until (100/64+1)*64 = 128 items. It must not be called on
     * the work thread, which would then wait on a task queued behind itself.
     */
    public final MediaItem getPhotoAt(String albumId, int position) {
        MediaItem photo = mCache.getPhotoAt(albumId, position);
        // Read before the miss check, so on a hit it gives the prefetch test the loaded size seen
        // at this moment.
        int loadedCount = mCache.getLoadedPhotoCount(albumId);
        if (photo == null) {
            loadPhotosAndWait(albumId, (position / 64 + 1) * 64);
            return mCache.getPhotoAt(albumId, position);
        }
        // Queues a non-blocking load of the page after the loaded items once position comes
        // within 32 items of their end.
        if (loadedCount - position < 32) {
            // Prefetch example: 64 loaded, position 40 → 64-40 = 24 < 32, so it asks for
            // (64/64+1)*64 = 128 items. Requests already met are dropped in loadPhotosInto.
            loadPhotosAsync(albumId, (loadedCount / 64 + 1) * 64);
        }
        return photo;
    }

    public final MediaItem getFirstPhoto(String albumId) {
        return this.mCache.getAlbumCover(albumId);
    }

    public final String getAlbumName(String albumId) {
        return this.mCache.getAlbumName(albumId);
    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE; without it no albums are ever published.
     */
    public final void startLoading() {
        if (!PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        if (this.mScanned) {
            return;
        }
        if (!this.mCache.hasSelfieAlbum()) {
            AlbumSettings.isAlbumPinningDisabled();
        }
        // The scan runs on the work thread, so it stays in order with later loads and rescans.
        mWorkHandler.post(() -> findLatestPhoto());
    }

    /**
     * Publishes the full album list and takes as mLatestPhoto the cover with the greatest
     * dateTaken. If no cover has a dateTaken above 0, mLatestPhoto stays null and mScanned stays
     * false, so a later startLoading scans again.
     */
    private void findLatestPhoto() {
        List<Album> bucketList = queryAllAlbums();
        mCache.publishAlbums(bucketList);
        if (mLatestPhoto == null) {
            long latest = 0;
            for (Album bucketInfo : bucketList) {
                if (!bucketInfo.photos.isEmpty() && latest < bucketInfo.photos.get(0).dateTaken) {
                    latest = bucketInfo.photos.get(0).dateTaken;
                    mLatestPhoto = bucketInfo.photos.get(0);
                    if (!mScanned) {
                        mScanned = true;
                    }
                }
            }
        }
    }

    /**
     * The private album is built from MediaDbHelper on the work thread and stored on the main
     * thread, so hasPrivateAlbum turns true only after both steps.
     */
    public final void ensurePrivateAlbum() {
        if (!this.mCache.hasPrivateAlbum()) {
            mWorkHandler.post(() -> buildPrivateAlbum());
        }
    }

    /**
     * Returns one Album per bucket: the camera album first, then the other buckets in descending
     * cover date. Images and videos that share a bucket are merged into one entry with a summed
     * count. A failing query yields no albums of that kind and is not rethrown.
     */
    private static List<Album> queryAllAlbums() {
        long startAt = SystemClock.elapsedRealtime();
        Album cameraAlbum = null;
        Cursor imageCursor;
        try {
            // The selection "1) GROUP BY (1" turns the WHERE clause into a GROUP BY on result
            // column 1 (bucket_id). With MAX(datetaken), SQLite fills the bare columns from the
            // row holding the maximum, so each row describes the bucket's newest image.
            imageCursor = AppContext.getContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,//内存卡图片
                    new String[]{"bucket_id", "MAX(datetaken)", "COUNT(*)", "bucket_display_name", "_id", "mime_type", "_data", "title", "_display_name", "_size", "orientation", "width", "height", "description"},
                    "1) GROUP BY (1", null, "datetaken DESC, _id ASC"
            );
        } catch (Exception e) {
            e.printStackTrace();
            // A failed image query still lets the video query run, so video-only albums can
            // appear.
            imageCursor = null;
        }
        List<Album> albums = new ArrayList<>();
        if (imageCursor != null) {
            try {
                while (imageCursor.moveToNext()) {
                    String albumId = imageCursor.getString(0);
                    long dateTaken = imageCursor.getLong(1);
                    int count = imageCursor.getInt(2);
                    String albumName = imageCursor.getString(3);
                    int id = imageCursor.getInt(4);
                    String mimeType = imageCursor.getString(5);
                    String data = imageCursor.getString(6);
                    String title = imageCursor.getString(7);
                    String displayName = imageCursor.getString(8);
                    int size = imageCursor.getInt(9);
                    int orientation = imageCursor.getInt(10);
                    int width = imageCursor.getInt(11);
                    int height = imageCursor.getInt(12);
                    String description = imageCursor.getString(13);
                    MediaItem coverImage = new MediaItem.MediaItemBuilder().setAlbumId(albumId).setAlbumName(albumName).setId(id).setDateTaken(dateTaken).setPath(data).setOrientation(orientation).setDisplayName(displayName).setHeight(height).setWidth(width).setMimeType(mimeType).setTitle(title).setSize(size).setIsColorCamImage("com.lantavel.colorcam".equals(description)).build();
                    Album album = new Album(albumId, albumName, coverImage);
                    // COUNT(*) of the group, i.e. every image in the bucket, although only the
                    // cover is loaded.
                    album.totalCount = count;
                    album.isCamera = isInCameraDir(data);
                    // Holds the cover file's full path, not a directory.
                    album.dirPath = data;
                    // The camera bucket is kept aside so it can be placed first once both media
                    // kinds are merged.
                    if (album.isCamera) {
                        cameraAlbum = album;
                    } else {
                        albums.add(album);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                imageCursor.close();
            }
        }
        Cursor videoCursor;
        try {
            videoCursor = AppContext.getContext().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"bucket_id", "MAX(datetaken)", "COUNT(*)", "bucket_display_name", "_id", "mime_type", "_data", "title", "_display_name", "_size", "resolution", "width", "height", "description"},
                    "1) GROUP BY (1", null, "datetaken DESC, _id ASC"
            );
        } catch (Exception e) {
            e.printStackTrace();
            videoCursor = null;
        }
        if (videoCursor != null) {
            try {
                while (videoCursor.moveToNext()) {
                    String albumId = videoCursor.getString(0);
                    long dateTaken = videoCursor.getLong(1);
                    int count = videoCursor.getInt(2);
                    String albumName = videoCursor.getString(3);
                    int id = videoCursor.getInt(4);
                    String mimeType = videoCursor.getString(5);
                    String data = videoCursor.getString(6);
                    String title = videoCursor.getString(7);
                    String displayName = videoCursor.getString(8);
                    int size = videoCursor.getInt(9);
                    String resolution = videoCursor.getString(10);
                    int width = videoCursor.getInt(11);
                    int height = videoCursor.getInt(12);
                    String description = videoCursor.getString(13);
                    MediaItem coverImage = new MediaItem.MediaItemBuilder().setAlbumId(albumId).setAlbumName(albumName).setId(id).setDateTaken(dateTaken).setPath(data).setResolution(resolution).setDisplayName(displayName).setHeight(height).setWidth(width).setMimeType(mimeType).setTitle(title).setSize(size).setIsVideo(true).setIsColorCamImage("com.lantavel.colorcam".equals(description)).build();
                    Album album = new Album(albumId, albumName, coverImage);
                    album.isCamera = isInCameraDir(data);
                    album.dirPath = data;
                    album.totalCount = count;
                    if (!album.isCamera) {
                        boolean isLatestVideo = false;
                        // Walks the image albums, which are newest first, and inserts the video
                        // album before the first album whose cover is older. i++ skips past the
                        // inserted entry, so index i still addresses existAlbum.
                        for (int i = 0; i < albums.size(); i++) {
                            Album existAlbum = albums.get(i);
                            // Every album here was built with a cover, so photos.get(0) exists.
                            if (!isLatestVideo && album.photos.get(0).dateTaken > existAlbum.photos.get(0).dateTaken) {
                                isLatestVideo = true;
                                albums.add(i, album);
                                i++;
                            }
                            // Same bucket found. If the video album was already inserted ahead of
                            // it (newer video), the image album is dropped and its count absorbed.
                            // Otherwise the image album keeps its place and gains the video count.
                            // Example: A(300), B(100) plus video B(200) → A, then B with the video
                            // cover and the summed count.
                            if (album.id.equals(existAlbum.id)) {
                                if (isLatestVideo) {
                                    albums.remove(i);
                                    album.totalCount += existAlbum.totalCount;
                                } else {
                                    existAlbum.totalCount += album.totalCount;
                                    isLatestVideo = true;
                                }
                                break;
                            }
                        }
                        // Reached without insertion or a match: the video album is older than all
                        // albums and goes last.
                        if (!isLatestVideo) {
                            albums.add(album);
                        }
                    } else {
                        // The camera album keeps the newest cover and the summed count of images and videos
                        int cameraCount = cameraAlbum == null ? 0 : cameraAlbum.totalCount;
                        // Example: camera images 10 (cover 500), camera videos 3 (cover 600) → the
                        // video album becomes the camera album with totalCount 3+10 = 13.
                        if (cameraAlbum == null || album.photos.get(0).dateTaken > cameraAlbum.photos.get(0).dateTaken) {
                            cameraAlbum = album;
                        }
                        cameraAlbum.totalCount = album.totalCount + cameraCount;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                videoCursor.close();
            }
        }
        if (cameraAlbum != null) {
            // Index 0 is where getNewestAlbumId looks for the camera album.
            albums.add(0, cameraAlbum);
        }
        Logger.debug("MediaController", "loadAllAlbums:" + albums.size() + " time:" + (SystemClock.elapsedRealtime() - startAt) + "ms");
        return albums;
    }

    /**
     * Built with a null cover, so photos starts empty. If the database read throws, an empty album
     * with totalCount 0 is still stored.
     */
    private void buildPrivateAlbum() {
        Album privateAlbum = new Album("com.lantavel.colorcam.private.album", "private", null);
        try {
            List<MediaItem> photos = MediaDbHelper.getInstance().queryMediaList();
            Logger.debug("MediaController private photos size = " + photos.size());
            privateAlbum.photos = photos;
            privateAlbum.totalCount = photos.size();
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        this.mCache.setPrivateAlbum(privateAlbum);
    }

    /**
     * The semaphore starts with 0 permits, so acquire blocks until the work thread releases it. An
     * interrupt ends the wait early, and the caller then reads whatever the cache holds.
     */
    private void loadPhotosAndWait(final String albumId, final int count) {
        final Semaphore semaphore = new Semaphore(0);
        mWorkHandler.post(() -> loadPhotosAndRelease(albumId, count, semaphore));
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void loadPhotosAndRelease(String albumId, int count, Semaphore semaphore) {
        loadPhotosInto(albumId, count);
        semaphore.release();
    }

    private void loadPhotosAsync(final String albumId, final int count) {
        mWorkHandler.post(() -> loadPhotosNow(albumId, count));
    }

    private void loadPhotosNow(final String albumId, final int count) {
        loadPhotosInto(albumId, count);
    }

    /**
     * count is the target number of loaded items, not a page size. Images and videos come from
     * separate tables, so each query skips only the items of its own kind already loaded. Example:
     * 64 loaded as 50 images and 14 videos, count 128 → images OFFSET 50, videos OFFSET 14, limit
     * 64.
     */
    private void loadPhotosInto(String albumId, int count) {
        // A fully loaded or unknown album, or a target already met, makes this a no-op, so
        // duplicate prefetch requests cost nothing.
        if (this.mCache.isAlbumFullyLoaded(albumId) || count <= this.mCache.getLoadedPhotoCount(albumId)) {
            return;
        }
        int[] kinds = new int[2];
        this.mCache.countPhotoKinds(albumId, kinds);
        List<MediaItem> photos = queryPhotosInAlbum(albumId, kinds[0], kinds[1], count - this.mCache.getLoadedPhotoCount(albumId));
        this.mCache.appendPhotos(albumId, photos);
    }

    /**
     * Returns up to limit items of one bucket, images and videos merged by dateTaken newest first.
     * Each table is asked for limit rows because the split between the two kinds is unknown.
     */
    private static List<MediaItem> queryPhotosInAlbum(String albumId, int imageOffset, int videoOffset, int limit) {
        long startAt = SystemClock.elapsedRealtime();
        Cursor bucketCursor = AppContext.getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"bucket_id", "datetaken", "bucket_display_name", "_id", "mime_type", "_data", "title", "_display_name", "_size", "orientation", "width", "height", "description"},
                "bucket_id = ?", new String[]{albumId},
                "datetaken DESC, _id ASC LIMIT " + limit + " OFFSET " + imageOffset
        );
        // 查询视频
        Cursor videoCursor = AppContext.getContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"bucket_id", "datetaken", "bucket_display_name", "_id", "mime_type", "_data", "title", "_display_name", "_size", "resolution", "width", "height", "description"},
                "bucket_id = ?", new String[]{albumId},
                "datetaken DESC, _id ASC LIMIT " + limit + " OFFSET " + videoOffset
        );
        List<MediaItem> photos = new ArrayList<>();
        MediaItem image = null;
        MediaItem video = null;
        try {
            // Merge images and videos by date taken, newest first
            while (true) {
                // Once limit items are taken, unread rows still in either cursor are dropped.
                if (photos.size() >= limit) {
                    break;
                }
                // Each side reads one row ahead and holds it until it is taken, as in a merge of
                // two sorted lists.
                if (image == null && bucketCursor != null && bucketCursor.moveToNext()) {
                    String imageAlbumId = bucketCursor.getString(0);
                    long dateTaken = bucketCursor.getLong(1);
                    String albumName = bucketCursor.getString(2);
                    int id = bucketCursor.getInt(3);
                    String mimeType = bucketCursor.getString(4);
                    String data = bucketCursor.getString(5);
                    String title = bucketCursor.getString(6);
                    String displayName = bucketCursor.getString(7);
                    int size = bucketCursor.getInt(8);
                    int orientation = bucketCursor.getInt(9);
                    int width = bucketCursor.getInt(10);
                    int height = bucketCursor.getInt(11);
                    String description = bucketCursor.getString(12);
                    image = new MediaItem.MediaItemBuilder().setAlbumId(imageAlbumId).setAlbumName(albumName).setId(id).setMimeType(mimeType).setPath(data).setTitle(title).setDisplayName(displayName).setSize(size).setOrientation(orientation).setWidth(width).setHeight(height).setDateTaken(dateTaken).setIsColorCamImage("com.lantavel.colorcam".equals(description)).build();
                }
                if (video == null && videoCursor != null && videoCursor.moveToNext()) {
                    String videoAlbumId = videoCursor.getString(0);
                    long dateTaken = videoCursor.getLong(1);
                    String albumName = videoCursor.getString(2);
                    int id = videoCursor.getInt(3);
                    String mimeType = videoCursor.getString(4);
                    String data = videoCursor.getString(5);
                    String title = videoCursor.getString(6);
                    String displayName = videoCursor.getString(7);
                    int size = videoCursor.getInt(8);
                    String resolution = videoCursor.getString(9);
                    int width = videoCursor.getInt(10);
                    int height = videoCursor.getInt(11);
                    String description = videoCursor.getString(12);
                    video = new MediaItem.MediaItemBuilder().setAlbumId(videoAlbumId).setAlbumName(albumName).setId(id).setMimeType(mimeType).setPath(data).setTitle(title).setDisplayName(displayName).setSize(size).setResolution(resolution).setWidth(width).setHeight(height).setDateTaken(dateTaken).setIsVideo(true).setIsColorCamImage("com.lantavel.colorcam".equals(description)).build();
                    if (data == null) {
                        DebugLog.logError(new Exception("Load Photo path is Null imageId:" + id + " sizeInByte:" + size + " mimeType:" + mimeType + " dateTaken:" + dateTaken));
                    }
                }
                // When one side is exhausted the other is drained; when both are empty the loop
                // ends.
                if (image == null || video == null) {
                    if (image != null) {
                        photos.add(image);
                        image = null;
                    } else if (video != null) {
                        photos.add(video);
                        video = null;
                    } else {
                        break;
                    }
                } else if (image.dateTaken >= video.dateTaken) {
                    photos.add(image);
                    image = null;
                } else {
                    photos.add(video);
                    video = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bucketCursor != null) {
                bucketCursor.close();
            }
            if (videoCursor != null) {
                videoCursor.close();
            }
        }
        // An empty result is logged because callers only ask when the cached count says more items
        // exist.
        if (photos.size() == 0) {
            Exception error = new Exception("Photo count of album may be not correct!");
            DebugLog.logError(error);
            Logger.debug("MediaController", "Photo count of album may be not correct!");
        }
        Logger.debug("MediaController", "loadPhotosInAlbum:" + albumId + " take time:" + (SystemClock.elapsedRealtime() - startAt) + "ms");
        return photos;
    }

    /**
     * Only images, and only those with a date strictly after since, newest first. A failed query
     * gives an empty list.
     */
    private static List<MediaItem> queryNewerPhotos(long since) {
        long startAt = SystemClock.elapsedRealtime();
        Cursor imageCursor;
        try {
            imageCursor = AppContext.getContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"bucket_id", "datetaken", "bucket_display_name", "_id", "mime_type", "_data", "title", "_display_name", "_size", "orientation", "width", "height", "description"},
                    "datetaken > ?", new String[]{String.valueOf(since)},
                    "datetaken DESC, _id ASC"
            );
        } catch (RuntimeException e) {
            DebugLog.logError(e);
            imageCursor = null;
        }
        ArrayList<MediaItem> photos = new ArrayList<>();
        if (imageCursor == null) {
            return photos;
        }
        try {
            while (imageCursor.moveToNext()) {
                String albumId = imageCursor.getString(0);
                long dateTaken = imageCursor.getLong(1);
                String albumName = imageCursor.getString(2);
                int id = imageCursor.getInt(3);
                String mimeType = imageCursor.getString(4);
                String data = imageCursor.getString(5);
                String title = imageCursor.getString(6);
                String displayName = imageCursor.getString(7);
                int size = imageCursor.getInt(8);
                int orientation = imageCursor.getInt(9);
                int width = imageCursor.getInt(10);
                int height = imageCursor.getInt(11);
                String description = imageCursor.getString(12);
                photos.add(
                        new MediaItem.MediaItemBuilder().setAlbumId(albumId).setAlbumName(albumName).setId(id).setDateTaken(dateTaken).setPath(data).setOrientation(orientation).setDisplayName(displayName).setHeight(height).setWidth(width).setMimeType(mimeType).setTitle(title).setSize(size).setIsColorCamImage("com.lantavel.colorcam".equals(description)).build()
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            imageCursor.close();
        }
        Logger.debug("MediaController", "loadNewestPhotos take time:" + (SystemClock.elapsedRealtime() - startAt) + "ms");
        return photos;
    }

    /**
     * Adds the image and video row counts of one bucket; a query that returns no cursor counts as
     * 0.
     */
    private static int countPhotosInAlbum(String albumId) {
        int photoCount = 0;
        int videoCount = 0;
        Cursor imageCursor = AppContext.getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,//内存卡图片
                new String[]{"COUNT(*)"},
                "bucket_id = ?", new String[]{albumId}, null
        );
        Cursor videoCursor = AppContext.getContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"COUNT(*)"},
                "bucket_id = ?", new String[]{albumId}, null
        );
        if (imageCursor != null) {
            try {
                if (imageCursor.moveToNext()) {
                    photoCount = imageCursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                imageCursor.close();
            }
        }
        if (videoCursor != null) {
            try {
                if (videoCursor.moveToNext()) {
                    videoCount = videoCursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                videoCursor.close();
            }
        }
        return photoCount + videoCount;
    }

    /**
     * Queries the URI directly; if that yields no cursor, looks up an image whose _data equals the
     * URI's path, which covers file URIs. Returns the first row, or null when nothing matches or
     * the query fails.
     */
    public static MediaItem queryPhotoByUri(Uri uri) {
        Cursor cursor;
        String[] columns = new String[]{"bucket_id", "datetaken", "bucket_display_name", "_id", "mime_type", "_data", "title", "_display_name", "_size", "orientation", "width", "height", "description"};
        try {
            cursor = AppContext.getContext().getContentResolver().query(uri, columns, null, null, null);
            if (cursor == null) {
                cursor = AppContext.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "_data= ?", new String[]{uri.getPath()}, null);
            }
            if (cursor == null) {
                throw new RuntimeException("Invalid URI!");
            }
        } catch (Exception e) {
            DebugLog.logMessage("URI:" + uri.toString());
            DebugLog.logError(e);
            cursor = null;
        }
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    MediaItem mediaItem = new MediaItem.MediaItemBuilder().setAlbumId(cursor.getString(0)).setAlbumName(cursor.getString(2)).setId(cursor.getInt(3)).setDateTaken(cursor.getLong(1)).setPath(cursor.getString(5)).setOrientation(cursor.getInt(9)).setDisplayName(cursor.getString(7)).setHeight(cursor.getInt(11)).setWidth(cursor.getInt(10)).setMimeType(cursor.getString(4)).setTitle(cursor.getString(6)).setSize(cursor.getInt(8)).setIsColorCamImage("com.lantavel.colorcam".equals(cursor.getString(12))).build();
                    return mediaItem;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Blocks until done. On the work thread each listed album is first loaded completely, then
     * removeAlbums deletes every loaded file and its MediaStore row and drops the albums from the
     * cache. An empty list returns at once.
     */
    public final void refreshAlbums(List<String> albumIds) {
        if (albumIds.isEmpty()) {
            return;
        }
        final Semaphore semaphore = new Semaphore(0);
        mWorkHandler.post(() -> refreshAlbumsAndRelease(albumIds, semaphore));
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void refreshAlbumsAndRelease(List albumIds, Semaphore semaphore) {
        for (String albumId : (List<String>) albumIds) {
            // Loading up to totalCount makes every item available for deletion; removeAlbums logs
            // an error for any album still only partly loaded.
            loadPhotosInto(albumId, this.mCache.getAlbumTotalCount(albumId));
        }
        this.mCache.removeAlbums(albumIds);
        semaphore.release();
    }

    /**
     * Blocks until the work thread has deleted the files and MediaStore rows. Only the first
     * item's albumId is used, so every item is expected to belong to that album. Exceptions are
     * caught so the waiting caller is always released.
     */
    public final void deletePhotos(List<MediaItem> photos) {
        if (photos.isEmpty()) {
            return;
        }
        final Semaphore semaphore = new Semaphore(0);
        mWorkHandler.post(() -> deletePhotosAndRelease(photos, semaphore));
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void deletePhotosAndRelease(List photos, Semaphore semaphore) {
        try {
            this.mCache.removeAlbumPhotos(((MediaItem) photos.get(0)).albumId, photos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            semaphore.release();
        }
    }

    /**
     * Performs the same deletion as deletePhotos but returns without waiting, and exceptions are
     * not caught on the work thread.
     */
    public final void updateAlbumPhotos(List<MediaItem> photos) {
        if (photos.isEmpty()) {
            return;
        }
        mWorkHandler.post(() -> applyAlbumPhotos(photos));
    }

    private void applyAlbumPhotos(List photos) {
        this.mCache.removeAlbumPhotos(((MediaItem) photos.get(0)).albumId, photos);
    }

    /**
     * The result travels back in a one-element array; it is written before release, and the
     * acquire that follows makes it visible to the caller.
     */
    public final boolean removePrivatePhotos(List<MediaItem> photos) {
        if (photos.isEmpty()) {
            return false;
        }
        final boolean[] result = new boolean[1];
        final Semaphore semaphore = new Semaphore(0);
        mWorkHandler.post(() -> removePrivatePhotosAndRelease(photos, result, semaphore));
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    private void removePrivatePhotosAndRelease(List photos, boolean[] result, Semaphore semaphore) {
        // The cache is changed only when the database delete succeeds, so a failure leaves both
        // unchanged and returns false.
        if (MediaDbHelper.getInstance().deleteMedia(photos)) {
            this.mCache.removePrivatePhotos(photos);
            result[0] = true;
        }
        semaphore.release();
    }

    public final boolean deleteSelfiePhotos(List<MediaItem> photos) {
        if (photos.isEmpty()) {
            return false;
        }
        final boolean[] result = new boolean[1];
        final Semaphore semaphore = new Semaphore(0);
        mWorkHandler.post(() -> deleteSelfiePhotosAndRelease(photos, result, semaphore));
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    private void deleteSelfiePhotosAndRelease(List photos, boolean[] result, Semaphore semaphore) {
        // On success the cache step also deletes the files from disk; MediaStore rows are not
        // touched here.
        if (BeautyAlbumDbHelper.getInstance().deleteMedia(photos)) {
            this.mCache.deleteSelfiePhotos(photos);
            result[0] = true;
        }
        semaphore.release();
    }


    public final boolean addPrivatePhotos(List<MediaItem> list) {
        if (list.isEmpty()) {
            return false;
        }
        final boolean[] result = new boolean[]{false};
        final Semaphore semaphore = new Semaphore(0);
        this.mWorkHandler.post(() -> addPrivatePhotosAndRelease(list, result, semaphore));
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    private void addPrivatePhotosAndRelease(List list, boolean[] result, Semaphore semaphore) {
        // The cache update is skipped, and false returned, when the database insert fails.
        if (MediaDbHelper.getInstance().insertMedia(list)) {
            this.mCache.addPrivatePhotos(list);
            result[0] = true;
        }
        semaphore.release();
    }

    /**
     * Builds a JPEG selfie item dated now and stores it in BeautyAlbumDbHelper, then in the selfie
     * album if the cache has one. Blocks until the work thread finishes.
     */
    public final boolean addSelfieFile(String path, int orientation, int width, int height) {
        MediaItem item = new MediaItem();
        item.dateTaken = System.currentTimeMillis();
        item.mimeType = "image/jpeg";
        item.path = path;
        item.orientation = orientation;
        item.width = width;
        item.height = height;
        item.albumId = "com.lantavel.colorcam.selfie.album";
        item.albumName = "selfie";
        item.isVideo = false;
        File file = new File(path);
        item.displayName = file.getName();
        // The id is the millisecond timestamp cast to int, keeping only its low 32 bits (it may be
        // negative). Since MediaItem.equals compares ids, two items created in the same
        // millisecond count as equal.
        item.id = (int) item.dateTaken;
        final boolean[] result = new boolean[]{false};
        Semaphore semaphore = new Semaphore(0);
        mWorkHandler.post(() -> addSelfieAndRelease(item, result, semaphore));
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    private void addSelfieAndRelease(MediaItem item, boolean[] result, Semaphore semaphore) {
        if (BeautyAlbumDbHelper.getInstance().insertMedia(item)) {
            this.mCache.addSelfiePhoto(item);
            result[0] = true;
        }
        semaphore.release();
    }

    /**
     * values must hold "datetaken" as a Long, since it is unboxed straight into a long. The item
     * is marked as a video whatever its mime type.
     */
    public final boolean addSelfieFromValues(ContentValues values) {
        MediaItem item = new MediaItem();
        item.dateTaken = (Long) values.get("datetaken");
        item.mimeType = (String) values.get("mime_type");
        item.path = (String) values.get("_data");
        item.albumId = "com.lantavel.colorcam.selfie.album";
        item.albumName = "selfie";
        item.isVideo = true;
        item.title = (String) values.get("title");
        item.displayName = (String) values.get("_display_name");
        item.id = (int) item.dateTaken;
        final boolean[] result = new boolean[]{false};
        final Semaphore semaphore = new Semaphore(0);
        mWorkHandler.post(() -> addSelfieFromValuesAndRelease(item, result, semaphore));
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    private void addSelfieFromValuesAndRelease(MediaItem item, boolean[] result, Semaphore semaphore) {
        if (BeautyAlbumDbHelper.getInstance().insertMedia(item)) {
            this.mCache.addSelfiePhoto(item);
            result[0] = true;
        }
        semaphore.release();
    }

    /**
     * Blocks until the work thread has inserted the file into MediaStore images, tagged with the
     * app's description marker. A null path returns at once.
     */
    public final void insertImage(String path, int orientation, int width, int height) {
        if (path == null) {
            return;
        }
        final Semaphore semaphore = new Semaphore(0);
        this.mWorkHandler.post(() -> insertImageAndRelease(path, orientation, width, height, semaphore));
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void insertImageAndRelease(String path, int orientation, int width, int height, Semaphore semaphore) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("datetaken", System.currentTimeMillis());
            contentValues.put("mime_type", "image/jpeg");
            contentValues.put("_data", path);
            contentValues.put("orientation", orientation);
            contentValues.put("description", "com.lantavel.colorcam");
            contentValues.put("width", width);
            contentValues.put("height", height);
            // insert returns null on failure; then nothing is refreshed.
            if (AppContext.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues) != null) {
                String newestAlbumId = this.mCache.getNewestAlbumId();
                // With no camera album at the head of the cache, a full rescan is queued. It runs
                // on this same thread after the current task ends.
                if (newestAlbumId == null) {
                    this.mWorkHandler.sendEmptyMessage(1);
                } else {
                    // Offsets 0/0 and limit 64 fetch the first page again, replacing the loaded
                    // list of the camera album along with its fresh total.
                    List<MediaItem> queryPhotosInAlbum = queryPhotosInAlbum(newestAlbumId, 0, 0, 64);
                    this.mCache.setAlbumPhotos(newestAlbumId, queryPhotosInAlbum, countPhotosInAlbum(newestAlbumId));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            semaphore.release();
        }
    }

    /**
     * Reloads the first 64 items and the total of the camera album, found through
     * getNewestAlbumId, without waiting; it does nothing when the head album is not the camera
     * album.
     */
    public final void refreshSelfieAlbum() {
        this.mWorkHandler.post(() -> reloadSelfieAlbum());
    }

    private void reloadSelfieAlbum() {
        String newestAlbumId = this.mCache.getNewestAlbumId();
        if (newestAlbumId != null) {
            List<MediaItem> queryPhotosInAlbum = queryPhotosInAlbum(newestAlbumId, 0, 0, 64);
            this.mCache.setAlbumPhotos(newestAlbumId, queryPhotosInAlbum, countPhotosInAlbum(newestAlbumId));
        }
    }

    public final void insertMediaItems(List<MediaItem> list) {
        if (list.size() == 0) {
            return;
        }
        final Semaphore semaphore = new Semaphore(0);
        this.mWorkHandler.post(() -> insertMediaItemsAndRelease(list, semaphore));
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts each item into the video or image table according to isVideo, then queues a full
     * rescan. An exception stops the remaining inserts, skips the rescan and still releases the
     * caller.
     */
    private void insertMediaItemsAndRelease(List list, Semaphore semaphore) {
        try {
            for (MediaItem item : (List<MediaItem>) list) {
                if (item.isVideo) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("bucket_id", item.albumId);
                    contentValues.put("_data", item.path);
                    contentValues.put("datetaken", item.dateTaken);
                    contentValues.put("mime_type", item.mimeType);
                    contentValues.put("title", item.title);
                    contentValues.put("_display_name", item.displayName);
                    contentValues.put("_size", item.size);
                    contentValues.put("mime_type", item.mimeType);
                    contentValues.put("resolution", item.resolution);
                    contentValues.put("description", "com.lantavel.colorcam");
                    AppContext.getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("bucket_id", item.albumId);
                    contentValues.put("_data", item.path);
                    contentValues.put("datetaken", item.dateTaken);
                    contentValues.put("orientation", item.orientation);
                    contentValues.put("_size", item.size);
                    contentValues.put("mime_type", item.mimeType);
                    contentValues.put("title", item.title);
                    contentValues.put("_display_name", item.displayName);
                    contentValues.put("description", "com.lantavel.colorcam");
                    AppContext.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
            }
            this.mWorkHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            semaphore.release();
        }
    }

    /**
     * Receives the ids of albums that were added, changed or removed; every call arrives on the
     * main thread.
     */
    public interface AlbumsChangedListener {
        void onAlbumsChanged(List<String> list);
    }

    /**
     * photos holds the loaded prefix of the album, newest first, and photos.get(0) serves as the
     * cover. totalCount is the MediaStore count and can exceed photos.size() until paging catches
     * up.
     */
    static final class Album {

        boolean isCamera;
        int totalCount;
        List<MediaItem> photos = new ArrayList<>();
        String id;
        String name;
        String dirPath;

        Album(String id, String name, MediaItem cover) {
            this.id = id;
            this.name = name;
            if (cover != null) {
                this.photos.add(cover);
            }
        }
    }

    /**
     * Public synchronized methods are called from the work thread; they do the disk and MediaStore
     * work and then post the state change to the main thread. That step locks again, applies the
     * change and notifies listeners, so getters on any thread see either the old state or the new
     * one.
     */
    public final class AlbumCache {

        /**
         * Ordered with the camera album first, then by cover date, newest first; insertAlbumSorted
         * keeps this order whenever an entry changes.
         */
        private List<Album> albums;
        private Album privateAlbum;
        private Album selfieAlbum;

        private AlbumCache() {
            this.albums = new ArrayList<>();
        }

        /**
         * Collects the ids on the calling thread; the whole list is swapped in on the main thread
         * and every new id is reported. Ids present before but missing from the new list are not
         * reported.
         */
        public final void publishAlbums(List<Album> albums) {
            final List changedIds = new ArrayList();
            for (Album album : albums) {
                changedIds.add(album.id);
            }
            mMainHandler.post(() -> storeAlbums(albums, changedIds));
        }

        private void storeAlbums(List albums, List changedIds) {
            synchronized (this) {
                this.albums = albums;
            }
            notifyAlbumsChanged(changedIds);
        }

        public final void setPrivateAlbum(Album privateAlbum) {
            mMainHandler.post(() -> storePrivateAlbum(privateAlbum));
        }

        private void storePrivateAlbum(Album privateAlbum) {
            synchronized (this) {
                this.privateAlbum= privateAlbum;
            }
            List changedIds = new ArrayList(1);
            changedIds.add("com.lantavel.colorcam.private.album");
            notifyAlbumsChanged(changedIds);
        }

        /**
         * Takes a snapshot of the current albums by id under the lock on the work thread. The diff
         * itself runs on the main thread, where it consumes and empties this map.
         */
        public final synchronized void diffAlbums(List<Album> albums) {
            Map map = new HashMap();
            for (int i = 0; this.albums != null && i < this.albums.size(); i++) {
                Album album = this.albums.get(i);
                map.put(album.id, album);
            }
            mMainHandler.post(() -> applyAlbumDiff(albums, map));
        }

        /**
         * New ids are inserted and changed ones, those with a different count or cover id, are
         * replaced; ids left in the map are gone and are removed. Example: cached {A,B}, new {A
         * with a new count, C} → diffs [A, C, B]. A replaced album keeps only its new cover, so
         * paging restarts from one item.
         */
        private void applyAlbumDiff(List albums, Map map) {
            List diffs = new ArrayList();
            synchronized (this) {
                for (int i = 0; albums != null && i < albums.size(); i++) {
                    Album album = (Album) albums.get(i);
                    if (map.get(album.id) == null) {
                        diffs.add(album.id);
                        insertAlbumSorted(album);
                    } else {
                        Album cached = (Album) map.get(album.id);
                        if (album.totalCount != cached.totalCount || album.photos.get(0).id != cached.photos.get(0).id) {
                            diffs.add(album.id);
                            this.albums.remove(cached);
                            insertAlbumSorted(album);
                        }
                        map.remove(album.id);
                    }
                }
                diffs.addAll(map.keySet());
                // Album has no equals override, so removeAll matches the snapshot objects by
                // identity.
                this.albums.removeAll(map.values());
            }
            if (!diffs.isEmpty()) {
                notifyAlbumsChanged(diffs);
            } else {
                Logger.debug("MediaController", "Albums not changed.");
            }
        }

        /**
         * Runs and mutates directly on the calling thread, the work thread, instead of posting to
         * the main thread as the other mutators do.
         */
        public final synchronized void appendPhotos(String albumId, List<MediaItem> list) {
            if (list == null || list.isEmpty()) {
                return;
            }
            Album findAlbum = findAlbum(albumId);
            if (findAlbum != null) {
                findAlbum.photos.addAll(list);
            }
        }

        /**
         * An empty or null list is ignored and the old photos are kept; an unknown album is also
         * ignored.
         */
        public final synchronized void setAlbumPhotos(String albumId, List<MediaItem> list, int totalCount) {
            if (list == null || list.isEmpty()) {
                return;
            }
            Album findAlbum = findAlbum(albumId);
            if (findAlbum != null) {
                mMainHandler.post(() -> storeAlbumPhotos(findAlbum, list, totalCount));
            }
        }

        private void storeAlbumPhotos(Album findAlbum, List list, int totalCount) {
            synchronized (this) {
                findAlbum.photos = list;
                findAlbum.totalCount = totalCount;
                // A new cover date can move the album, so it is repositioned before listeners run.
                insertAlbumSorted(findAlbum);
            }
            List changedIds = new ArrayList(1);
            changedIds.add(findAlbum.id);
            notifyAlbumsChanged(changedIds);
        }

        /**
         * For each album found, deletes every loaded file and its MediaStore row by path on the
         * calling thread, then drops the albums on the main thread. All requested ids are
         * reported, including ones that were not found.
         */
        public final synchronized void removeAlbums(List<String> albumIds) {
            List albums = new ArrayList();
            for (String albumId : albumIds) {
                Album album = findAlbum(albumId);
                if (album != null) {
                    albums.add(album);
                    if (album.photos.size() < album.totalCount) {
                        Logger.error("MediaController", "Cannot delete album " + album.name + "completely as it has not loaded completely.");
                    }
                    for (MediaItem mediaItem : album.photos) {
                        File file = new File(mediaItem.path);
                        if (file.exists() && !file.delete()) {
                            Logger.error("Delete file failed");
                        }
                        ContentResolver contentResolver = AppContext.getContext().getContentResolver();
                        if (mediaItem.isVideo) {
                            contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{mediaItem.path});
                        } else {
                            contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{mediaItem.path});
                        }
                    }
                }
            }
            mMainHandler.post(() -> applyRemovedAlbums(albums, albumIds));
        }

        private void applyRemovedAlbums(List albums, List albumIds) {
            synchronized (this) {
                this.albums.removeAll(albums);
            }
            notifyAlbumsChanged(albumIds);
        }

        /**
         * Deletes the given files and their MediaStore rows (videos from the video table, others
         * from the images table), then removes the items from the cached album on the main thread.
         */
        public final synchronized void removeAlbumPhotos(String albumId, List<MediaItem> list) {
            Album findAlbum = findAlbum(albumId);
            if (findAlbum == null) {
                return;
            }
            // If the deletion could empty the loaded list while more items remain, the next block
            // is loaded first. Example: 64 loaded, total 200, deleting 64 → loads up to
            // (64/64+1)*64 = 128. The cache lock is reentrant, so this nested call does not block.
            if (findAlbum.photos.size() <= list.size() && findAlbum.photos.size() < findAlbum.totalCount) {
                AlbumManager.this.loadPhotosInto(albumId, ((list.size() / 64) + 1) * 64);
            }
            for (MediaItem mediaItem : list) {
                File file = new File(mediaItem.path);
                if (file.exists() && !file.delete()) {
                    Logger.error("Delete file failed");
                }
                ContentResolver contentResolver = AppContext.getContext().getContentResolver();
                if (mediaItem.isVideo) {
                    contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{mediaItem.path});
                } else {
                    contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{mediaItem.path});
                }
            }
            mMainHandler.post(() -> applyRemovedPhotos(list, findAlbum, albumId));
        }

        private void applyRemovedPhotos(List list, Album findAlbum, String albumId) {
            synchronized (this) {
                for (MediaItem mediaItem : (List<MediaItem>) list) {
                    // Removal matches by MediaItem id, and the count drops only for items that
                    // were actually in the list.
                    if (findAlbum.photos.remove(mediaItem)) {
                        findAlbum.totalCount--;
                    }
                }
                // An album whose count reaches zero leaves the list. Otherwise it is re-sorted,
                // since its cover may have changed.
                if (findAlbum.totalCount == 0) {
                    this.albums.remove(findAlbum);
                } else {
                    insertAlbumSorted(findAlbum);
                }
            }
            List changedIds = new ArrayList(1);
            changedIds.add(albumId);
            notifyAlbumsChanged(changedIds);
        }

        public final synchronized void addSelfiePhoto(MediaItem mediaItem) {
            if (this.selfieAlbum == null) {
                return;
            }
            mMainHandler.post(() -> applyAddedSelfie(mediaItem));
        }

        /**
         * Finds the first photo older than the new one and inserts there, keeping the list newest
         * first. Example: dates [900, 500, 100], new 600 → index 1. An equal date goes after the
         * existing photos.
         */
        private void applyAddedSelfie(MediaItem mediaItem) {
            synchronized (this) {
                int max = this.selfieAlbum.photos.size();
                for (int i = 0; i < this.selfieAlbum.photos.size(); i++) {
                    if (mediaItem.dateTaken > this.selfieAlbum.photos.get(i).dateTaken) {
                        max = i;
                        break;
                    }
                }
                this.selfieAlbum.photos.add(max, mediaItem);
                this.selfieAlbum.totalCount++;
            }
            List<String> changedIds = new ArrayList(1);
            changedIds.add("com.lantavel.colorcam.selfie.album");
            notifyAlbumsChanged(changedIds);
        }

        public final synchronized boolean hasPrivateAlbum() {
            return this.privateAlbum != null;
        }

        public final synchronized boolean hasSelfieAlbum() {
            return this.selfieAlbum != null;
        }

        public final synchronized int getAlbumCount() {
            if (this.albums == null) {
                return 0;
            }
            return this.albums.size();
        }

        public final synchronized String getAlbumIdAt(int position) {
            Album album = getAlbumAt(position);
            if (album == null) {
                return null;
            }
            return album.id;
        }

        /**
         * Returns an id only when the head album is the camera album, so callers use it to find
         * the camera album.
         */
        public final synchronized String getNewestAlbumId() {
            Album album = getAlbumAt(0);
            if (album == null || !album.isCamera) {
                return null;
            }
            return album.id;
        }

        public final synchronized int getAlbumTotalCount(String id) {
            Album album = findAlbum(id);
            if (album == null) {
                return 0;
            }
            return album.totalCount;
        }

        public final synchronized MediaItem getAlbumCover(String id) {
            Album album = findAlbum(id);
            if (album == null) {
                return null;
            }
            if (album.photos.isEmpty()) {
                return null;
            }
            return album.photos.get(0);
        }

        public final synchronized String getAlbumName(String id) {
            Album album = findAlbum(id);
            if (album == null) {
                return null;
            }
            return album.name;
        }

        public final synchronized MediaItem getPhotoAt(String id, int position) {
            if (position < 0) {
                return null;
            }
            Album album = findAlbum(id);
            if (album != null && position < album.photos.size()) {
                return album.photos.get(position);
            }
            return null;
        }

        public final synchronized int getLoadedPhotoCount(String id) {
            Album album = findAlbum(id);
            if (album == null) {
                return 0;
            }
            return album.photos.size();
        }

        /**
         * An unknown album counts as fully loaded, so loadPhotosInto does nothing for it.
         */
        public final synchronized boolean isAlbumFullyLoaded(String id) {
            Album album = findAlbum(id);
            return album == null || album.totalCount <= album.photos.size();
        }

        // counts[0] receives the number of loaded images, counts[1] the number of loaded videos
        public final synchronized void countPhotoKinds(String id, int[] counts) {
            Album album = findAlbum(id);
            counts[0] = 0;
            counts[1] = 0;
            if (album != null) {
                for (MediaItem mediaItem : album.photos) {
                    if (mediaItem.isVideo) {
                        counts[1] = counts[1] + 1;
                    } else {
                        counts[0] = counts[0] + 1;
                    }
                }
            }
        }

        public final synchronized void addPrivatePhotos(List<MediaItem> list) {
            if (this.privateAlbum == null) {
                return;
            }
            mMainHandler.post(() -> applyAddedPrivate(list));
        }

        /**
         * Each item is placed newest first, the same ordering as applyAddedSelfie, and marked
         * encrypted.
         */
        private void applyAddedPrivate(List list) {
            synchronized (this) {
                for (MediaItem mediaItem : (List<MediaItem>) list) {
                    int max = privateAlbum.photos.size();
                    for (int i = 0; i < privateAlbum.photos.size(); i++) {
                        if (mediaItem.dateTaken > privateAlbum.photos.get(i).dateTaken) {
                            max = i;
                            break;
                        }
                    }
                    privateAlbum.photos.add(max, mediaItem);
                    privateAlbum.totalCount++;
                    // isEncrypted makes getPath return the encrypted path.
                    mediaItem.isEncrypted = true;
                }
            }
            List<String> changedAlbumIds = new ArrayList(1);
            changedAlbumIds.add("com.lantavel.colorcam.private.album");
            notifyAlbumsChanged(changedAlbumIds);
        }

        public final synchronized void removePrivatePhotos(List<MediaItem> list) {
            if (this.privateAlbum == null) {
                return;
            }
            mMainHandler.post(() -> applyRemovedPrivate(list));
        }

        /**
         * Items are matched by id. The count drops, and the passed item's isEncrypted flag is
         * cleared, only for items that were found.
         */
        private void applyRemovedPrivate(List list) {
            synchronized (this) {
                for (MediaItem mediaItem : (List<MediaItem>) list) {
                    if (privateAlbum.photos.remove(mediaItem)) {
                        privateAlbum.totalCount--;
                        mediaItem.isEncrypted = false;
                    }
                }
            }
            List<String> changedAlbumIds = new ArrayList(1);
            changedAlbumIds.add("com.lantavel.colorcam.private.album");
            notifyAlbumsChanged(changedAlbumIds);
        }

        /**
         * Deletes the files on the calling thread before the cache change is posted; MediaStore
         * rows are not touched.
         */
        public final synchronized void deleteSelfiePhotos(List<MediaItem> list) {
            if (this.selfieAlbum == null) {
                return;
            }
            for (MediaItem mediaItem : list) {
                File file = new File(mediaItem.path);
                if (file.exists() && !file.delete()) {
                    Logger.error("Delete file failed");
                }
            }
            mMainHandler.post(() -> applyDeletedSelfie(list));
        }

        private void applyDeletedSelfie(List list) {
            synchronized (this) {
                for (MediaItem mediaItem : (List<MediaItem>) list) {
                    if (selfieAlbum.photos.remove(mediaItem)) {
                        selfieAlbum.totalCount--;
                    }
                }
            }
            List<String> changedIds = new ArrayList(1);
            changedIds.add("com.lantavel.colorcam.selfie.album");
            notifyAlbumsChanged(changedIds);
        }

        /**
         * The private and selfie ids resolve to their own fields, even when those are null; any
         * other id is looked up linearly in the album list.
         */
        private Album findAlbum(String id) {
            if ("com.lantavel.colorcam.private.album".equals(id)) {
                return this.privateAlbum;
            }
            if ("com.lantavel.colorcam.selfie.album".equals(id)) {
                return this.selfieAlbum;
            }
            if (this.albums == null || id == null) {
                return null;
            }
            for (Album album : this.albums) {
                if (TextUtils.equals(album.id, id)) {
                    return album;
                }
            }
            return null;
        }

        private Album getAlbumAt(int position) {
            if (position < 0) {
                return null;
            }
            if (this.albums != null) {
                if (position < this.albums.size()) {
                    return this.albums.get(position);
                }
                return null;
            }
            return null;
        }

        // Camera album goes first, the others are ordered by the date of their cover, newest first
        private void insertAlbumSorted(Album album) {
            this.albums.remove(album);
            if (album.isCamera) {
                this.albums.add(0, album);
                return;
            }
            int albumInsertPos = this.albums.size();
            for (int i = 0; i < this.albums.size(); i++) {
                Album existAlbum = this.albums.get(i);
                if (!existAlbum.isCamera && existAlbum.photos.get(0).dateTaken < album.photos.get(0).dateTaken) {
                    albumInsertPos = i;
                    break;
                }
            }
            this.albums.add(albumInsertPos, album);
        }
    }

    /**
     * Serializable, so items can be handed to other components inside a Bundle or Intent.
     */
    public static final class MediaItem implements Serializable {

        public String albumId;
        public String albumName;
        public int id;
        public int width;
        public int height;
        public int size;
        public int orientation;
        public long dateTaken;
        public String title;
        public String displayName;
        public String path;
        public String resolution;
        public String mimeType;
        public String extension;
        public boolean isVideo;
        public boolean isEncrypted;
        public boolean isSelected;
        public boolean isColorCam;
        /**
         * Marks the placeholder entry that hosts a non-photo page (an ad) in the photo pager.
         */
        public boolean isFlagged;

        /**
         * Equality uses only the id, which is what lets the remove calls match items built
         * separately from the same MediaStore row.
         */
        @Override
        public final boolean equals(Object o) {
            return (o instanceof MediaItem) && this.id == ((MediaItem) o).id;
        }

        public final String getPath() {
            if (this.isEncrypted) {
                // Encrypted items, meaning those in the private album, resolve to the path given
                // by PhotoLockUtils.
                return PhotoLockUtils.getEncryptedPath(this.path);
            }
            return this.path;
        }

        /**
         * The content URI is built from id in the video table when isVideo is set, and in the
         * images table otherwise.
         */
        public final Uri getUri() {
            if (!this.isVideo) {
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this.id);
            }
            return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, this.id);
        }

        static final class MediaItemBuilder {

            String albumId;
            String albumName;
            int id;
            int width;
            int height;
            int size;
            int orientation;
            long dateTaken;
            boolean isVideo;
            String title;
            String displayName;
            String path;
            String resolution;
            String mimeType;
            boolean isColorCam;

            public MediaItemBuilder setAlbumId(String albumId) {
                this.albumId = albumId;
                return this;
            }

            public MediaItemBuilder setAlbumName(String albumName) {
                this.albumName = albumName;
                return this;
            }

            public MediaItemBuilder setId(int id) {
                this.id = id;
                return this;
            }

            public MediaItemBuilder setDateTaken(long dateTaken) {
                this.dateTaken = dateTaken;
                return this;
            }

            public MediaItemBuilder setPath(String path) {
                this.path = path;
                return this;
            }

            public MediaItemBuilder setOrientation(int orientation) {
                this.orientation = orientation;
                return this;
            }

            public MediaItemBuilder setDisplayName(String displayName) {
                this.displayName = displayName;
                return this;
            }

            public MediaItemBuilder setHeight(int height) {
                this.height = height;
                return this;
            }

            public MediaItemBuilder setWidth(int width) {
                this.width = width;
                return this;
            }

            public MediaItemBuilder setMimeType(String mimeType) {
                this.mimeType = mimeType;
                return this;
            }

            public MediaItemBuilder setTitle(String title) {
                this.title = title;
                return this;
            }

            public MediaItemBuilder setSize(int size) {
                this.size = size;
                return this;
            }

            public MediaItemBuilder setIsVideo(boolean isVideo) {
                this.isVideo = isVideo;
                return this;
            }

            public MediaItemBuilder setResolution(String resolution) {
                this.resolution = resolution;
                return this;
            }

            public MediaItemBuilder setIsColorCamImage(boolean isColorCamImage) {
                this.isColorCam = isColorCamImage;
                return this;
            }

            /**
             * Copies every field. resolution is filled only when empty and both sizes are
             * positive: width 1920, height 1080 → "1920 x 1080".
             */
            final MediaItem build() {
                MediaItem item = new MediaItem();
                item.albumId = this.albumId;
                item.albumName = this.albumName;
                item.id = this.id;
                item.width = this.width;
                item.height = this.height;
                item.size = this.size;
                item.orientation = this.orientation;
                item.dateTaken = this.dateTaken;
                item.title = this.title;
                item.displayName = this.displayName;
                item.path = this.path;
                item.resolution = this.resolution;
                item.mimeType = this.mimeType;
                item.isVideo = this.isVideo;
                item.isColorCam = this.isColorCam;
                // The extension keeps the dot: "/x/a.jpg" gives ".jpg". A null path leaves it unset.
                if (this.path != null && this.path.lastIndexOf(".") > 0) {
                    item.extension = this.path.substring(this.path.lastIndexOf("."));
                }
                if (TextUtils.isEmpty(this.resolution) && this.width > 0 && this.height > 0) {
                    item.resolution = this.width + " x " + this.height;
                }
                return item;
            }
        }
    }
}
