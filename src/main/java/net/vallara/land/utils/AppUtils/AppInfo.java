/*
 * Holds a few facts about one installed app and can be passed between components as a Parcelable.
 * Identity rests on packageName alone: equals and hashCode ignore every other field. Two instances
 * with the same package but different names, versions or flags are therefore equal and collapse
 * into one entry in a set or as map keys.
 */
package net.vallara.land.utils.AppUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

public class AppInfo implements Parcelable {
    protected String packageName = "";
    protected String appName = "";
    protected long timestamp = 0;
    protected String versionName = "";
    protected String className = "";
    protected boolean systemApp = false;
    protected boolean enabled = false;
    protected boolean launcherApp = false;
    protected boolean hidden = false;


    public AppInfo() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Booleans travel as ints,
     * with 1 meaning true.
     */
    public AppInfo(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        timestamp = in.readLong();
        versionName = in.readString();
        className = in.readString();
        systemApp = in.readInt() == 1;
        enabled = in.readInt() == 1;
        launcherApp = in.readInt() == 1;
        hidden = in.readInt() == 1;
    }

    @Keep
    public AppInfo(String credential) {
        // Only the text before the first ':' becomes packageName, e.g. "a.b:c" gives "a.b", and a
        // string with no ':' is used whole. All other fields keep their defaults.
        String[] components = credential.split(":");
        packageName = components[0];
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppInfo)) return false;
        String other = ((AppInfo) o).packageName;
        return packageName == null ? other == null : packageName.equals(other);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeLong(timestamp);
        dest.writeString(versionName);
        dest.writeString(className);
        dest.writeInt(systemApp ? 1 : 0);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(launcherApp ? 1 : 0);
        dest.writeInt(hidden ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor, so the field order must match
     * writeToParcel.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
