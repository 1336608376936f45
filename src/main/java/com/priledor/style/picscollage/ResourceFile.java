/*
 * Describes one downloadable resource and derives its remote URL and local file paths from its id,
 * type, sub-directory and extension. For example, with id abc, type filter, subDir filters and
 * extension .zip, the URL is base + "filters/abc/abc.zip", the file is filesDir/filter/abc.zip and
 * the temp file is filesDir/filter/abc_temp.zip. The "dir" path names the id entry that the file
 * and temp paths extend by suffix. Equality compares only id and type against any
 * DownloadableResource.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.io.File;

public class ResourceFile implements DownloadableResource {

    private String id;
    private String type;
    private String subDir;
    private String extension;
    private boolean builtIn;

    private String title;

    public ResourceFile(String id, String type, String subDir, String extension, boolean builtIn, String title) {
        this.id = id;
        this.type = type;
        this.subDir = subDir;
        this.extension = extension;
        this.builtIn = builtIn;
        this.title = title;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isBuiltIn() {
        return builtIn;
    }

    @Override
    public String getUrl() {
        return AppStorage.getBaseUrl() + subDir + "/" + id + "/" + id + extension;
    }

    @Override
    public String getFilePath() {
        return getDirPath() + extension;
    }

    @Override
    public String getTempFilePath() {
        return getDirPath() + "_temp" + extension;
    }

    @Override
    public String getDirPath() {
        //File.separator表示文件分隔符,与系统有关,"\"或"/"
        String appPath = AppContext.getContext().getFilesDir() + File.separator;
        return appPath + type + File.separator + id;
    }

    @Override
    public String getTempDirPath() {
        return getDirPath() + "_temp";
    }

    @Override
    public boolean isDownloaded() {
        File file = new File((getFilePath()));
        // An empty file counts as not downloaded, so a zero-length file left at the final path
        // does not pass.
        return file.exists() && file.length() > 0;
    }

    @Override
    public int hashCode() {

        // Combines id and type the same way equals compares them. If either one is null, every
        // such instance hashes to 17.
        return id != null && type != null ? id.hashCode() * 31 + type.hashCode() : 17;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof DownloadableResource)) {
            return false;
        }
        DownloadableResource bt = (DownloadableResource) obj;
        return TextUtils.equals(bt.getId(), id) && TextUtils.equals(bt.getType(), type);
    }
}
