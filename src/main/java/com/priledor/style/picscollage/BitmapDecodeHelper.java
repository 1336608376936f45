package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo Uri for editing: first its size and EXIF rotation, then the pixels at a power
 * of two sample size that keeps the photo within twice the screen size on each side.
 */
public final class BitmapDecodeHelper {

    public static final class DecodeInfo {
        public final int sampleSize;
        /** Clockwise rotation in degrees from the EXIF orientation. */
        public final int orientation;
        public final int width;
        public final int height;

        DecodeInfo(int sampleSize, int orientation, int width, int height) {
            this.sampleSize = sampleSize;
            this.orientation = orientation;
            this.width = width;
            this.height = height;
        }
    }

    private BitmapDecodeHelper() {
    }

    public static DecodeInfo readDecodeInfo(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + uri);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxSide = 2 * Math.max(metrics.widthPixels, metrics.heightPixels);
        return new DecodeInfo(computeSampleSize(options.outWidth, options.outHeight, maxSide),
                readOrientation(context, uri), options.outWidth, options.outHeight);
    }

    /** The smallest power of two that brings both sides to maxSide or less. */
    static int computeSampleSize(int width, int height, int maxSide) {
        int sampleSize = 1;
        while (maxSide > 0 && (width / sampleSize > maxSide || height / sampleSize > maxSide)) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static Bitmap decode(int sampleSize, Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap;
        try (InputStream in = open(context, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Could not decode " + uri);
        }
        return bitmap;
    }

    private static int readOrientation(Context context, Uri uri) {
        try (InputStream in = open(context, uri)) {
            int orientation = new ExifInterface(in).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static InputStream open(Context context, Uri uri) throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }
}
