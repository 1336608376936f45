package com.priledor.style.picscollage;

/**
 * A sticker or a sticker pack as DownloadManager fetches it: a pack is a zip unpacked into its
 * folder, a single sticker one file.
 */
public interface StickerItem extends DownloadTask {

    String getDownloadUrl();

    String getLocalPath();

    String getTempPath();

    String getFolderPath();

    String getFolderTempPath();

    String getKind();

    boolean isGroupItem();

    default String getPackName() {
        return getId();
    }

    @Override
    default String getUrl() {
        return getDownloadUrl();
    }

    @Override
    default String getFilePath() {
        return getLocalPath();
    }

    @Override
    default String getTempFilePath() {
        return getTempPath();
    }

    @Override
    default String getDirPath() {
        return getFolderPath();
    }

    @Override
    default boolean isBuiltIn() {
        return isGroupItem();
    }
}
