/*
 * Extends the running-app record with a memory size and a start time, and keeps both when
 * parcelled. The superclass fields are written first, then the two longs.
 */
package com.tormerio.device.clean.memory;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormerio.device.common.HSAppRunningInfo;

public class HSAppMemory extends HSAppRunningInfo implements Parcelable {
    /**
     * Stays -1 until a measured value is assigned, so callers can tell an unmeasured size from
     * zero.
     */
    public long memorySize = -1;
    /** When the app's top process started, in ms after boot; -1 when unknown. */
    public long startTime = -1;

    public HSAppMemory() {
    }

    public HSAppMemory(String packageName) {
        super(packageName);
    }

    /**
     * Must read the superclass fields first, then memorySize before startTime, mirroring
     * writeToParcel.
     */
    public HSAppMemory(Parcel in) {
        super(in);
        memorySize = in.readLong();
        startTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(memorySize);
        dest.writeLong(startTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HSAppMemory> CREATOR = new Creator<HSAppMemory>() {
        @Override
        public HSAppMemory createFromParcel(Parcel in) {
            return new HSAppMemory(in);
        }

        @Override
        public HSAppMemory[] newArray(int size) {
            return new HSAppMemory[size];
        }
    };
}
