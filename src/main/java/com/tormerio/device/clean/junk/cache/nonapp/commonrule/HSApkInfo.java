package com.tormerio.device.clean.junk.cache.nonapp.commonrule;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an .apk file on the storage holds (package, label, version), and whether that package is
 * installed and at which version. A file that is no readable package gives null from read.
 */
public class HSApkInfo implements Parcelable {
    public String packageName = "";
    public String appName = "";
    public String versionName = "";
    public int versionCode;
    public boolean installed;
    public int installedVersionCode;

    public HSApkInfo() {
    }

    public static HSApkInfo read(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, 0);
        if (archive == null) {
            return null;
        }
        HSApkInfo info = new HSApkInfo();
        info.packageName = archive.packageName;
        info.versionName = archive.versionName == null ? "" : archive.versionName;
        info.versionCode = archive.versionCode;
        ApplicationInfo appInfo = archive.applicationInfo;
        if (appInfo != null) {
            // The label is read from the file itself, so its paths must point at it.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            CharSequence label = pm.getApplicationLabel(appInfo);
            info.appName = label == null ? "" : label.toString();
        }
        if (info.appName.isEmpty()) {
            info.appName = info.packageName;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(info.packageName, 0);
            info.installed = true;
            info.installedVersionCode = installedInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            info.installed = false;
        }
        return info;
    }

    protected HSApkInfo(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        versionName = in.readString();
        versionCode = in.readInt();
        installed = in.readByte() != 0;
        installedVersionCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeByte((byte) (installed ? 1 : 0));
        dest.writeInt(installedVersionCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HSApkInfo> CREATOR = new Creator<HSApkInfo>() {
        @Override
        public HSApkInfo createFromParcel(Parcel in) {
            return new HSApkInfo(in);
        }

        @Override
        public HSApkInfo[] newArray(int size) {
            return new HSApkInfo[size];
        }
    };
}
