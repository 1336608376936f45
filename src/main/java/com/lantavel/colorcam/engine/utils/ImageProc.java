package com.lantavel.colorcam.engine.utils;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * Pixel routines for the photo editor.
 */
public final class ImageProc {

    private static final int ITERATIONS = 200;

    private ImageProc() {
    }

    /**
     * Fills the disc of the given radius around center in dst with colours grown in from the
     * ring just outside it (each pixel repeatedly takes the mean of its four neighbours), so a
     * small blemish disappears into its surroundings. src and dst may be the same mutable bitmap;
     * when they differ, dst must have src's size and src is copied into it first.
     */
    public static void inpaint(Bitmap src, Bitmap dst, PointF center, float radius) {
        int width = src.getWidth();
        int height = src.getHeight();
        if (src != dst) {
            int[] all = new int[width * height];
            src.getPixels(all, 0, width, 0, 0, width, height);
            dst.setPixels(all, 0, width, 0, 0, width, height);
        }
        int left = Math.max(0, (int) Math.floor(center.x - radius) - 1);
        int top = Math.max(0, (int) Math.floor(center.y - radius) - 1);
        int right = Math.min(width - 1, (int) Math.ceil(center.x + radius) + 1);
        int bottom = Math.min(height - 1, (int) Math.ceil(center.y + radius) + 1);
        int w = right - left + 1;
        int h = bottom - top + 1;
        if (w < 3 || h < 3 || radius <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        dst.getPixels(pixels, 0, w, left, top, w, h);
        boolean[] hole = new boolean[w * h];
        float[][] channels = new float[4][w * h];
        float radiusSquared = radius * radius;
        double[] sum = new double[4];
        int ringCount = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                float dx = left + x - center.x;
                float dy = top + y - center.y;
                boolean inside = dx * dx + dy * dy <= radiusSquared && x > 0 && y > 0 && x < w - 1 && y < h - 1;
                hole[i] = inside;
                int c = pixels[i];
                channels[0][i] = (c >>> 24) & 0xff;
                channels[1][i] = (c >> 16) & 0xff;
                channels[2][i] = (c >> 8) & 0xff;
                channels[3][i] = c & 0xff;
                if (!inside) {
                    for (int k = 0; k < 4; k++) {
                        sum[k] += channels[k][i];
                    }
                    ringCount++;
                }
            }
        }
        if (ringCount == 0) {
            return;
        }
        // Start from the mean of the surroundings, then smooth towards the ring's colours.
        for (int i = 0; i < w * h; i++) {
            if (hole[i]) {
                for (int k = 0; k < 4; k++) {
                    channels[k][i] = (float) (sum[k] / ringCount);
                }
            }
        }
        for (int n = 0; n < ITERATIONS; n++) {
            for (int y = 1; y < h - 1; y++) {
                for (int x = 1; x < w - 1; x++) {
                    int i = y * w + x;
                    if (!hole[i]) {
                        continue;
                    }
                    for (int k = 0; k < 4; k++) {
                        float[] ch = channels[k];
                        ch[i] = (ch[i - 1] + ch[i + 1] + ch[i - w] + ch[i + w]) / 4f;
                    }
                }
            }
        }
        for (int i = 0; i < w * h; i++) {
            if (hole[i]) {
                pixels[i] = (clamp(channels[0][i]) << 24) | (clamp(channels[1][i]) << 16)
                        | (clamp(channels[2][i]) << 8) | clamp(channels[3][i]);
            }
        }
        dst.setPixels(pixels, 0, w, left, top, w, h);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
