/*
 * Wraps a single common-rule file cache, taking names from its APK info when that exists. The APK
 * info is copied from the file cache at construction and then parcelled as its own field alongside
 * the cache and the selected flag. getDetails has nothing to report and returns null.
 */
package com.bridazo.test.module.junkclean.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSApkInfo;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;

/**
 * A file of the common rule (an APK or a temp file). getSize reads fileCache directly.
 */
public class ApkJunkWrapper extends JunkWrapper {

    public HSCommonFileCache fileCache;

    public HSApkInfo apkInfo = null;

    @Override
    public final String getDetails() {
        return null;
    }

    @Override
    public final String getType() {
        return APK_JUNK;
    }

    @Override
    public final String getPackageName() {
        // Without apkInfo (a temp file), the package name falls back to "" and the display name to
        // the file's name. hashCode then uses "APK_JUNK" alone.
        if (apkInfo != null) {
            return apkInfo.packageName;
        }
        return "";
    }

    @Override
    public final String getDisplayName() {
        if (apkInfo != null) {
            return apkInfo.appName;
        }
        return fileCache.name;
    }

    @Override
    public final long getSize() {
        return fileCache.size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSelected() ? 1 : 0));
        // apkInfo may be null here; writeParcelable records the null so readParcelable hands back
        // null on the other side.
        dest.writeParcelable(fileCache, 0);
        dest.writeParcelable(apkInfo, 0);
    }

    /**
     * apkInfo is taken once from the cache, so later changes to fileCache.apkInfo are not seen by
     * the getters.
     */
    public ApkJunkWrapper(HSCommonFileCache fileCache) {
        this.fileCache = fileCache;
        this.apkInfo = fileCache.apkInfo;
    }

    public ApkJunkWrapper(Parcel in) {
        // Reads in the order writeToParcel wrote: the flag, then the file cache, then the APK
        // info.
        setSelected(in.readByte() != 0);
        fileCache = in.readParcelable(HSCommonFileCache.class.getClassLoader());
        apkInfo = in.readParcelable(HSApkInfo.class.getClassLoader());

    }

    public static final Parcelable.Creator<ApkJunkWrapper> CREATOR = new Parcelable.Creator<ApkJunkWrapper>() {
        @Override
        public ApkJunkWrapper createFromParcel(Parcel source) {
            return new ApkJunkWrapper(source);
        }

        @Override
        public ApkJunkWrapper[] newArray(int size) {
            return new ApkJunkWrapper[size];
        }
    };
}
