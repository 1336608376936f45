/*
 * Static helpers for the photo manager: queryAllImages turns MediaStore rows into ImageInfo
 * records, newest first, and the decode helpers turn their paths into 64 x 64 thumbnails or
 * downscaled full images. The path checks classify a file as a screenshot or camera shot by a
 * substring of its parent directory path and by whether it lies under the public DCIM or Pictures
 * directory, both resolved once at class load. The remaining methods work on pixel data: splitting
 * a colour into RGB, multiplying 64 x 64 matrices and scoring sharpness as the variance of a
 * Laplacian.
 */
package com.tormerio.feature.photomanager.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tormerio.feature.photomanager.model.ImageInfo;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.ImageLoader3;
import com.priledor.style.picscollage.ImageOptions;

import java.io.File;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImageUtils {
    private static final String[] mediaProjection = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED,
    };

    /**
     * Resolved once in the static block; isInStandardDirectory compares paths against these
     * prefixes.
     */
    private static final File dcimDirectory;
    private static final File picturesDirectory;

    static {
        dcimDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    public static String formatDate(long date) {
        // Expects milliseconds, such as getDateModifiedMillis returns; a new formatter per call
        // means no SimpleDateFormat, which is not thread-safe, is shared.
        return new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault()).format(new Date(date));
    }


    public static List<ImageInfo> queryAllImages() {

        List<ImageInfo> imageInfoList = new ArrayList<>();
        Cursor cursor = AppContext.getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                mediaProjection, null,
                null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // A null cursor yields an empty list rather than null, so callers can iterate without
        // checking.
        if (cursor == null) {
            return imageInfoList;
        }

        try {
            while (cursor.moveToNext()) {
                final long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                // MediaStore stores this column in seconds, the unit ImageInfo keeps for
                // dateModified.
                final long dataAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                final String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                imageInfoList.add(new ImageInfo(size, dataAdded, data));
            }
        } finally {
            // Closed in finally so the cursor is released even when getColumnIndexOrThrow throws
            // for a missing column.
            cursor.close();
        }


        return imageInfoList;
    }


    public static Bitmap loadThumbnail(String imagePath) {
        try {
            // get() blocks the calling thread until the loader delivers the bitmap or fails, and
            // any failure drops through to the direct decode below.
            return scaleToThumbnail(ImageLoader3
                    .with(AppContext.getContext())
                    .asBitmap()
                    .load(imagePath)
                    .apply(new ImageOptions().thumbnailOptions())
                    .submit().get());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fall back to decoding the file directly with a coarse sample size
        int[] dimensions = getImageDimensions(imagePath);
        int width = dimensions[0];
        int height = dimensions[1];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Divides each side by 256 and keeps the smaller quotient, so 1024 x 768 gives 3; the
        // decoder treats values below 1 as 1. Both paths end in the same 64 x 64 scaling.
        options.inSampleSize = Math.min(width / 256, height / 256);

        return scaleToThumbnail(BitmapFactory.decodeFile(imagePath, options));
    }

    public static Bitmap decodeScaledBitmap(String path) {

        int[] dimensions = getImageDimensions(path);

        int width = dimensions[0];
        int height = dimensions[1];

        // Odd sides are rounded up to even before the target is chosen, so 1001 x 750 is treated
        // as 1002 x 750.
        if (width % 2 == 1) {
            width++;
        }
        if (height % 2 == 1) {
            height++;
        }

        int longSide = (width > height ? width : height);
        int shortSide = (width > height ? height : width);

        double scale = (double) shortSide / (double) longSide;

        //sample size of final image
        int sampleSize = 1;

        int reqWidth;
        int reqHeight;

        // Chooses a requested short x long size from the aspect ratio. Near-square images (ratio
        // above 9:16) whose long side is 832 to 2494 px are halved and those from 2495 to 5119 px
        // are quartered. The other near-square sizes, and ratios between 1:2 and 9:16, divide by
        // floor(longSide / 640), at least 1. Narrower images divide by ceil(longSide / (640 /
        // scale)), so 3000 x 1000 (scale 1/3) gives ceil(3000 / 1920) = 2 and a request of 500 x
        // 1500.
        if (scale <= 1.0 && scale > 9.0 / 16.0) {
            if (longSide >= 832 && longSide < 2495) {
                reqWidth = shortSide / 2;
                reqHeight = longSide / 2;
            } else if (longSide >= 2495 && longSide < 5120) {
                reqWidth = shortSide / 4;
                reqHeight = longSide / 4;
            } else {
                sampleSize = (int) (longSide / 640.0);
                if (sampleSize <= 0) {
                    sampleSize = 1;
                }
                reqWidth = shortSide / sampleSize;
                reqHeight = longSide / sampleSize;
            }
        } else if (scale <= 9.0 / 16.0 && scale > 1.0 / 2.0) {
            sampleSize = (int) (longSide / 640.0);
            if (sampleSize <= 0) {
                sampleSize = 1;
            }
            reqWidth = shortSide / sampleSize;
            reqHeight = longSide / sampleSize;
        } else {
            sampleSize = (int) Math.ceil(longSide / (640.0 / scale));
            reqWidth = shortSide / sampleSize;
            reqHeight = longSide / sampleSize;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        // Raw height and width of image
        int originHeight = options.outHeight;
        int originWidth = options.outWidth;
        int inSampleSize = 1;

        // Doubles the sample size while both halved sides still exceed the request, which yields a
        // power of two.
        if (originHeight > reqHeight || originWidth > reqWidth) {
            int halfHeight = originHeight / 2;
            int halfWidth = originWidth / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // These ratios compare the long side with reqHeight and the short side with reqWidth, and
        // when either exceeds 1 the larger one replaces the power of two above. For 4000 x 3000
        // the request is 750 x 1000: the loop stops at 2, both ratios are 4, so the decode uses
        // inSampleSize 4, roughly 1000 x 750.
        int widthRatio = (int) Math.ceil(Math.max(options.outHeight, options.outWidth) / (float) reqHeight);
        int heightRatio = (int) Math.ceil(Math.min(options.outHeight, options.outWidth) / (float) reqWidth);

        //If either ratio is greater than 1,
        //one of the sides of the image is greater than the requested size
        if (widthRatio > 1 || heightRatio > 1) {
            if (widthRatio > heightRatio) {
                options.inSampleSize = widthRatio;
            } else {
                options.inSampleSize = heightRatio;
            }
        }

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Bounds-only decode, so no pixels are allocated; the result is {width, height} as the decoder
     * reports them.
     */
    private static int[] getImageDimensions(String path) {
        final BitmapFactory.Options imageDecodeOptions = new BitmapFactory.Options();
        final int[] size = new int[2];
        imageDecodeOptions.inJustDecodeBounds = true;
        imageDecodeOptions.inSampleSize = 1;
        BitmapFactory.decodeFile(path, imageDecodeOptions);
        size[0] = imageDecodeOptions.outWidth;
        size[1] = imageDecodeOptions.outHeight;
        return size;
    }

    public static boolean isScreenshot(ImageInfo imageInfo) {
        return isScreenshotPath(imageInfo.imagePath);
    }

    private static boolean isScreenshotPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        try {
            // Matches case-insensitively anywhere in the parent path, as in
            // .../Pictures/Screenshots/a.png; a path with no parent throws inside the try and
            // yields false.
            return file.getParent().toLowerCase().contains("screenshot") && isInStandardDirectory(file);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isInStandardDirectory(File file) {

        try {
            // Case-insensitive string prefix tests, so a path counts when it starts with either
            // public directory's path.
            return file.getPath().toLowerCase().startsWith(dcimDirectory.getPath().toLowerCase())
                    || file.getPath().toLowerCase().startsWith(picturesDirectory.getPath().toLowerCase());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isCameraImage(ImageInfo imageInfo) {
        return isCameraPath(imageInfo.imagePath);
    }

    private static boolean isCameraPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        try {
            // Same rule as the screenshot check, with "camera" as the required substring of the
            // parent path.
            return file.getParent().toLowerCase().contains("camera") && isInStandardDirectory(file);
        } catch (Exception e) {
            return false;
        }
    }


    private static Bitmap scaleToThumbnail(Bitmap bitmap) {

        int width = 64;
        int height = 64;
        Bitmap sacled = null;
        try {
            // Scales to a fixed 64 x 64 without filtering and ignores the aspect ratio; if scaling
            // throws NullPointerException the method returns null, so callers must handle null.
            sacled = Bitmap.createScaledBitmap(bitmap, width, height, false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return sacled;
    }


    /**
     * rgb must hold at least three elements; alpha is dropped.
     */
    public static void extractRgb(int pixel, int[] rgb) {
        rgb[0] = Color.red(pixel);
        rgb[1] = Color.green(pixel);
        rgb[2] = Color.blue(pixel);
    }


    /**
     * Product of two n x n matrices flattened row-major, returned the same way (the work of the
     * app's libimage, done here in Java).
     */
    private static double[] nativeMatrixMultiply(double[] arr1, double[] arr2, int n) {
        double[] product = new double[n * n];
        for (int i = 0; i < n; i++) {
            for (int k = 0; k < n; k++) {
                // Loops in i-k-j order so the inner loop walks rows of both arrays in sequence,
                // and skips a zero entry of arr1 because it adds nothing to the row.
                double a = arr1[i * n + k];
                if (a == 0) {
                    continue;
                }
                for (int j = 0; j < n; j++) {
                    product[i * n + j] += a * arr2[k * n + j];
                }
            }
        }
        return product;
    }

    public static double[][] multiplyMatrices(double[][] m1, double[][] m2) {

        // Size is fixed at 64: both inputs need at least 64 rows of at least 64 values, and only
        // the top-left 64 x 64 block is used.
        int n = 64;
        double[] arr1 = new double[n * n];
        double[] arr2 = new double[n * n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(m1[i], 0, arr1, i * n, n);
            System.arraycopy(m2[i], 0, arr2, i * n, n);
        }
        double[] product = nativeMatrixMultiply(arr1, arr2, n);
        double[][] result = (double[][]) Array.newInstance(double.class, n, n);
        for (int i = 0; i < n; i++) {
            System.arraycopy(product, i * n, result[i], 0, n);
        }
        return result;
    }


    public static long computeLaplacianVariance(int[] rgba, int width, int height) {
        final long clarityThreshold = 100;
        return nativeLaplacianVariance(rgba, width, height, clarityThreshold);
    }

    /**
     * Variance of the 4-neighbour Laplacian of the luminance (weights 299/587/114), over the
     * interior pixels of a width x height image packed row by row (the work of the app's libimage,
     * done here in Java). Sharp edges give a large variance, a blurred image a small one; the
     * threshold is the one the stored clarity_params name, which PhotoFilter applies to the result.
     */
    private static long nativeLaplacianVariance(int[] rgba, int width, int height, long clarityThreshold) {
        // Images under 3 px in either direction, or arrays shorter than width x height, score 0,
        // which leaves the interior loop at least one pixel to sample.
        if (width < 3 || height < 3 || rgba.length < width * height) {
            return 0;
        }
        int[] gray = new int[width * height];
        for (int i = 0; i < gray.length; i++) {
            int pixel = rgba[i];
            // Integer luminance on a 0 to 255 scale; white gives (299 + 587 + 114) * 255 / 1000 =
            // 255.
            gray[i] = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
        }
        double sum = 0;
        double sumSquares = 0;
        long count = 0;
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                // A pixel of 0 with four neighbours of 255 gives 1020, while a flat region gives
                // 0.
                int laplacian = gray[i - 1] + gray[i + 1] + gray[i - width] + gray[i + width] - 4 * gray[i];
                sum += laplacian;
                sumSquares += (double) laplacian * laplacian;
                count++;
            }
        }
        // Variance is the mean of squares minus the squared mean; a 3 x 3 image has one interior
        // pixel, so count is 1 and the result is 0.
        double mean = sum / count;
        return Math.round(sumSquares / count - mean * mean);
    }

}
