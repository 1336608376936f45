/*
 * Converts drawables to bitmaps and blurs bitmaps with a two-pass stack blur of fixed radius 150.
 * The horizontal pass reads each row into separate red, green and blue arrays. The vertical pass
 * then reads those arrays column by column and writes the result back into the pixel array,
 * keeping each pixel's alpha. Each pass slides a triangular window, updating running sums instead
 * of re-adding every pixel. Failures return an unblurred bitmap instead of throwing.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapUtils {

    private static final Bitmap.Config rgb565Config = Bitmap.Config.RGB_565;

    /**
     * Returns a blurred copy of the bitmap, or an unblurred bitmap when the blur fails.
     */
    public static Bitmap blur(final Bitmap original) {
        try {
            return gaussianBlur(original);
        } catch (final ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            return original;
        }
    }

    private static Bitmap gaussianBlur(final Bitmap originalBitmap) {
        Bitmap image;
        int width;
        int height;
        int numPixels;

        // At a scale of 1.0 the scaled bitmap keeps the original size, so this step only yields a
        // same-sized bitmap; any failure here returns the original.
        final float scale = 1.0f;

        try {
            width = Math.round(originalBitmap.getWidth() * scale);
            height = Math.round(originalBitmap.getHeight() * scale);
            image = originalBitmap;
            try {
                image = Bitmap.createScaledBitmap(originalBitmap, width, height,
                        false);
            } catch (final Throwable t) {
                return originalBitmap;
            }
        } catch (final Throwable t) {
            return originalBitmap;
        }

        // With radius 150 each output value averages 301 neighbours per axis, weighted from 1 at
        // the window edges up to 151 at the centre.
        final int radius = 150;

        try {

            final Bitmap bitmap = image.copy(image.getConfig(), true);

            width = bitmap.getWidth();
            height = bitmap.getHeight();
            numPixels = width * height;
            final int[] pixels = new int[numPixels];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            final int widthMinus1 = width - 1;
            final int heightMinus1 = height - 1;

            final int radiusPlus1 = radius + 1;

            // The horizontal pass stores its per-channel results here, so the vertical pass reads
            // finished row results while it writes into pixels.
            final int[] r = new int[numPixels];
            final int[] g = new int[numPixels];
            final int[] b = new int[numPixels];

            int rsum, gsum, bsum, yp, i;
            // rinsum, ginsum, binsum sum the incoming half of the stack, the *outsum values the
            // outgoing half
            int routsum, goutsum, boutsum;
            int p;
            int x, y, i1;

            // The triangular weights sum to (radius + 1)^2; for radius 150 that is 151 * 151 =
            // 22801, the divisor that turns a weighted sum into an average.
            final int divsum = radiusPlus1 * radiusPlus1;
            final int max = Math.max(width, height);
            // vmin caches, per column or row, the index of the pixel that enters the window; it is
            // sized for the longer side because both passes reuse it.
            final int[] vmin = new int[max];


            // The table covers every possible weighted sum of one channel: the largest is 255 *
            // 22801, below 256 * 22801 = 5837056, so div[sum] gives sum / 22801 without a division
            // per pixel.
            final int maxLength = 256 * divsum;
            final int div[] = new int[maxLength];

            for (i1 = 0; i1 < maxLength; i1++) {
                div[i1] = i1 / divsum;
            }

            final int arrDimenOne = 2 * radius + 1;

            // Ring buffer of the 301 channel triples currently in the window; stackpointer marks
            // its centre.
            final int[][] stack = new int[arrDimenOne][3];

            int stackpointer;
            int stackstart;
            int[] sir;
            int rbs;
            int rinsum, ginsum, binsum, yi, yw;

            yw = yi = 0;

            for (y = 0; y < height; y++) {
                rsum = gsum = bsum = 0;
                rinsum = ginsum = binsum = 0;
                routsum = goutsum = boutsum = 0;

                // Fills the window for the start of the row. Indexes left of 0 repeat the first
                // pixel and indexes past the end repeat the last, so the edges are clamped rather
                // than wrapped.
                for (i = -radius; i <= radius; i++) {

                    p = pixels[yi + Math.min(widthMinus1, Math.max(i, 0))];

                    sir = stack[i + radius];

                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0x00ff00) >> 8;
                    sir[2] = (p & 0x0000ff);

                    rbs = radiusPlus1 - Math.abs(i);

                    rsum += sir[0] * rbs;
                    gsum += sir[1] * rbs;
                    bsum += sir[2] * rbs;

                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                }

                stackpointer = radius;

                // Slides the window one pixel right per step. It outputs the current average and
                // subtracts the outgoing sum. It then replaces the oldest entry with the pixel at
                // x + radius + 1 and adds it as incoming. Finally the entry now at the centre
                // moves from the incoming to the outgoing sums.
                for (x = 0; x < width; x++) {

                    r[yi] = div[rsum];
                    g[yi] = div[gsum];
                    b[yi] = div[bsum];

                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;

                    stackstart = stackpointer - radius + arrDimenOne;
                    sir = stack[stackstart % arrDimenOne];

                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];

                    // The entering index depends only on x, so it is computed on the first row and
                    // reused for every later row; it is clamped to the last column.
                    if (y == 0) {
                        vmin[x] = Math.min(x + radius + 1, widthMinus1);
                    }

                    p = pixels[yw + vmin[x]];

                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0x00ff00) >> 8;
                    sir[2] = (p & 0x0000ff);

                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];

                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;

                    stackpointer = (stackpointer + 1) % arrDimenOne;
                    sir = stack[stackpointer % arrDimenOne];

                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];

                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];

                    yi++;
                }
                yw += width;
            }
            for (x = 0; x < width; x++) {

                rsum = gsum = bsum = 0;
                rinsum = ginsum = binsum = 0;
                routsum = goutsum = boutsum = 0;
                // yp starts radius rows above the image; Math.max(0, yp) maps those rows to row 0,
                // clamping the top edge.
                yp = -radius * width;

                for (i = -radius; i <= radius; i++) {
                    yi = Math.max(0, yp) + x;

                    sir = stack[i + radius];

                    sir[0] = r[yi];
                    sir[1] = g[yi];
                    sir[2] = b[yi];

                    rbs = radiusPlus1 - Math.abs(i);

                    rsum += r[yi] * rbs;
                    gsum += g[yi] * rbs;
                    bsum += b[yi] * rbs;

                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }

                    // Once i reaches the last row index yp stops advancing, so window positions
                    // past the bottom repeat the last row; with height 3 every i from 2 up reads
                    // row 2.
                    if (i < heightMinus1) {
                        yp += width;
                    }
                }

                yi = x;
                stackpointer = radius;
                for (y = 0; y < height; y++) {
                    pixels[yi] = (0xff000000 & pixels[yi]) | (div[rsum] << 16)
                            | (div[gsum] << 8) | div[bsum];

                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;

                    stackstart = stackpointer - radius + arrDimenOne;
                    sir = stack[stackstart % arrDimenOne];

                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];

                    final int stackStart = radius + 1;
                    // Computed on the first column only; this overwrites the horizontal pass's
                    // vmin values, which is harmless because that pass has finished. Values are
                    // stored multiplied by width so they index the row-major arrays directly.
                    if (x == 0) {
                        vmin[y] = Math.min(y + stackStart, heightMinus1) * width;
                    }
                    p = x + vmin[y];

                    sir[0] = r[p];
                    sir[1] = g[p];
                    sir[2] = b[p];

                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];

                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;

                    stackpointer = (stackpointer + 1) % arrDimenOne;
                    sir = stack[stackpointer];

                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];

                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];

                    yi += width;
                }
            }

            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            return bitmap;
        } catch (final Throwable t) {
            return image;
        }
    }

    /**
     * Returns a BitmapDrawable's own bitmap directly; other drawables are drawn onto a new RGB_565
     * bitmap of their intrinsic size. Returns null for null input or when creating or drawing the
     * bitmap fails.
     */
    public static Bitmap toBitmap(final Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            // A ColorDrawable has no intrinsic size, so a 2x2 bitmap is used; it is filled with
            // the single colour either way.
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(2, 2, rgb565Config);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), rgb565Config);
            }

            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
