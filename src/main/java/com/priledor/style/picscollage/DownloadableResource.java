package com.priledor.style.picscollage;

/**
 * A downloadable resource located by id and type; see ResourceFile.
 */
public interface DownloadableResource extends DownloadTask {

    String getTitle();

    boolean isBuiltIn();

    String getDirPath();

    String getTempDirPath();
}
