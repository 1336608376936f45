/*
 * Describes one installed app as a parcelable record holding its package name, display label, data
 * size, raw ApplicationInfo flag bits, role booleans and uid. The label is filled lazily through
 * PackageManager and cached. The uid is fetched through PackageUtils2 on each call while it is
 * unset. writeToParcel and the Parcel constructor must keep the same field order, and subclasses
 * append their own fields after these. equals and hashCode look only at the package name.
 */
package com.tormerio.device.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.PackageUtils2;

public class HSAppInfo implements Parcelable, HSAppFilter.AppInfo {

    /**
     * Defaults are empty rather than null, and hashCode dereferences packageName, so it must stay
     * non-null.
     */
    protected String packageName = "";
    protected String appName = "";
    protected long dataSize = 0;
    protected int applicationInfoFlag = 0;
    protected String publicSourceDir = "";

    protected boolean isLaunchable = false;
    protected boolean isSysApp = false;
    protected boolean isLauncherApp = false;
    protected boolean isMusicPlayer = false;
    protected boolean isInputApp = false;
    protected boolean isAlarmApp = false;
    protected boolean isRecentApp;
    /**
     * -1 marks the uid as not set, and getUid then asks PackageUtils2 instead.
     */
    protected int uid = -1;

    @Keep
    public HSAppInfo(String appName) {
        // Only the text before the first colon is kept, so "com.example.app:remote" becomes
        // "com.example.app". appName stays empty until the first getAppName call resolves it. A
        // null argument throws.
        this.packageName = appName.split(":")[0];
    }

    public HSAppInfo() {

    }

    public HSAppInfo(String packageName, long size) {
        this(packageName);
        this.dataSize = size;
        // The label lookup gets the argument as passed, colon suffix included. A failed lookup
        // leaves that argument as the label.
        this.appName = getAppName(packageName);
    }

    public HSAppInfo(String packageName, long size, String appName) {
        this(packageName);
        this.dataSize = size;
        // A null or empty label falls back to the raw package name argument.
        if (!TextUtils.isEmpty(appName)) {
            this.appName = appName;
        } else {
            this.appName = packageName;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Booleans travel as ints, where
     * only 1 means true.
     */
    public HSAppInfo(Parcel in) {
        this.packageName = in.readString();
        this.appName = in.readString();
        this.dataSize = in.readLong();
        this.applicationInfoFlag = in.readInt();
        this.publicSourceDir = in.readString();
        this.isLaunchable = in.readInt() == 1;
        this.isSysApp = in.readInt() == 1;
        this.isLauncherApp = in.readInt() == 1;
        this.isMusicPlayer = in.readInt() == 1;
        this.isInputApp = in.readInt() == 1;
        this.isAlarmApp = in.readInt() == 1;
        this.isRecentApp = in.readInt() == 1;
        this.uid = in.readInt();
    }

    public String getPublicSourceDir() {
        return publicSourceDir;
    }

    public void setPublicSourceDir(String publicSourceDir) {
        this.publicSourceDir = publicSourceDir;
    }

    /**
     * Get the app size
     *
     * @return the data size
     */
    public long getSize() {
        return dataSize;
    }

    public void setSize(long size) {
        this.dataSize = size;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public HSAppInfo setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getAppName() {
        // Looks up and caches the label only while it is empty. A failed lookup yields the package
        // name, so later calls skip the lookup unless packageName is itself empty.
        if (TextUtils.isEmpty(appName)) {
            appName = getAppName(packageName);
        }
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public boolean isSysApp() {
        return this.isSysApp;
    }

    @Override
    public boolean isLauncherApp() {
        return this.isLauncherApp;
    }

    @Override
    public boolean isMusicPlayer() {
        return this.isMusicPlayer;
    }

    public int getApplicationInfoFlag() {
        return this.applicationInfoFlag;
    }

    public void setApplicationInfoFlag(int applicationInfoFlag) {
        this.applicationInfoFlag = applicationInfoFlag;
    }

    public boolean isAppStopped() {
        // The flag tests mask applicationInfoFlag, which holds only the bits given through
        // setApplicationInfoFlag or a Parcel. Nothing here reads them from the system.
        return (this.applicationInfoFlag & ApplicationInfo.FLAG_STOPPED) > 0;
    }

    public boolean isGame() {
        return (this.applicationInfoFlag & ApplicationInfo.FLAG_IS_GAME) > 0;
    }

    public boolean isMultiarch() {
        // The flag is the sign bit, so test against zero instead of "> 0"
        return (this.applicationInfoFlag & ApplicationInfo.FLAG_MULTIARCH) != 0;
    }

    public boolean isAppSuspended() {
        return (this.applicationInfoFlag & ApplicationInfo.FLAG_SUSPENDED) > 0;
    }

    @Override
    public boolean isLaunchable() {
        return this.isLaunchable;
    }

    @Override
    public boolean isInputApp() {
        return this.isInputApp;
    }

    @Override
    public boolean isAlarmApp() {
        return this.isAlarmApp;
    }

    @Override
    public boolean isRecentApp() {
        return this.isRecentApp;
    }

    public void setIsSysApp(boolean isSysApp) {
        this.isSysApp = isSysApp;
    }

    public void setIsLauncherApp(boolean isLauncherApp) {
        this.isLauncherApp = isLauncherApp;
    }

    public void setIsMusicPlayer(boolean isMusicPlayer) {
        this.isMusicPlayer = isMusicPlayer;
    }

    public void setIsLaunchable(boolean isLaunchable) {
        this.isLaunchable = isLaunchable;
    }

    public void setIsInputApp(boolean isInputApp) {
        this.isInputApp = isInputApp;
    }

    public void setIsAlarmApp(boolean isAlarmApp) {
        this.isAlarmApp = isAlarmApp;
    }

    public void setIsRecentApp(boolean isRecentApp) {
        this.isRecentApp = isRecentApp;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        // The looked-up uid is not stored, so every call repeats the lookup until setUid supplies
        // a value.
        if (uid == -1) {
            return PackageUtils2.getPackageUid(packageName);
        }

        return uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is a wire contract with the Parcel constructor and with subclasses, which
        // call this first and then append their own fields.
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeLong(dataSize);
        dest.writeInt(applicationInfoFlag);
        dest.writeString(publicSourceDir);

        dest.writeInt(this.isLaunchable ? 1 : 0);
        dest.writeInt(this.isSysApp ? 1 : 0);
        dest.writeInt(this.isLauncherApp ? 1 : 0);
        dest.writeInt(this.isMusicPlayer ? 1 : 0);
        dest.writeInt(this.isInputApp ? 1 : 0);
        dest.writeInt(this.isAlarmApp ? 1 : 0);

        dest.writeInt(this.isRecentApp ? 1 : 0);

        dest.writeInt(this.uid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    public boolean hasNativeLibs() {
        return (this.applicationInfoFlag & ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o == null) {
            return false;
        }

        // instanceof lets running or usage records compare equal to a base record with the same
        // package, whatever their sizes or flags differ.
        if (o instanceof HSAppInfo) {
            HSAppInfo another = (HSAppInfo) o;
            return TextUtils.equals(this.packageName, another.getPackageName());
        } else {
            return false;
        }
    }

    /**
     * Parcelable requires this. Each subclass declares its own so that it unparcels as its own
     * type.
     */
    public static final Creator<HSAppInfo> CREATOR = new Creator<HSAppInfo>() {
        @Override
        public HSAppInfo createFromParcel(Parcel in) {
            return new HSAppInfo(in);
        }

        @Override
        public HSAppInfo[] newArray(int size) {
            return new HSAppInfo[size];
        }
    };

    /**
     * Looks up the label with GET_META_DATA and trims it. Any exception, such as an unknown
     * package, is swallowed and pkgName is returned instead.
     */
    private String getAppName(final String pkgName) {
        String name = pkgName;
        try {
            PackageManager pm = AppContext.getContext().getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            name = AppContext.getContext().getPackageManager().getApplicationLabel(ai).toString().trim();
        } catch (Exception e) {
            // Ignore
        }

        return name;
    }
}
