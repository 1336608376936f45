/*
 * Carries one file entry's size, path and name as a Parcelable, so it can be passed through
 * Bundles, Intents or Binder calls.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule;

import android.os.Parcel;
import android.os.Parcelable;

public class HSPathFileCache implements Parcelable {
    public long size = 0;
    public String path;
    public String name;

    public HSPathFileCache(long size, String path, String name) {
        this.size = size;
        this.path = path;
        this.name = name;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: a long, then two strings.
     * Reordering either side alone shifts every later value.
     */
    public HSPathFileCache(Parcel in) {
        size = in.readLong();
        path = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(size);
        dest.writeString(path);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HSPathFileCache> CREATOR = new Creator<HSPathFileCache>() {
        @Override
        public HSPathFileCache createFromParcel(Parcel in) {
            return new HSPathFileCache(in);
        }

        @Override
        public HSPathFileCache[] newArray(int size) {
            return new HSPathFileCache[size];
        }
    };
}
