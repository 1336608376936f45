/*
 * Computes 64-bit perceptual hashes of an image's thumbnail, one per colour channel, and uses them
 * to decide whether two images are similar. computeHashes loads the thumbnail once, runs
 * computeHash for channel indices 0, 1 and 2, and stores the results in the image's pHash1 to
 * pHash3 fields. isSimilar later reads those fields, so the hashes must be computed first. The DCT
 * matrices are written only in the static block and are then shared by every hash computation.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;

import com.tormerio.feature.photomanager.model.ImageInfo;
import com.tormerio.feature.photomanager.utils.ImageUtils;

import java.io.File;

public final class PerceptualHash {

    /**
     * The DCT works on a 64 by 64 grid, but only its top-left 8 by 8 block of low-frequency
     * coefficients feeds the hash, which gives 64 bits.
     */
    private static final int DCT_MATRIX_SIZE = 64;
    private static final int PHASH_MATRIX_SIZE = 8;
    /**
     * Per-channel weights for combining the three Hamming distances; they sum to 1000, so
     * isSimilar's weighted sum is compared against 1000 times the threshold.
     */
    private static final int WEIGHT_RED = 299;
    private static final int WEIGHT_GREEN = 587;
    private static final int WEIGHT_BLUE = 114;
    private static final int WEIGHT_SUM = WEIGHT_RED + WEIGHT_GREEN + WEIGHT_BLUE;

    /**
     * DCT basis and its transpose; a hash is computed from D times the pixel grid times
     * D-transposed.
     */
    private static double dctMatrix[][] = new double[DCT_MATRIX_SIZE][DCT_MATRIX_SIZE];
    private static double dctMatrixTransposed[][] = new double[DCT_MATRIX_SIZE][DCT_MATRIX_SIZE];

    static {
        // Row 0 is the constant 1/sqrt(64) = 0.125, and rows 1 to 63 are sqrt(2/64) ≈ 0.177 times
        // a cosine of rising frequency, which makes the rows orthonormal.
        final double rsqrtN = 1 / Math.sqrt(DCT_MATRIX_SIZE);
        final double sqrt2N = Math.sqrt(2.0 / DCT_MATRIX_SIZE);
        for (int i = 0; i < DCT_MATRIX_SIZE; i++) {
            dctMatrix[0][i] = rsqrtN;
        }
        for (int i = 1; i < DCT_MATRIX_SIZE; i++) {
            for (int j = 0; j < DCT_MATRIX_SIZE; j++) {
                dctMatrix[i][j] = sqrt2N * Math.cos(i * Math.PI * (j + 0.5) / DCT_MATRIX_SIZE);
            }
        }

        for (int i = 0; i < DCT_MATRIX_SIZE; i++) {
            for (int j = 0; j < DCT_MATRIX_SIZE; j++) {
                dctMatrixTransposed[i][j] = dctMatrix[j][i];
            }
        }
    }

    /**
     * Rejects at once on null input, a dateModified gap above 30 or different parent folders. It
     * then compares hashes against a bar that shrinks as the gap grows: a gap of 0 gives 20 × 1.1
     * = 22, and a gap of 30 gives 20 × 1.1^-0.5 ≈ 19.07.
     */
    public static boolean isSimilar(ImageInfo image1, ImageInfo image2) {
        if (image1 == null || image2 == null) {
            return false;
        }
        final long threshold = 30;
        if (Math.abs(image1.dateModified - image2.dateModified) > threshold) {
            return false;
        }
        File file1 = new File(image1.imagePath);
        File file2 = new File(image2.imagePath);
        if (!file1.getParent().equals(file2.getParent())) {
            return false;
        }
        double hashScoreThreshold = 20.0 * Math.pow(1.1, 1.0 - 1.5 * Math.abs(image1.dateModified - image2.dateModified) / threshold);
        // Non-camera images get a stricter bar; for example, 22 becomes about 14.67.
        if (!ImageUtils.isCameraImage(image1)) {
            hashScoreThreshold /= 1.5;
        }
        // Both images need all their hashes, and the weighted distance must then fall below the
        // bar. For example, with a bar of 22, distances 10, 20 and 30 give 2990 + 11740 + 3420 =
        // 18150, which is under 22000, so the images count as similar.
        boolean isSimilar = !image1.hasMissingPHash() && !image2.hasMissingPHash();
        isSimilar = isSimilar && WEIGHT_RED * hammingDistance(image1.pHash1, image2.pHash1) +
                WEIGHT_GREEN * hammingDistance(image1.pHash2, image2.pHash2) +
                WEIGHT_BLUE * hammingDistance(image1.pHash3, image2.pHash3) < WEIGHT_SUM * hashScoreThreshold;
        return isSimilar;
    }

    /**
     * Compares file sizes only; a null on either side gives false.
     */
    public static boolean isNewer(ImageInfo image1, ImageInfo image2) {
        if (image1 == null || image2 == null) {
            return false;
        }
        return image1.imageSize > image2.imageSize;
    }

    /**
     * A null thumbnail leaves all three hashes at -1. Otherwise the bitmap is recycled after the
     * third hash, so it must not be used afterwards.
     */
    public static void computeHashes(ImageInfo image) {
        Bitmap thumbnail = ImageUtils.loadThumbnail(image.imagePath);
        image.pHash1 = computeHash(thumbnail, 0);
        image.pHash2 = computeHash(thumbnail, 1);
        image.pHash3 = computeHash(thumbnail, 2);
        if (thumbnail != null) {
            thumbnail.recycle();
        }
    }

    private static long computeHash(Bitmap thumbnail, int rgbIndex) {
        if (thumbnail == null) {
            return -1;
        }
        // Compute DCT
        final double c[][] = new double[DCT_MATRIX_SIZE][DCT_MATRIX_SIZE];
        for (int i = 0; i < c.length; i++) {
            for (int j = 0; j < c[i].length; j++) {
                c[i][j] = 0.0;
            }
        }

        // Pixels are stored as c[x][y]. The thumbnail must be no larger than 64 in either
        // dimension, and cells beyond its size stay 0.
        for (int i = 0; i < thumbnail.getWidth(); i++) {
            for (int j = 0; j < thumbnail.getHeight(); j++) {
                int pixel = thumbnail.getPixel(i, j);
                int rgb[] = new int[3];
                ImageUtils.extractRgb(pixel, rgb);
                c[i][j] = rgb[rgbIndex];
            }
        }

        // D·C·Dᵀ gives the 2D DCT, whose top-left entries hold the lowest frequencies.
        double dct[][] = ImageUtils.multiplyMatrices(dctMatrix, c);
        dct = ImageUtils.multiplyMatrices(dct, dctMatrixTransposed);

        // Compute average
        double avg = 0.0;
        for (int i = 0; i < PHASH_MATRIX_SIZE; i++) {
            for (int j = 0; j < PHASH_MATRIX_SIZE; j++) {
                if (i != 0 || j != 0) { // dct[0][0] represents the average
                    avg += dct[i][j];
                }
            }
        }
        avg = avg / (PHASH_MATRIX_SIZE * PHASH_MATRIX_SIZE - 1); // average of the 63 remaining coefficients

        // Bits go in row-major order, so dct[0][0] ends up in bit 63 and dct[7][7] in bit 0; a bit
        // is 1 when its coefficient is above the average. dct[0][0] is compared too, even though
        // it was left out of the average.
        long phash = 0;
        for (int i = 0; i < PHASH_MATRIX_SIZE; i++) {
            for (int j = 0; j < PHASH_MATRIX_SIZE; j++) {
                phash <<= 1;
                if (dct[i][j] > avg) {
                    phash += 1;
                }
            }
        }
        return phash;
    }

    /**
     * Counts the bit positions where the two hashes differ.
     */
    private static int hammingDistance(long hash1, long hash2) {
        return bitCount(hash1 ^ hash2);
    }

    /**
     * Clears the lowest set bit on each pass, so the loop runs once per 1 bit: 0b1011 → 0b1010 →
     * 0b1000 → 0 counts 3. Negative values work too, in at most 64 passes.
     */
    private static int bitCount(long i) {
        int cnt = 0;
        while (i != 0) {
            i &= (i - 1);
            cnt++;
        }
        return cnt;
    }
}
