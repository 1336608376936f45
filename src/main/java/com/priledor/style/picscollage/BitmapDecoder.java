package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Cuts the crop window out of a bitmap.
 */
public final class BitmapDecoder {

    /** A cropped bitmap and the sample size it was taken at (1: full resolution). */
    public static final class BitmapSampled {
        public final Bitmap bitmap;
        public final int sampleSize;

        BitmapSampled(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
        }
    }

    private BitmapDecoder() {
    }

    /**
     * points are the window's corners as x,y pairs in bitmap pixels. The window is clipped to the
     * bitmap; with fixAspectRatio it is trimmed, about its centre, to exactly aspectRatioX by
     * aspectRatioY.
     */
    public static BitmapSampled cropBitmap(Bitmap bitmap, float[] points, boolean fixAspectRatio,
                                           int aspectRatioX, int aspectRatioY) {
        Rect rect = getRectFromPoints(points, bitmap.getWidth(), bitmap.getHeight(),
                fixAspectRatio, aspectRatioX, aspectRatioY);
        Bitmap result = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        return new BitmapSampled(result, 1);
    }

    static Rect getRectFromPoints(float[] points, int imageWidth, int imageHeight,
                                  boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < points.length; i += 2) {
            left = Math.min(left, points[i]);
            right = Math.max(right, points[i]);
            top = Math.min(top, points[i + 1]);
            bottom = Math.max(bottom, points[i + 1]);
        }
        Rect rect = new Rect(Math.round(Math.max(0, left)), Math.round(Math.max(0, top)),
                Math.round(Math.min(imageWidth, right)), Math.round(Math.min(imageHeight, bottom)));
        if (fixAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            int width = rect.width();
            int height = rect.height();
            if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
                int newWidth = Math.round((float) height * aspectRatioX / aspectRatioY);
                rect.left += (width - newWidth) / 2;
                rect.right = rect.left + newWidth;
            } else {
                int newHeight = Math.round((float) width * aspectRatioY / aspectRatioX);
                rect.top += (height - newHeight) / 2;
                rect.bottom = rect.top + newHeight;
            }
        }
        // Never empty: Bitmap.createBitmap needs at least one pixel.
        if (rect.width() < 1) {
            rect.right = Math.min(imageWidth, rect.left + 1);
            rect.left = rect.right - 1;
        }
        if (rect.height() < 1) {
            rect.bottom = Math.min(imageHeight, rect.top + 1);
            rect.top = rect.bottom - 1;
        }
        return rect;
    }
}
