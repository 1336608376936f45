/*
 * Wraps one or more ad-rule path caches as a single junk entry, naming it from the first cache and
 * summing the sizes of every cache it holds. The cache list is seeded by the constructor and may
 * grow through the public field. The entry travels between components as a Parcelable, with the
 * write order mirrored by the Parcel constructor.
 */
package com.bridazo.test.module.junkclean.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;

import java.util.ArrayList;
import java.util.List;

public class AdJunkWrapper extends JunkWrapper {

    public List<HSPathFileCache> caches = new ArrayList<>();

    public String name;

    public AdJunkWrapper(HSPathFileCache cache) {
        // The name comes only from the cache passed here, so caches added later never change it;
        // for example, a path of "/sdcard/ads/banner/" splits into "", "sdcard", "ads", "banner"
        // (trailing empties are dropped), giving "banner".
        if (TextUtils.isEmpty(cache.name)) {
            // Fall back to the last path segment
            String[] list = cache.path.split("/");
            name = list[list.length - 1];
        } else {
            name = cache.name;
        }
        caches.add(cache);
    }

    @Override
    public final String getType() {
        return AD_JUNK;
    }

    @Override
    public final String getDetails() {
        StringBuilder builder = new StringBuilder();
        for (HSPathFileCache cache : caches) {
            // Each path gets its own line, including the last, so two caches give
            // "pathA\npathB\n".
            builder.append(cache.path+"\n");
        }
        return builder.toString();
    }

    @Override
    public final String getPackageName() {
        // Because this is null, the inherited hashCode concatenates "AD_JUNK" with "null", so
        // every instance hashes alike.
        return null;
    }

    @Override
    public final String getDisplayName() {
        return name;
    }

    @Override
    public final long getSize() {
        long size = 0;
        for (HSPathFileCache cache : caches) {
            // An empty list sums to 0.
            size += cache.size;
        }
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The selected flag, name and list must be read back in this same order by the Parcel
        // constructor.
        dest.writeByte((byte) (isSelected() ? 1 : 0));
        dest.writeString(name);
        dest.writeList(caches);
    }

    public AdJunkWrapper(Parcel in) {
        setSelected(in.readByte() != 0);
        name = in.readString();
        caches = in.readArrayList(HSPathFileCache.class.getClassLoader());
    }

    public static final Parcelable.Creator<AdJunkWrapper> CREATOR = new Parcelable.Creator<AdJunkWrapper>() {
        @Override
        public AdJunkWrapper createFromParcel(Parcel source) {
            return new AdJunkWrapper(source);
        }

        @Override
        public AdJunkWrapper[] newArray(int size) {
            return new AdJunkWrapper[size];
        }
    };
}
