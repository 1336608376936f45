package com.tormerio.device.clean.junk.cache.app.sys;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The system cache one app holds: its package, its label and the cache size in bytes. It crosses
 * the junk service's binder as a Parcelable.
 */
public class HSAppSysCache implements Parcelable {
    private final String packageName;
    private final String appName;
    private final long size;

    public HSAppSysCache(String packageName, String appName, long size) {
        this.packageName = packageName;
        this.appName = appName;
        this.size = size;
    }

    protected HSAppSysCache(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        size = in.readLong();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeLong(size);
    }

    public static final Creator<HSAppSysCache> CREATOR = new Creator<HSAppSysCache>() {
        @Override
        public HSAppSysCache createFromParcel(Parcel in) {
            return new HSAppSysCache(in);
        }

        @Override
        public HSAppSysCache[] newArray(int size) {
            return new HSAppSysCache[size];
        }
    };
}
