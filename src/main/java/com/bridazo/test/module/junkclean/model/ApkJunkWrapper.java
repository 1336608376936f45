package com.bridazo.test.module.junkclean.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSApkInfo;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;

/**
 * Only built from a Parcel, and fileCache is set only there. getSize reads fileCache directly.
 */
public class ApkJunkWrapper extends JunkWrapper {

    private HSCommonFileCache fileCache;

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
        // Without apkInfo, the package and display names fall back to "". hashCode then uses
        // "APK_JUNK" alone.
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
        return "";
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
        // Written as selected flag, then fileCache, then apkInfo. A null Parcelable is written as
        // a null marker and read back as null.
        dest.writeByte((byte) (isSelected() ? 1 : 0));
        dest.writeParcelable(fileCache, 0);
        dest.writeParcelable(apkInfo, 0);
    }

    public ApkJunkWrapper(Parcel in) {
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
