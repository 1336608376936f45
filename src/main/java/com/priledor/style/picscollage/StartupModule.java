/*
 * While the module is shown, it watches the internal and external MediaStore image tables on a
 * background HandlerThread. When the newest image looks like a fresh screenshot, it opens
 * ScreenCaptureDisplayActivity on the main thread. onShow creates the thread and registers two
 * ScreenshotObservers. Any change makes the observer query its own table, and handleMediaUri
 * checks the setting, the bucket name and the file age before posting to the main handler. onHide
 * unregisters both observers and quits the thread, so it relies on onShow having run.
 */
package com.priledor.style.picscollage;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.Calendar;

/**
 * Watches both MediaStore image tables and opens ScreenCaptureDisplayActivity when the newest image sits in
 * a bucket whose name looks like a screenshot folder and was just written.
 */
public final class StartupModule implements AppModule {
    /**
     * Matched as substrings of the lowercased bucket name, so "Screenshots" matches through
     * "screenshot".
     */
    private static final String[] SCREENSHOT_KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture",
            "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap"};
    /**
     * Columns are later found by name, so their order here does not matter.
     */
    private static final String[] MEDIA_COLUMNS = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    private ContentObserver externalObserver;
    private ContentObserver internalObserver;
    private Handler handler;
    private HandlerThread screenObserverContentThread;

    public StartupModule() {
        super();
        // Bound to the main looper, so the activity is started off the observer thread.
        this.handler = new Handler(Looper.getMainLooper());
        Logger.debug("ScreenCaptureService", "construct!");
    }

    @Override
    public final void onShow() {
        Logger.debug("ScreenCaptureService", "onCreate");
        // A new thread is created on each onShow; onHide quits it.
        this.screenObserverContentThread = new HandlerThread("Screenshot_Observer");
        screenObserverContentThread.start();
        Handler screenObserverHandler = new Handler(screenObserverContentThread.getLooper());
        this.internalObserver = new ScreenshotObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, screenObserverHandler);
        this.externalObserver = new ScreenshotObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, screenObserverHandler);
        ContentResolver contentResolver = AppContext.getContext().getContentResolver();
        if (contentResolver != null) {
            // The observers are registered only when a resolver exists, and onHide applies the
            // same check before unregistering.
            contentResolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, this.internalObserver);
            contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, this.externalObserver);
        }
    }

    @Override
    public final void onHide() {
        Logger.debug("ScreenCaptureService", "onDestroy");
        ContentResolver contentResolver = AppContext.getContext().getContentResolver();
        if (contentResolver != null) {
            contentResolver.unregisterContentObserver(this.internalObserver);
            contentResolver.unregisterContentObserver(this.externalObserver);
        }
        this.screenObserverContentThread.quit();
    }

    private static boolean isScreenshotName(String name) {
        // A null bucket name throws here; handleMediaUri catches the exception and prints it.
        String lowerName = name.toLowerCase();
        for (String keyword : StartupModule.SCREENSHOT_KEYWORDS) {
            if (lowerName.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private void showDisplayDialog(String path) {
        // The file path is wrapped as a FILE-type ImageSource2 string, then parsed into the Uri
        // passed as an extra.
        Uri imageUri = Uri.parse(ImageSource2.ImageSourceType.FILE.wrap(path));
        Logger.debug("ScreenCaptureService", "showDisplayDialog imageUri: " + imageUri.toString());
        Intent intent = new Intent(AppContext.getContext(), ScreenCaptureDisplayActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context is not guaranteed to be an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intent_extra_image_uri", imageUri);
        intent.putExtra("intent_extra_from_where", "ScreenCaptureService");
        AppContext.getContext().startActivity(intent);
    }

    private void handleMediaUri(Uri uri) {
        if (!ScreenCaptureSettings.isScreenCaptureEnabled()) {
            return;
        }
        Cursor cursor = null;
        try {
            // Appending "limit 1" to the sort order returns just the newest row by date_added.
            cursor = AppContext.getContext().getContentResolver().query(uri, StartupModule.MEDIA_COLUMNS, null, null, "date_added desc limit 1");
            // An empty table or a null cursor ends quietly; finally still closes whatever was
            // opened.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int displayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            String data = cursor.getString(dataIndex);
            long dateTaken = cursor.getLong(dateTakenIndex);
            String displayName = cursor.getString(displayNameIndex);
            String bucketDisplayName = cursor.getString(bucketNameIndex);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateTaken);
            Logger.debug("ScreenCaptureService", "handleMediaRowData data: " + data + " dateTaken: " + calendar.getTime().toString() + " displayName: " + displayName + " bucketDisplayName: " + bucketDisplayName);
            if (StartupModule.isScreenshotName(bucketDisplayName)) {
                File file = new File(data);
                long now = System.currentTimeMillis();
                // lastModified gives 0 for a missing file, but the exists check below rejects that
                // case.
                long sinceModified = now - file.lastModified();
                // Example: a dateTaken 3000 ms ago passes; a future timestamp makes the difference
                // negative, and only a recent modification can then qualify.
                long sinceTaken = now - dateTaken;
                // Only a file taken or modified within the last 5 seconds counts as a new screenshot
                if (file.exists() && (sinceTaken < 5000L && sinceTaken > 0L || sinceModified < 5000L && sinceModified > 0L)) {
                    Analytics.logEvent("user_screenshot");
                    // Handing off to the main thread and returning skips the "Not screenshot" log.
                    this.handler.post(() -> this.showDisplayDialog(data));
                    return;
                }
            }
            Logger.debug("ScreenCaptureService", "Not screenshot event.");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * One instance per table; it ignores the URI it is told about and always requeries the table
     * it was built for.
     */
    final class ScreenshotObserver extends ContentObserver {
        private Uri observedUri;

        ScreenshotObserver(Uri observedUri, Handler handler) {
            super(handler);
            this.observedUri = observedUri;
        }

        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Logger.debug("ScreenCaptureService", "onChange selfChange: " + selfChange + " uri: " + uri.toString());
            // Runs on the observer thread, because the handler given to super belongs to that
            // thread.
            StartupModule.this.handleMediaUri(this.observedUri);
        }
    }
}
