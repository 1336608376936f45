/*
 * Decodes image bytes into a bitmap scaled down to about 51,200 pixels, applies a Matrix to a
 * bitmap, and mirrors a bitmap horizontally or vertically. decodeSampledBitmap decodes in two
 * passes and uses calculateInSampleSize between them to choose the sample size. BitmapMatrix pairs
 * a bitmap with a Matrix that starts as the identity.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

public final class BitmapRotator {
    public static final class BitmapMatrix {
        public Bitmap bitmap;
        public Matrix matrix;

        public BitmapMatrix(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.matrix = new Matrix();
        }
    }

    public static final Bitmap createMatrixBitmap(Bitmap bitmap, Matrix matrix) {
        // Filtering is switched on, so scaled or rotated output is smoothed.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    public static Bitmap decodeSampledBitmap(byte[] data) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels. An outWidth or
            // outHeight of -1 means the bytes could not be decoded, and null is returned.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            Logger.error("Got oom exception " + e);
        }
        return bitmap;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options) {
        // Aims for about 51,200 output pixels. For 1920x1080 this gives sqrt(40.5)≈6.36, ceil 7,
        // rounded up to the power of two 8. For 4000x3000 it gives sqrt(234.4)≈15.3, ceil 16, and
        // above 8 it rounds up to a multiple of 8, so it stays 16. Images of 51,200 pixels or
        // fewer get 1.
        double ceil = Math.sqrt(((double) options.outWidth) * ((double) options.outHeight) / 51200.0d);
        int scale = (int) Math.ceil(ceil);
        int roundedSize;
        if (scale > 8) {
            roundedSize = ((scale + 7) / 8) * 8;
        } else {
            roundedSize = 1;
            while (roundedSize < scale) {
                roundedSize <<= 1;
            }
        }
        return roundedSize;
    }

    public static Bitmap flipBitmap(Bitmap src, int type) {
        int width = src.getWidth();
        int height = src.getHeight();
        Canvas canvas = new Canvas();
        Matrix matrix = new Matrix();
        float ay = 1.0f;
        float ax = 1.0f;
        // Type 0 mirrors left to right and type 1 top to bottom; any other type returns src
        // itself.
        if (type == 0) {
            ax = -1.0f;
        } else if (type == 1) {
            ay = -1.0f;
        } else {
            return src;
        }
        matrix.postScale(ax, ay);
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        src = dst;
        canvas.drawBitmap(dst, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
        return src;
    }
}
