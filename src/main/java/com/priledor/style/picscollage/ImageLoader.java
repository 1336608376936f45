/*
 * Loads image files and video thumbnails into ImageViews off the main thread. It uses a lazily
 * created singleton that owns a five-thread pool, a main-looper Handler and an LRU memory cache
 * keyed by path. loadInto tags the view with its path. On a cache hit it posts a DisplayTask to
 * the main thread. On a miss it shows a grey placeholder and queues a LoadTask, VideoLoadTask or
 * EncryptedLoadTask on the pool. Each task decodes on a worker, caches any non-null result and
 * posts a DisplayTask, which draws only if the view's tag still equals the path, so views reused
 * for another path drop stale results.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private static ImageLoader instance;
    /**
     * A single drawable instance is shared by every view that is waiting for its bitmap.
     */
    private static final Drawable placeholder;
    static {
        placeholder = new ColorDrawable(Color.parseColor("#ffadadad"));
    }

    private Handler mainHandler;
    private ExecutorService executor;
    public LruMemoryCache<String, Bitmap> memoryCache;

    private ImageLoader() {
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newFixedThreadPool(5);
        // The cache budget is in bytes: one sixteenth of the maximum heap, e.g. a 256 MB heap
        // gives a 16 MB cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 16);
        memoryCache = new LruMemoryCache<String, Bitmap>(maxMemory) {
            @Override
            public final int sizeOf(String key, Bitmap value) {
                // Measures entries in bytes to match the budget above, e.g. a 1000x1000 ARGB_8888
                // bitmap has 4000 row bytes × 1000 rows = 4,000,000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * The first call creates the instance; the lock plus the second null check stop two threads
     * racing past the outer check from both building one.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public final void displayImage(ImageView view, String path, boolean isVideo, int width, int reqWidth, int reqHeight) {
        loadInto(view, path, isVideo, false, width, reqWidth, reqHeight);
    }
    public final void displayImage(ImageView view, String path, boolean isVideo, boolean isCrypted, int width, int reqWidth, int reqHeight) {
        loadInto(view, path, isVideo, isCrypted, width, reqWidth, reqHeight);
    }

    /**
     * The parameter named width reaches LoadTask and EncryptedLoadTask as their rotation value;
     * video tasks ignore it.
     */
    private void loadInto(ImageView view, String path, boolean isVideo, boolean isCrypted, int width, int reqWidth, int reqHeight) {
        // The tag must be set before any work is queued, because DisplayTask compares it with the
        // path to decide whether the result still belongs to this view.
        view.setTag(path);
        Bitmap bitmap = getBitmapFromCache(path);
        if (bitmap == null) {
            LoadTask loadTask;
            // Clears whatever a reused view was showing while the new bitmap loads.
            view.setImageDrawable(ImageLoader.placeholder);
            // isVideo is checked first, so a path flagged both as video and as crypted goes
            // through the video thumbnail task.
            if (isVideo) {
                loadTask = new VideoLoadTask(view, path, reqWidth, reqHeight);
            } else if (isCrypted) {
                loadTask = new EncryptedLoadTask(view, path, width, reqWidth, reqHeight);
            } else {
                loadTask = new LoadTask(view, path, width, reqWidth, reqHeight);
            }
            this.executor.execute(loadTask);
        } else {
            DisplayTask task = new DisplayTask();
            task.view = view;
            task.path = path;
            task.bitmap = bitmap;
            task.callback = null;
            // Even a cached bitmap is shown through the main handler, so the view updates on a
            // later main-looper pass rather than inside this call.
            this.mainHandler.post(task);
        }
    }

    public interface DisplayCallback {
    }

    final class DisplayTask implements Runnable {
        String path;
        Bitmap bitmap;
        ImageView view;
        DisplayCallback callback;

        private DisplayTask() {}

        @Override
        public final void run() {
            // A null bitmap means the load failed, so the placeholder stays. A view whose tag
            // changed to another path keeps its newer image.
            if (path.equals(view.getTag())) {
                if (bitmap == null) {
                    view.setImageDrawable(ImageLoader.placeholder);
                } else {
                    view.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Builds a MICRO_KIND video thumbnail; the requested size is stored but does not affect the
     * thumbnail, and rotation stays 0.
     */
    final class VideoLoadTask extends LoadTask {
        private String videoPath;

        VideoLoadTask(ImageView imageView, String path, int reqWidth, int reqHeight) {
            super(imageView, path, reqWidth, reqHeight);
            this.videoPath = path;
        }

        @Override
        public final void run() {
            if (TextUtils.isEmpty(videoPath)) {
                Log.e("Album", "The image path is null");
                return;
            }
            // createVideoThumbnail can return null. putBitmapToCache skips nulls, so a failed
            // thumbnail is retried on the next display request.
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
            ImageLoader.this.putBitmapToCache(videoPath, thumbnail);
            DisplayTask displayTask = new DisplayTask();
            displayTask.bitmap = thumbnail;
            displayTask.view = view;
            displayTask.path = videoPath;
            displayTask.callback = callback;
            ImageLoader.this.mainHandler.post(displayTask);
        }

    }

    final class EncryptedLoadTask extends LoadTask {

        private ImageSize imageSize;

        /**
         * The 4-argument super constructor leaves LoadTask.rotation at 0; here rotation instead
         * goes into imageSize with the requested size, for the sample and scale calculations.
         */
        EncryptedLoadTask(ImageView imageView, String path, int rotation, int reqWidth, int reqHeight) {
            super(imageView, path, reqWidth, reqHeight);
            imageSize = new ImageSize(reqWidth, reqHeight, rotation);
        }

        @Override
        public final void run() {
            if (TextUtils.isEmpty(this.path)) {
                Log.e("Album", "The image path is null");
                return;
            }
            Bitmap bitmap = decryptAndDecode();
            ImageLoader.this.putBitmapToCache(this.path, bitmap);
            DisplayTask displayTask = new DisplayTask();
            displayTask.bitmap = bitmap;
            displayTask.view = this.view;
            displayTask.path = this.path;
            displayTask.callback = this.callback;
            ImageLoader.this.mainHandler.post(displayTask);
        }

        /**
         * Copies the ".cdata" file through PhotoLockUtils.stripMarkers into a sibling ".temp"
         * file, then decodes that file in two passes. It reads the bounds, picks a sample size
         * from them, decodes, and scales by the factor SampleSizeCalculator gives. A missing or
         * empty file, or any exception, yields null.
         */
        private Bitmap decryptAndDecode() {
            File encryptedPhotoFile = null;
            File tmpFile = null;
            Bitmap bitmap = null;
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            BufferedInputStream inputStream = null;
            InputStream resettableStream = null;
            try {
                encryptedPhotoFile = new File(this.path);
                if (encryptedPhotoFile.exists() && encryptedPhotoFile.length() > 0) {
                    fileInputStream = new FileInputStream(encryptedPhotoFile);
                    // e.g. "/x/p.jpg.cdata" gives "/x/p.jpg.temp". A path without ".cdata" makes
                    // lastIndexOf return -1, so substring throws, and the catch below returns
                    // null.
                    tmpFile = new File(this.path.substring(0, this.path.lastIndexOf(".cdata")) + ".temp");
                    fileOutputStream = new FileOutputStream(tmpFile);
                    PhotoLockUtils.stripMarkers(encryptedPhotoFile, fileInputStream, fileOutputStream);
                    // Closing here pushes all written bytes into the temp file before its length
                    // is checked and it is reopened for reading.
                    fileOutputStream.close();
                    fileInputStream.close();
                    if (tmpFile.exists() && tmpFile.length() > 0) {
                        inputStream = new BufferedInputStream(new FileInputStream(tmpFile));
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Bounds-only decoding fills outWidth and outHeight without allocating
                        // pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, options);
                        int densityDpi = ExifDefaults.DEFAULT_DENSITY_DPI;
                        if (view != null) {
                            densityDpi = new ExifReader(view).getOrientation();
                        }
                        int sampleSize = SampleSizeCalculator.computeSampleSize(new ImageSize(options.outWidth, options.outHeight), this.imageSize, densityDpi, false);
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = sampleSize;
                        // The bounds pass has already consumed bytes from inputStream, so the full
                        // decode reads through the stream returned by getResettableStream for the
                        // temp file.
                        resettableStream = PhotoLockUtils.getResettableStream(inputStream, tmpFile);
                        bitmap = BitmapFactory.decodeStream(resettableStream, new Rect(-1, -1, -1, -1), options);
                        Matrix matrix = new Matrix();
                        // A decode that returned null fails at getWidth, and the catch turns that
                        // into a null result.
                        float scale = SampleSizeCalculator.computeScale(new ImageSize(bitmap.getWidth(), bitmap.getHeight(), 0), this.imageSize, densityDpi, false);
                        // At exactly 1.0 the matrix stays identity, so createBitmap only copies or
                        // returns the source unchanged.
                        if (Float.compare(scale, 1.0f) != 0) {
                            matrix.setScale(scale, scale);
                        }
                        Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        // createBitmap can hand back the source itself; the source is recycled
                        // only when a distinct copy was made.
                        if (createBitmap != bitmap) {
                            bitmap.recycle();
                            bitmap = createBitmap;
                        }
                    }
                } else {
                    Logger.error("PrivateImageTaskThread encryptedPhotoFile " + this.path + " is invalid!");
                }
                // Deleted here after success, and again in finally so an exception also removes
                // the plain decoded copy.
                if (tmpFile != null && tmpFile.exists()) {
                    tmpFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                IoUtils.closeQuietly(resettableStream);
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(fileOutputStream);
                IoUtils.closeQuietly(fileInputStream);
                if (tmpFile != null && tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
            return bitmap;
        }
    }

    /**
     * Base task for plain image files. It decodes at the requested size, or at a size derived from
     * the view when either requested dimension is 0, then caches the bitmap and posts it for
     * display. The other two tasks reuse its fields and override run.
     */
    class LoadTask implements Runnable {
        protected DisplayCallback callback;
        protected int reqWidth;
        protected int reqHeight;
        protected int rotation;
        protected ImageView view;
        protected String path;

        LoadTask(ImageView imageView, String path, int rotation, int reqWidth, int reqHeight) {
            this.path = path;
            this.view = imageView;
            this.rotation = rotation;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
            this.callback = null;
        }

        /**
         * Leaves rotation at its default 0.
         */
        LoadTask(ImageView imageView, String path, int reqWidth, int reqHeight) {
            this.path = path;
            this.view = imageView;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
            this.callback = null;
        }

        @Override
        public void run() {
            Bitmap bitmap;

            if (TextUtils.isEmpty(this.path)) {
                Log.e("Album", "The image path is null");
                return;
            }

            if (this.reqWidth == 0 || this.reqHeight == 0) {
                // fall back to the view's size, or the screen size
                int[] viewSize = new int[2];
                DisplayMetrics displayMetrics = this.view.getContext().getResources().getDisplayMetrics();
                ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
                // Without layout params the whole screen size is the target. A MATCH_PARENT or
                // fixed-size view uses its measured size. A view not yet measured reads 0, which
                // the checks below also replace with the screen size.
                if (layoutParams == null) {
                    viewSize[0] = displayMetrics.widthPixels;
                    viewSize[1] = displayMetrics.heightPixels;
                } else {
                    // WRAP_CONTENT has no useful size, so it falls back to the screen.
                    viewSize[0] = layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : this.view.getMeasuredWidth();
                    viewSize[1] = layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : this.view.getMeasuredHeight();
                    if (viewSize[0] <= 0) {
                        viewSize[0] = displayMetrics.widthPixels;
                    }
                    if (viewSize[1] <= 0) {
                        viewSize[1] = displayMetrics.heightPixels;
                    }
                }
                bitmap = decodeSampledBitmap(this.path, this.rotation, viewSize[0], viewSize[1]);
            } else {
                bitmap = decodeSampledBitmap(this.path, this.rotation, this.reqWidth, this.reqHeight);
            }

            // Null results from a missing file or failed decode are not cached, so the next
            // request retries.
            ImageLoader.this.putBitmapToCache(this.path, bitmap);
            DisplayTask displayTask = new DisplayTask();
            displayTask.bitmap = bitmap;
            displayTask.view = this.view;
            displayTask.path = this.path;
            displayTask.callback = this.callback;
            ImageLoader.this.mainHandler.post(displayTask);
        }
    }

    /**
     * Two-pass decode. The first pass reads bounds only to choose inSampleSize. The loop then
     * reopens the file and decodes it, rotating when rotation is nonzero. A missing file returns
     * null, and an IOException such as the file vanishing between passes also returns null.
     */
    private static Bitmap decodeSampledBitmap(String path, int rotation, int reqWidth, int reqHeight) {
        BufferedInputStream inputStream = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            inputStream = new BufferedInputStream(new FileInputStream(file));
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            inputStream = null;
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;

            Bitmap rotateBm = null;
            boolean decodeSuccess = false;
            // retry with a doubled sample size until decoding and rotation succeed
            do {
                if (decodeSuccess) {
                    if (inputStream == null) {
                        return rotateBm;
                    }
                    try {
                        inputStream.close();
                        return rotateBm;
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                        return rotateBm;
                    }
                }
                inputStream = new BufferedInputStream(new FileInputStream(file));
                try {
                    rotateBm = BitmapFactory.decodeStream(inputStream, null, options);
                    decodeSuccess = true;
                    if (rotation != 0 && rotation != 0.0f) {
                        Matrix matrix = new Matrix();
                        if (rotation != 0.0f) {
                            matrix.postRotate((float) rotation);
                        }
                        rotateBm = BitmapRotator.createMatrixBitmap(rotateBm, matrix);
                    }
                } catch (Exception | OutOfMemoryError e) {
                    decodeSuccess = false;
                    // e.g. a pass at inSampleSize 2 that runs out of memory retries at 4, decoding
                    // about a quarter as many pixels.
                    options.inSampleSize *= 2;
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } while (inputStream != null);

            return rotateBm;
        } catch (IOException e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        }
    }

    /**
     * Finds the smallest power of two whose integer division brings both dimensions within the
     * target. For example, 4000x3000 into 1080x1920: 4000/1 and 4000/2 exceed 1080, while 4000/4 =
     * 1000 and 3000/4 = 750 fit, so 4 is returned. Failed bounds (-1) or an image already within
     * the target gives 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            while (height / inSampleSize > reqHeight || width / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public final Bitmap getBitmapFromCache(String path) {
        return memoryCache.get(path);
    }

    public final void putBitmapToCache(String path, Bitmap bitmap) {
        // Stores a path only once, so the first non-null bitmap cached for a path stays until the
        // LRU evicts it; later loads of that path do not replace it.
        if (getBitmapFromCache(path) == null && bitmap != null) {
            memoryCache.put(path, bitmap);
        }
    }
}
