package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

/**
 * One image of a beauty sticker (lashes, iris, brows...), fetched from the resource server into
 * the app's files. A paired sticker is drawn on both eyes: the same image twice, or the image and
 * its mirror.
 */
public final class StickerAsset implements DownloadTask {

    public final String baseName;
    public final String category;
    /** The folder the image is kept in. */
    public final String directory;
    public final boolean hasPair;
    public final boolean pairIdentical;

    /** A sticker for both eyes; identical says whether the second eye gets the same image. */
    public StickerAsset(String id, String category, boolean identical) {
        this(id, category, true, identical);
    }

    public StickerAsset(String id, String category) {
        this(id, category, false, false);
    }

    private StickerAsset(String id, String category, boolean hasPair, boolean pairIdentical) {
        this.baseName = id;
        this.category = category;
        this.hasPair = hasPair;
        this.pairIdentical = pairIdentical;
        this.directory = AppContext.getContext().getFilesDir() + File.separator + "beautySticker"
                + File.separator + category;
    }

    /** The mirror image, for the other eye. */
    public static Bitmap createPairBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1f, 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public boolean isReady() {
        return isDownloaded();
    }

    /** The downloaded image, or null while there is none. */
    public Bitmap loadBitmap() {
        return isDownloaded() ? BitmapFactory.decodeFile(getFilePath()) : null;
    }

    @Override
    public String getId() {
        return baseName;
    }

    @Override
    public String getType() {
        return "BeautySticker";
    }

    @Override
    public String getUrl() {
        return BeautyStickerItem.getEditDirectory() + category + "_webp/" + baseName + ".webp";
    }

    @Override
    public String getFilePath() {
        return directory + File.separator + baseName + ".webp";
    }

    @Override
    public String getTempFilePath() {
        return getFilePath() + "_temp";
    }

    @Override
    public boolean isDownloaded() {
        File file = new File(getFilePath());
        return file.exists() && file.length() > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StickerAsset)) {
            return false;
        }
        StickerAsset other = (StickerAsset) o;
        return baseName.equals(other.baseName) && category.equals(other.category);
    }

    @Override
    public int hashCode() {
        return baseName.hashCode() * 31 + category.hashCode();
    }
}
