/*
 * Wraps one app-memory record for the junk list, and every getter except getDetails delegates to
 * it. The record and the selected flag are parcelled in a fixed order, and the Parcel constructor
 * rebuilds both in that order.
 */
package com.bridazo.test.module.junkclean.model;

import android.os.Parcel;

import com.tormerio.device.clean.memory.HSAppMemory;

public class MemoryJunkWrapper extends JunkWrapper {

    public HSAppMemory appMemory;

    public MemoryJunkWrapper(HSAppMemory appMemory) {
        this.appMemory = appMemory;
    }


    @Override
    public final String getType() {
        return MEMORY_JUNK;
    }

    @Override
    public final String getPackageName() {
        return appMemory.getPackageName();
    }

    @Override
    public final String getDetails() {
        // No detail text exists for memory entries, so callers must handle null.
        return null;
    }

    @Override
    public final String getDisplayName() {
        return appMemory.getAppName();
    }

    @Override
    public final long getSize() {
        return appMemory.getSize();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSelected() ? 1 : 0));
        // The flag is written before the record, and the Parcel constructor reads them in the same
        // order.
        dest.writeParcelable(appMemory, 0);
    }


    public MemoryJunkWrapper(Parcel in) {
        setSelected(in.readByte() != 0);
        // This class's own loader is used to resolve the parcelled record's class.
        appMemory = in.readParcelable(MemoryJunkWrapper.class.getClassLoader());
    }

    public static final Creator<MemoryJunkWrapper> CREATOR = new Creator<MemoryJunkWrapper>() {
        @Override
        public MemoryJunkWrapper createFromParcel(Parcel source) {
            return new MemoryJunkWrapper(source);
        }

        @Override
        public MemoryJunkWrapper[] newArray(int size) {
            return new MemoryJunkWrapper[size];
        }
    };
}
