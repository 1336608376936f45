package com.priledor.style.picscollage;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves a captured screenshot as a PNG in Pictures/Screenshots, adds it to the media store, and
 * then calls the capture's finisher on the main thread. A failed save leaves imageUri null. The
 * notification manager of the caller is taken for its signature; this save posts no notification.
 */
public final class CaptureTask extends AsyncTask<CaptureParams, Void, CaptureParams> {

    private final Context context;
    private final String fileName;

    public CaptureTask(Context context, CaptureParams params, NotificationManager notificationManager) {
        this.context = context;
        this.fileName = "Screenshot_" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".png";
    }

    @Override
    protected CaptureParams doInBackground(CaptureParams... paramsArr) {
        CaptureParams params = paramsArr[0];
        if (isCancelled() || params.image == null) {
            return params;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        File file = new File(dir, fileName);
        try {
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                params.image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.Media.WIDTH, params.image.getWidth());
            values.put(MediaStore.Images.Media.HEIGHT, params.image.getHeight());
            values.put(MediaStore.Images.Media.SIZE, file.length());
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            params.imageUri = uri != null ? uri : Uri.fromFile(file);
        } catch (Exception e) {
            Logger.error("CaptureTask", "save failed: " + e.getMessage());
            params.imageUri = null;
        }
        return params;
    }

    @Override
    protected void onPostExecute(CaptureParams params) {
        if (params.finisher != null) {
            params.finisher.run();
        }
    }

    @Override
    protected void onCancelled(CaptureParams params) {
        if (params != null && params.finisher != null) {
            params.finisher.run();
        }
    }
}
