/*
 * Wraps one system app cache for the junk list, with the cache supplying package, name and size.
 * Only the selected flag lives here. The flag and the cache are parcelled in that order, and the
 * Parcel constructor restores them the same way. getDetails always returns null, so list code must
 * not expect detail text for this type.
 */
package com.bridazo.test.module.junkclean.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;

/**
 * The getters delegate to appSysCache, which must be non-null before they are called.
 */
public class SystemJunkWrapper extends JunkWrapper {

    public HSAppSysCache appSysCache;

    @Override
    public final String getType() {
        return SYSTEM_JUNK;
    }

    @Override
    public final String getPackageName() {
        // This feeds the inherited hashCode, so two system entries for the same package hash
        // alike.
        return appSysCache.getPackageName();
    }

    @Override
    public final String getDetails() {
        return null;
    }

    @Override
    public final String getDisplayName() {
        return appSysCache.getAppName();
    }

    @Override
    public final long getSize() {
        return appSysCache.getSize();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSelected() ? 1 : 0));
        // The flag goes first and the cache second, the same sequence the Parcel constructor reads
        // back.
        dest.writeParcelable(appSysCache, 0);
    }

    public SystemJunkWrapper(HSAppSysCache appSysCache) {
        this.appSysCache = appSysCache;
    }

    public SystemJunkWrapper(Parcel in) {
        setSelected(in.readByte() != 0);
        // The loader of SystemJunkWrapper resolves the parcelled cache class; a null written on
        // the other side comes back as null here.
        appSysCache = in.readParcelable(SystemJunkWrapper.class.getClassLoader());
    }

    public static final Parcelable.Creator<SystemJunkWrapper> CREATOR = new Parcelable.Creator<SystemJunkWrapper>() {
        @Override
        public SystemJunkWrapper createFromParcel(Parcel source) {
            return new SystemJunkWrapper(source);
        }

        @Override
        public SystemJunkWrapper[] newArray(int size) {
            return new SystemJunkWrapper[size];
        }
    };
}
