/*
 * Holds one app's cache-junk entry, adding a cache directory, a cache name and an installed flag
 * to the inherited app info, and passes it through a Parcel.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormerio.device.common.HSAppInfo;

public class HSAppJunkCache extends HSAppInfo implements Parcelable {
    public String cacheDir;
    /**
     * Stays false after the main constructor until setInstalled is called.
     */
    public boolean installed;
    public String cacheName;

    public HSAppJunkCache(String packageName, String appName, long cacheSize, String cacheDir, String name) {
        // The parent takes the size before the app name, the reverse of this constructor's
        // parameter order.
        super(packageName, cacheSize, appName);
        this.cacheDir = cacheDir;
        this.cacheName = name;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.cacheDir);
        dest.writeString(this.cacheName);
        // These fields follow the parent's data in this exact order, and the Parcel constructor
        // reads them back in the same order; the flag travels as byte 1 or 0.
        dest.writeByte(this.installed ? (byte) 1 : 0);
    }

    public HSAppJunkCache(Parcel in) {
        super(in);
        this.cacheDir = in.readString();
        this.cacheName = in.readString();
        this.installed = in.readByte() != 0;
    }

    public static final Creator<HSAppJunkCache> CREATOR = new Creator<HSAppJunkCache>() {
        @Override
        public HSAppJunkCache createFromParcel(Parcel source) {
            return new HSAppJunkCache(source);
        }

        @Override
        public HSAppJunkCache[] newArray(int size) {
            return new HSAppJunkCache[size];
        }
    };
}
