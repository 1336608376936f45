/*
 * Scans fixed media folders on external storage into per-category lists, reports their total size,
 * and deletes selected items from disk, the media index and those lists. One shared instance holds
 * every list: ScanTask clears them on the main thread, then on a background thread fills images,
 * then GIFs, then videos, and signals listeners after each stage and at the end. Deletion starts
 * from a JunkDeleter's current selection, runs deleteItems on a new thread, then posts
 * onDeleteFinished to the main thread. That method updates the matching cleaner, listeners,
 * callback and a toast. ScanTask fills only the image, GIF and video lists; the audio, voice and
 * document lists are only cleared there.
 */
package com.priledor.style.picscollage;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PhotoJunkManager {

    /**
     * Every folder path below is built by concatenating onto this root, so each ends with a slash
     * and can be passed straight to new File.
     */
    public final static String whatsAppMediaDir = Environment.getExternalStorageDirectory() + "/WhatsApp/Media/";
    final static String imagesDir = whatsAppMediaDir + "WhatsApp Images/";
    /**
     * During a scan, files from this folder are merged with those from imagesDir into a single
     * image list.
     */
    final static String profilePhotosDir = whatsAppMediaDir + "WhatsApp Profile Photos/";
    private final static String gifsDir = whatsAppMediaDir + "WhatsApp Animated Gifs/";
    private final static String sentAudioDir = whatsAppMediaDir + "WhatsApp Audio/sent/";
    private final static String sentDocumentsDir = whatsAppMediaDir + "WhatsApp Documents/sent/";
    private final static String voiceNotesDir = whatsAppMediaDir + "WhatsApp Voice Notes/";
    private final static String videoDir = whatsAppMediaDir + "WhatsApp Video/";

    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static PhotoJunkManager instance = null;

    /**
     * During a scan, each File list is paired with an ImageInfo list built from the same files in
     * the same order, and deletion removes entries from both sides. Audio, voice and document
     * files have no ImageInfo list.
     */
    public List<File> imageFiles = new ArrayList<>();
    List<ImageInfo> imageInfos = new ArrayList<>();
    public List<File> gifFiles = new ArrayList<>();
    public List<ImageInfo> gifInfos = new ArrayList<>();
    public List<File> videoFiles = new ArrayList<>();
    public List<ImageInfo> videoInfos = new ArrayList<>();
    public List<File> audioFiles = new ArrayList<>();
    public List<File> voiceFiles = new ArrayList<>();
    public List<File> documentFiles = new ArrayList<>();

    /**
     * Told about scan progress, scan completion and finished deletions. The callbacks that iterate
     * it run on the main thread.
     */
    private List<PhotoActionListener> listeners = new ArrayList<>();

    /**
     * Each cleaner sends selection changes only to its own list: imageCleaner to this one,
     * gifCleaner to gifSelectionListeners, videoCleaner to videoSelectionListeners.
     */
    public List<SelectionListener> imageSelectionListeners = new ArrayList<>();
    public List<SelectionListener> gifSelectionListeners = new ArrayList<>();
    public List<SelectionListener> videoSelectionListeners = new ArrayList<>();

    /**
     * Moves the end of a background deletion back to the main thread, where the listeners, the
     * callback and the toast run.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts false and is never changed here, so deleteItems deletes each file from disk before
     * dropping it from the lists. When true, only the list entries and media index rows are
     * removed.
     */
    private boolean keepFilesOnDisk = false;

    /**
     * Extensions for each category, held in TreeSets that the private constructor builds once.
     */
    private Set<String> imageExtensions;
    private Set<String> videoExtensions;
    private Set<String> audioExtensions;
    private Set<String> voiceExtensions;
    private Set<String> documentExtensions;

    /**
     * Private so the only way to get an instance is through getInstance.
     */
    private PhotoJunkManager() {
        String[] imageExtensionsSet = {"jpg", "gif", "bmp", "jpeg", "png", "psd", "svg", "ai", "ps", "tif", "tiff", "raw"};
        String[] videoExtensionsSet = {"mp4", "3gp", "mov", "rm", "rmvb", "wmv", "m4v", "webm", "swf", "bdmv", "mpeg", "mkv", "avi", "3gpp", "f4v", "xvid", "mpeg4"};
        String[] audioExtensionsSet = {"mp3", "aac", "flac", "ogg", "wma", "wav", "ape", "m4a", "mid", "wave", "caf", "m4r", "m3u", "ac3", "mka"};
        String[] voiceExtensionsSet = {"opus"};
        String[] documentExtensionsSet = {"doc", "docx", "xlsx", "xls", "ppt", "pptx", "pdf", "csv", "wps", "txt", "epub", "mobi", "rtf", "pages", "numbers", "key"};
        imageExtensions = new TreeSet<>(Arrays.asList(imageExtensionsSet));
        videoExtensions = new TreeSet<>(Arrays.asList(videoExtensionsSet));
        audioExtensions = new TreeSet<>(Arrays.asList(audioExtensionsSet));
        voiceExtensions = new TreeSet<>(Arrays.asList(voiceExtensionsSet));
        documentExtensions = new TreeSet<>(Arrays.asList(documentExtensionsSet));
    }

    /**
     * The first check runs without the lock, so calls made after creation skip locking. The second
     * check inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static PhotoJunkManager getInstance() {
        if (instance == null) {
            synchronized (PhotoJunkManager.class) {
                if (instance == null) {
                    instance = new PhotoJunkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a copy, so callers can iterate or change it while a scan or deletion modifies
     * imageInfos.
     */
    public final List<ImageInfo> getImageInfos() {
        return new ArrayList<>(imageInfos);
    }

    /**
     * Joins image, GIF and video files in that order and returns whatever
     * JunkFileUtils.sortByLastModified makes of the combined list. Audio, voice and document files
     * are left out.
     */
    public final List<File> getAllFiles() {
        List<File> allFiles = new ArrayList<>();
        if (imageFiles.size() >= Integer.MAX_VALUE) {
            allFiles.addAll(imageFiles.subList(0, Integer.MAX_VALUE));
        } else {
            allFiles.addAll(imageFiles);
        }
        if (gifFiles.size() >= Integer.MAX_VALUE) {
            allFiles.addAll(gifFiles.subList(0, Integer.MAX_VALUE));
        } else {
            allFiles.addAll(gifFiles);
        }
        if (videoFiles.size() >= Integer.MAX_VALUE) {
            allFiles.addAll(videoFiles.subList(0, Integer.MAX_VALUE));
        } else {
            allFiles.addAll(videoFiles);
        }
        return JunkFileUtils.sortByLastModified(allFiles);
    }

    public final void addListener(PhotoActionListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(PhotoActionListener listener) {
        listeners.remove(listener);
    }

    /**
     * As an inner class, ScanTask reaches the manager's lists and listeners directly. AsyncTask
     * runs onPreExecute on the main thread before doInBackground, so every list is emptied before
     * refilling and no entries from an earlier scan mix in.
     */
    @SuppressLint("StaticFieldLeak")
    public final class ScanTask extends AsyncTask {
        public ScanTask() {}

        public ScanTask(byte unused) {
            this();
        }

        /**
         * values is the Integer[] passed to publishProgress, so the cast holds. Each listener gets
         * the stage number (1 after images, 2 after GIFs, 3 after videos), with null as the first
         * argument and a constant 3 as the third.
         */
        @Override
        protected final void onProgressUpdate(Object[] values) {
            Object[] objArray = values;
            for (PhotoActionListener listener : listeners) {
                listener.onImageAction(null, ((Integer[]) objArray)[0], 3);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            imageFiles.clear();
            imageInfos.clear();
            gifFiles.clear();
            gifInfos.clear();
            videoFiles.clear();
            videoInfos.clear();
            audioFiles.clear();
            voiceFiles.clear();
            documentFiles.clear();
        }

        /**
         * Runs on the main thread after doInBackground returns, by which point all three stages
         * have been filled.
         */
        @Override
        protected final void onPostExecute(Object object) {
            for (PhotoActionListener listener : listeners) {
                listener.onRefresh();
            }
        }

        /**
         * Results from the image folder and the profile photo folder are merged before sorting, so
         * both sources share one ordering; an empty result is skipped. Each stage publishes its
         * progress number only after its lists are filled.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            List<File> photoList = new ArrayList<>();
            List<File> originalImageList = JunkFileUtils.listFiles(new File(imagesDir));
            if (!originalImageList.isEmpty()) {
                photoList.addAll(originalImageList);
            }
            List<File> profileFileList = JunkFileUtils.listFiles(new File(profilePhotosDir));
            if (!profileFileList.isEmpty()) {
                photoList.addAll(profileFileList);
            }
            List<File> sorted = JunkFileUtils.sortByLastModified(photoList);
            imageFiles.addAll(sorted);
            // imageInfos is built from the same sorted list, so index i in imageInfos and
            // imageFiles refers to the same file.
            for (File imageFile : sorted) {
                imageInfos.add(new ImageInfo(imageFile));
            }
            publishProgress(new Integer[] {1});
            scanGifs();
            publishProgress(new Integer[] {2});
            scanVideos();
            publishProgress(new Integer[]{3});
            return null;
        }
    }

    /**
     * Appends rather than replaces, so it relies on the caller having cleared gifFiles and
     * gifInfos first, as ScanTask.onPreExecute does. An empty folder result leaves both lists
     * unchanged.
     */
    public final void scanGifs() {
        List<File> gifSentFiles = JunkFileUtils.listFiles(new File(gifsDir));
        if (!gifSentFiles.isEmpty()) {
            List<File> sorted = JunkFileUtils.sortByLastModified(gifSentFiles);
            gifFiles.addAll(sorted);
            for (File gifFile : sorted) {
                gifInfos.add(new ImageInfo(gifFile));
            }
        }
    }

    /**
     * Follows the same append-only rule as scanGifs: the video lists must be cleared beforehand or
     * entries repeat.
     */
    public final void scanVideos() {
        List<File> sorted = JunkFileUtils.sortByLastModified(JunkFileUtils.listFiles(new File(videoDir)));
        videoFiles.addAll(sorted);
        for (File videoFile : sorted) {
            videoInfos.add(new ImageInfo(videoFile));
        }
    }
    /**
     * Sums File.length over image, video and GIF files. A file that no longer exists adds 0,
     * because File.length returns 0 for it. Example: images of 100 and 200 bytes plus one 50-byte
     * video give 350.
     */
    public final long getTotalSize() {
        long sumSize = 0;
        for (File originalImageFile : imageFiles) {
            sumSize += originalImageFile.length();
        }
        for (File file : videoFiles) {
            sumSize += file.length();
        }
        for (File file : gifFiles) {
            sumSize += file.length();
        }
        return sumSize;
    }

    /**
     * Maps the action string to the list it edits; for example WHATS_APP_JUNK_VOICE selects
     * voiceFiles. Any other string returns without deleting, but only after the analytics event
     * with the set size has been logged. The deletion runs on a new thread, so this method returns
     * before any file is touched.
     */
    public final void deleteJunk(String action, Set<ImageInfo> imageSet, PhotoManager.DeleteCallback callback) {
        Analytics.logEvent("photo_cleaner_delete_photos", "count", String.valueOf(imageSet.size()), "feature", "whatsApp");
        List<File> fileList;
        switch (action) {
            case "WHATS_APP_JUNK_IMAGE":
                fileList = imageFiles;
                break;
            case "WHATS_APP_JUNK_VIDEO":
                fileList = videoFiles;
                break;
            case "WHATS_APP_JUNK_GIF":
                fileList = gifFiles;
                break;
            case "WHATS_APP_JUNK_VOICE":
                fileList = voiceFiles;
                break;
            case "WHATS_APP_JUNK_DOCUMENT":
                fileList = documentFiles;
                break;
            case "WHATS_APP_JUNK_AUDIO":
                fileList = audioFiles;
                break;
            default:
                fileList = null;
                break;
        }
        if (fileList == null) {
            return;
        }
        new Thread(() -> deleteItems(imageSet, fileList, action, callback)).start();
    }

    /**
     * Runs off the main thread and builds the set of items that count as deleted. For each item it
     * deletes the file from disk unless keepFilesOnDisk is set, removes matching File entries,
     * removes the media index row, and removes the item from the ImageInfo list that matches the
     * action.
     */
    private void deleteItems(Set<ImageInfo> imageList, List<File> fileList, String action, PhotoManager.DeleteCallback callback) {
        Set<ImageInfo> deleted = new HashSet<>();
        for (ImageInfo imageInfo : imageList) {
            // A file that could not be deleted stays in every list and is not reported as deleted.
            if (!keepFilesOnDisk) {
                File file = new File(imageInfo.imagePath);
                // When delete returns false and the file is still there, the item is skipped. When
                // delete returns false because the file is already gone, exists is false, so the
                // item still counts as deleted.
                if (!file.delete() && file.exists()) {
                    continue;
                }
            }
            deleted.add(imageInfo);
            // Removes every entry whose absolute path exactly equals imagePath, so duplicate
            // entries for one path are all removed.
            Iterator iterator = fileList.iterator();
            while (iterator.hasNext()) {
                if (TextUtils.equals(((File)iterator.next()).getAbsolutePath(), imageInfo.imagePath)) {
                    iterator.remove();
                }
            }
            // For image, GIF and video actions, removes the index row whose DATA column equals the
            // path. Voice, audio and document actions only log a message here.
            switch (action) {
                case "WHATS_APP_JUNK_GIF":
                case "WHATS_APP_JUNK_VIDEO":
                    AppContext.getContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[] {imageInfo.imagePath});
                    break;
                case "WHATS_APP_JUNK_IMAGE":
                    AppContext.getContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[] {imageInfo.imagePath});
                    break;
                default:
                    Logger.debug("WhatsAppFileManager", "unknown type");
                    break;
            }
            // These removals depend on ImageInfo equality with the selected object.
            if (TextUtils.equals(action, "WHATS_APP_JUNK_IMAGE")) {
                imageInfos.remove(imageInfo);
            } else if (TextUtils.equals(action, "WHATS_APP_JUNK_GIF")) {
                gifInfos.remove(imageInfo);
            } else if (TextUtils.equals(action, "WHATS_APP_JUNK_VIDEO")){
                videoInfos.remove(imageInfo);
            }
        }
        // Hands the collected set to the main thread, because onDeleteFinished touches cleaners,
        // listeners and a toast.
        mainHandler.post(() -> onDeleteFinished(action, deleted, callback));
    }

    /**
     * Runs on the main thread. Example: three items are selected and one is still on disk after a
     * failed delete. imageSet then holds two, the cleaner discards those two, listeners and the
     * callback are told, and the toast shows. If every delete fails, the set is empty: everything
     * still runs except the toast.
     */
    private void onDeleteFinished(String action, Set<ImageInfo> imageSet, PhotoManager.DeleteCallback callback) {
        AdEventLogger.logChance("interstitial_clean_photo_delete");
        AdAlertManager.show("interstitial_clean_photo_delete", "", "", (AdAlertManager.Listener) null);
        switch (action) {
            case "WHATS_APP_JUNK_IMAGE":
                imageCleaner.discardImages(imageSet);
                break;
            case "WHATS_APP_JUNK_GIF":
                gifCleaner.discardImages(imageSet);
                break;
            case "WHATS_APP_JUNK_VIDEO":
                videoCleaner.discardImages(imageSet);
                break;
            default:
                Logger.debug("WhatsAppFileManager", "unknown type");
                break;
        }
        for (PhotoActionListener listener : listeners) {
            listener.onImagesAction(imageSet, action);
        }
        if (callback != null) {
            callback.onComplete();
        }
        if (!imageSet.isEmpty()) {
            Toast.makeText(AppContext.getContext(), AppResources3.string.photo_manager_delete_successfully, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Base class for the three cleaners. Each subclass supplies the action string that deleteJunk
     * switches on.
     */
    public abstract class JunkDeleter extends ImageSelectionModel {
        @Override
        public final void onSelectionAction(final PhotoManager.DeleteCallback callback, String title) {
            // Copies the current selection into a new set, so the background deletion iterates a
            // snapshot rather than the live selection. title is not used.
            PhotoJunkManager.this.deleteJunk(getJunkType(), new HashSet<>(selectedImages), callback);
        }

        abstract String getJunkType();

    }

    /**
     * Sends selection changes to imageSelectionListeners only; deletions go through
     * WHATS_APP_JUNK_IMAGE.
     */
    public final JunkDeleter imageCleaner = new JunkDeleter() {
        @Override
        public final void onImagesSelectionChanged(Set<ImageInfo> selectImageSet, boolean isSelected) {
            for (SelectionListener listener : imageSelectionListeners) {
                listener.onImagesSelectionChanged(selectImageSet, isSelected);
            }
        }

        @Override
        public final void onAllSelectionChanged(boolean isSelected) {
            for (SelectionListener listener : imageSelectionListeners) {
                listener.onAllSelectionChanged(isSelected);
            }
        }

        @Override
        final String getJunkType() {
            return "WHATS_APP_JUNK_IMAGE";
        }
    };

    /**
     * Sends selection changes to gifSelectionListeners only; deletions go through
     * WHATS_APP_JUNK_GIF.
     */
    public final JunkDeleter gifCleaner = new JunkDeleter() {
        @Override
        public final void onImagesSelectionChanged(Set<ImageInfo> selectImageSet, boolean isSelected) {
            for (SelectionListener listener : gifSelectionListeners) {
                listener.onImagesSelectionChanged(selectImageSet, isSelected);
            }
        }

        @Override
        public final void onAllSelectionChanged(boolean isSelected) {
            for (SelectionListener listener : gifSelectionListeners) {
                listener.onAllSelectionChanged(isSelected);
            }
        }

        @Override
        final String getJunkType() {
            return "WHATS_APP_JUNK_GIF";
        }
    };

    /**
     * Sends selection changes to videoSelectionListeners only; deletions go through
     * WHATS_APP_JUNK_VIDEO.
     */
    public final JunkDeleter videoCleaner = new JunkDeleter() {
        @Override
        public final void onImagesSelectionChanged(Set<ImageInfo> selectImageSet, boolean isSelected) {
            for (SelectionListener listener : videoSelectionListeners) {
                listener.onImagesSelectionChanged(selectImageSet, isSelected);
            }
        }

        @Override
        public final void onAllSelectionChanged(boolean isSelected) {
            for (SelectionListener listener : videoSelectionListeners) {
                listener.onAllSelectionChanged(isSelected);
            }
        }

        @Override
        final String getJunkType() {
            return "WHATS_APP_JUNK_VIDEO";
        }
    };
}
