/*
 * Decodes the image at a content URI on a background thread and reports it to a callback on the
 * main thread. The constructor also derives a target size from the screen. decodeBitmap first
 * reads decode info (sample size and orientation) and then decodes with that sample size. It
 * checks for cancellation before each step. onPostExecute routes the outcome to onLoadSucceeded or
 * onLoadFailed.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

public final class BitmapLoadTask extends AsyncTask<Void, Void, Object> {
    private final Uri uri;
    private final int targetWidth;
    private final int targetHeight;
    private LoadCallback listener;

    public interface LoadCallback {
        void onLoadSucceeded(LoadResult result);
        void onLoadFailed();
    }

    public BitmapLoadTask(LoadCallback callback,  Uri uri) {
        this.uri = uri;
        this.listener = callback;

        final DisplayMetrics displayMetrics = AppContext.getInstance().getResources().getDisplayMetrics();
        // Divides by the density only on dense screens, so a 1080x1920 screen at density 2 gives
        // 540x960, while density 1 or lower keeps the full pixel size.
        double scale = displayMetrics.density > 1 ? (1 / displayMetrics.density) : 1;
        this.targetWidth = (int) (displayMetrics.widthPixels * scale);
        this.targetHeight  = (int) (displayMetrics.heightPixels * scale);
    }

    @Override
    protected final Object doInBackground(Void... voids) {
        return decodeBitmap();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A null result means decodeBitmap saw the task cancelled, so no callback fires at all.
        LoadResult loadResult = (LoadResult) result;
        if (loadResult != null) {
            if (listener != null) {
                if (loadResult.bitmap != null) {
                    listener.onLoadSucceeded(loadResult);
                } else {
                    // Error results built from an exception carry a null bitmap and land here, so
                    // the failure callback gets no detail about the cause.
                    listener.onLoadFailed();
                }
            } else {
                // With no listener nobody would own the decoded bitmap, so its pixel memory is
                // released here instead.
                if (loadResult.bitmap != null) {
                    loadResult.bitmap.recycle();
                }
            }
        }
    }

    private LoadResult decodeBitmap() {
        // Any exception from reading or decoding becomes an error LoadResult rather than escaping,
        // and onPostExecute reports that as a failure.
        try {
            // Now decode the bitmap.
            if (!isCancelled()) {
                BitmapDecodeHelper.DecodeInfo sample = BitmapDecodeHelper.readDecodeInfo(AppContext.getInstance(), uri);
                if (!isCancelled()) {
                    final Bitmap bitmap = BitmapDecodeHelper.decode(
                            sample.sampleSize, AppContext.getInstance(), uri);
                    return new LoadResult(uri, bitmap, sample.orientation);
                }
            }
            return null;
        } catch (Exception e) {
            return new LoadResult(uri, e);
        }
    }

    /**
     * This structure carries the full result of decoding the photo.
     */
    public final static class LoadResult {
        public final Uri uri;
        public final Bitmap bitmap;
        /**
         * Unlike the other fields this is not final, so a receiver may change the orientation
         * after delivery.
         */
        public int orientation;
        public final int sampleSize;
        public final Exception error;

        public LoadResult(Uri uri, Bitmap bitmap, int orientation) {
            this.uri = uri;
            this.bitmap = bitmap;
            this.orientation = orientation;
            // Both constructors leave sampleSize at 0, so the result never records the sample size
            // used.
            this.sampleSize = 0;
            this.error = null;
        }

        LoadResult(Uri uri, Exception error) {
            this.uri = uri;
            this.bitmap = null;
            this.orientation = 0;
            this.sampleSize = 0;
            this.error = error;
        }
    }
}
