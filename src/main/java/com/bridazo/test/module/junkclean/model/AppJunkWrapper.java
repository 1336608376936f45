/*
 * Collects app cache entries under one package, so sizes add up and details list one cache
 * directory per line. The first cache fixes the package, system flag, path and app name. addCache
 * appends more entries without touching those fields. The display name falls back from app name to
 * path to the joined directory list. All fields, including the selected flag, cross a Parcel in
 * one fixed order.
 */
package com.bridazo.test.module.junkclean.model;

import android.os.Parcel;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.priledor.style.picscollage.AppInfoProvider3;
import com.priledor.style.picscollage.JunkCleanPrefs;

import java.util.ArrayList;
import java.util.List;

public class AppJunkWrapper extends JunkWrapper {

    /**
     * Set from the cache's installed field, not from any check of the system partition.
     */
    public boolean system;
    private String packageName;
    public List<HSAppJunkCache> caches = new ArrayList<>();
    private String path;

    /**
     * Appended caches add to getSize and getDetails but leave the name, path and package as the
     * first cache set them.
     */
    public final void addCache(HSAppJunkCache cache) {
        caches.add(cache);
    }

    public final String getPath() {
        // A null path becomes "", so callers never receive null from here.
        if (path == null) {
            return "";
        }
        return path;
    }

    private String appName;


    /**
     * The provider is asked for a name only when the prefs helper reports the cache's own name as
     * a none value.
     */
    public AppJunkWrapper(HSAppJunkCache cache) {
        packageName = cache.getPackageName();
        system = cache.installed;
        path = cache.cacheName;
        appName = cache.getAppName();
        caches.add(cache);
        // Look up the app name when the cache has none
        if(JunkCleanPrefs.isNoneValue(appName)){
            appName = AppInfoProvider3.Holder.getInstance().getAppName(packageName);
        }
    }

    @Override
    public final String getType() {
        return APP_JUNK;
    }

    @Override
    public final String getDetails() {
        StringBuilder builder = new StringBuilder();
        for (HSAppJunkCache cache : caches) {
            builder.append(cache.cacheDir+"\n");
        }
        return builder.toString();
    }

    @Override
    public final String getPackageName() {
        // A null package yields "", so hashCode then reduces to "APP_JUNK" alone.
        if (packageName == null) {
            return "";
        }
        return packageName;
    }

    @Override
    public final String getDisplayName() {
        if (appName == null) {
            if (path == null) {
                // With neither name nor path, the directory list is shown, one cacheDir per line,
                // ending in a newline.
                return getDetails();
            }
            return path;
        }
        return appName;
    }

    @Override
    public final long getSize() {
        long size =0;
        for (HSAppJunkCache cache : caches) {
            size += cache.getSize();
        }
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The selected flag sits third in this order, after system and packageName; the Parcel
        // constructor must read in exactly this sequence.
        dest.writeByte((byte) (system ? 1 : 0));
        dest.writeString(packageName);
        dest.writeByte((byte) (isSelected() ? 1 : 0));
        dest.writeString(path);
        dest.writeString(appName);
        dest.writeList(caches);
    }

    public AppJunkWrapper(Parcel in) {
        this.system = in.readByte() != 0;
        packageName = in.readString();
        setSelected(in.readByte() != 0);
        path = in.readString();
        appName = in.readString();
        caches = in.readArrayList(HSAppJunkCache.class.getClassLoader());
    }

    public static final Creator<AppJunkWrapper> CREATOR = new Creator<AppJunkWrapper>() {
        @Override
        public AppJunkWrapper createFromParcel(Parcel source) {
            return new AppJunkWrapper(source);
        }

        @Override
        public AppJunkWrapper[] newArray(int size) {
            return new AppJunkWrapper[size];
        }
    };
}
