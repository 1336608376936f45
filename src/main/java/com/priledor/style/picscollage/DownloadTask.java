package com.priledor.style.picscollage;

/**
 * Something DownloadManager can fetch: a file at a URL saved under a local path, unpacked into a
 * folder when it is a zip. Listeners get the task back on every state change.
 */
public interface DownloadTask {

    String getId();

    String getType();

    String getUrl();

    /** Where the finished file is kept. */
    String getFilePath();

    /** Where the file is written while it downloads. */
    String getTempFilePath();

    boolean isDownloaded();

    /** The folder a zip is unpacked into. */
    default String getDirPath() {
        String path = getFilePath();
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path + "_dir";
    }

    default String getName() {
        return getId();
    }

    default String getCategory() {
        return getType();
    }

    default String getTitle() {
        return getType();
    }

    /** True when the file is a zip to unpack after it downloads. */
    default boolean isBuiltIn() {
        return getUrl() != null && getUrl().endsWith(".zip");
    }

    /** True for a download that runs without showing progress to the user. */
    default boolean isSilent() {
        return false;
    }

    default boolean isFinished() {
        return isDownloaded();
    }
}
