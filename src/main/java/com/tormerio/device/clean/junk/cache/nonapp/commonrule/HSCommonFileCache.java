/*
 * Records a file's path, name, lowercase extension, size and modification time, plus an optional
 * APK record. These values move through a Parcel, where the APK record is present only for apk
 * files.
 */
package com.tormerio.device.clean.junk.cache.nonapp.commonrule;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

public class HSCommonFileCache implements Parcelable {
    public String path;
    public String name;
    public String extension;
    public long size;
    private long lastModified;
    /**
     * The File constructor doesn't set this; it stays null until assigned.
     */
    public HSApkInfo apkInfo;

    public HSCommonFileCache(File file) {
        this.path = file.getPath();
        this.name = file.getName();
        // Takes the text after the last dot, lowercased: report.PDF gives pdf. With no dot,
        // lastIndexOf returns -1, so the whole name is used and README gives readme.
        this.extension = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        this.size = file.length();
        this.lastModified = file.lastModified();
    }

    public final boolean hasExtension(String extension) {
        // Compares case-insensitively; a null argument throws on toLowerCase.
        return TextUtils.equals(extension.toLowerCase(), this.extension.toLowerCase());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeString(this.extension);
        dest.writeLong(this.size);
        dest.writeLong(this.lastModified);
        if (hasExtension("apk")) {
            dest.writeParcelable(this.apkInfo, flags);
        }
    }

    public HSCommonFileCache(Parcel in) {
        this.path = in.readString();
        this.name = in.readString();
        this.extension = in.readString();
        this.size = in.readLong();
        this.lastModified = in.readLong();
        // The extension was already read as the third string, so the reader skips or reads apkInfo
        // exactly as the writer did, and the Parcel stays aligned.
        if (hasExtension("apk")) {
            this.apkInfo = in.readParcelable(HSApkInfo.class.getClassLoader());
        }
    }

    public static final Parcelable.Creator<HSCommonFileCache> CREATOR = new Parcelable.Creator<HSCommonFileCache>() {
        @Override
        public HSCommonFileCache createFromParcel(Parcel source) {
            return new HSCommonFileCache(source);
        }

        @Override
        public HSCommonFileCache[] newArray(int size) {
            return new HSCommonFileCache[size];
        }
    };
}
