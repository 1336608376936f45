/*
 * Describes one filter and works out where its lookup image or package data lives. The answer
 * depends on sourceType ("origin", "lookup" or "package") and on whether FilterRepository lists
 * the name as built in. Built-in lookups resolve to asset paths and the others to files under the
 * app's files directory or the AppStorage base, while isFileAvailable checks those files on disk.
 * Instances parcel their flags and strings, compare by filterName only, and give NewMarkManager a
 * key made from group and name.
 */
package com.lantavel.colorcam.engine.filter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppStorage;
import com.priledor.style.picscollage.FilterRepository;
import com.priledor.style.picscollage.ImageSource2;
import com.priledor.style.picscollage.NewMarkManager;

import java.io.File;

public class FilterInfo implements Parcelable,NewMarkManager.Key {

    /**
     * Computed once when the class loads, so AppContext must already hold a context by then.
     */
    private static final String LOOKUP_FILTER_DIR = AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator + "lookupFilter";
    private static final String PACKAGE_FILTER_DIR = AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator + "packageFilter";

    public String iconUrl;

    public String filterName;

    private String category;

    private String groupId;
    public String sourceType;

    public String previewUrl;

    public String displayName;

    public boolean isFromAssets = false;
    public boolean isReady = false;
    public boolean isHidden;
    public boolean isNew;

    public FilterInfo(String sourceType, String filterName){
        this.sourceType = sourceType;
        this.filterName = filterName;
    }

    /**
     * The iconUrl argument is stored in previewUrl, and the iconUrl field is left null.
     */
    public FilterInfo(String filterName, String groupId, String category, String sourceStyle, String iconUrl) {
        this.filterName = filterName;
        this.groupId = groupId;
        this.category = category;
        this.previewUrl = iconUrl;
        this.sourceType = sourceStyle;
    }

    public FilterInfo(String filterName) {
        // One name serves as both filter name and group id; the name "original" gets sourceType
        // "origin" and any other name gets "lookup".
        this(filterName, filterName, "", TextUtils.equals(filterName, "original") ? "origin" : "lookup", "");
    }

    public final boolean isUsable() {
        // True only for a filter that is ready, not hidden and not taken from assets.
        return !isFromAssets && !isHidden && isReady;
    }

    public final String getGroupDirectory() {
        return AppStorage.getBaseDirectory() + "FilterGroup/" + filterName + "/";
    }

    public final String getThumbnailUrl() {
        if (!TextUtils.equals(sourceType, "origin") && !FilterRepository.isBuiltInFilter(filterName)) {
            // For a downloaded filter "mono" this gives the base directory plus
            // "FilterGroup/mono/mono-store.webp"; origin and built-in filters use the bundled
            // asset instead.
            return getGroupDirectory() + filterName + "-store.webp";
        }
        return "file:///android_asset/filters/filterStore/" + filterName + ".webp";
    }

    private String getLookupFilePath() {
        String packageFilePath = LOOKUP_FILTER_DIR + File.separator + filterName + ".webp";
        File file = new File(packageFilePath);
        // The .webp file wins when it exists and is non-empty; otherwise the .png path is returned
        // without checking that it exists.
        if (file.exists() && file.length() > 0) {
            return packageFilePath;
        }
        return LOOKUP_FILTER_DIR + File.separator + filterName + ".png";
    }

    private String getPackageFilePath() {
        return PACKAGE_FILTER_DIR + File.separator + filterName;
    }

    public final boolean isPackageFilter() {
        return TextUtils.equals(sourceType, "package");
    }

    public final String getDisplayPath() {
        // The built-in check comes first, so a built-in name resolves to its asset even when
        // sourceType says package. Package paths are returned without an ImageSource2 wrap.
        if (FilterRepository.isBuiltInFilter(filterName)) {
            return ImageSource2.ImageSourceType.ASSETS.wrap(getLookupAssetPath(filterName));
        } else if (isPackageFilter()) {
            return getPackageFilePath();
        } else {
            return ImageSource2.ImageSourceType.FILE.wrap(getLookupFilePath());
        }
    }

    public static String getLookupAssetPath(String assertName) {
        return "lookupFilter/" + assertName + ".webp";
    }

    public final boolean isFileAvailable() {
        boolean isAvailable;
        // A switch on a String throws NullPointerException when sourceType is null, and an unknown
        // type counts as unavailable.
        switch (sourceType) {
            case "package":
                File packageFile = new File(getPackageFilePath());
                isAvailable = packageFile.exists() && packageFile.length() > 0;
                break;
            case "lookup":
                if (FilterRepository.isBuiltInFilter(filterName)) {
                    isAvailable = true;
                    break;
                }
                File lookupFile = new File(getLookupFilePath());
                isAvailable = lookupFile.exists() && lookupFile.length() > 0;
                break;
            case "origin":
                isAvailable = true;
                break;
            default:
                isAvailable = false;
                break;
        }
        return isAvailable;
    }

    /** The name the reward events use for this filter. */
    public final String getUniqueName() {
        return getKey();
    }

    public final boolean isNotificationEnabled() {
        return !isHidden;
    }

    @Override
    public int hashCode() {
        // Hash and equality both use filterName alone, so two entries with the same name in
        // different groups are equal; with a null name the identity hash is used.
        return filterName != null ? filterName.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof FilterInfo)) {
            return false;
        }
        FilterInfo filterInfo = (FilterInfo) other;
        // An object whose filterName is null equals nothing but itself.
        return filterInfo.filterName != null && filterInfo.filterName.equals(filterName);
    }
    /**
     * iconUrl is not parceled, so it is null after a round trip; the read order must match
     * writeToParcel.
     */
    protected FilterInfo(Parcel in) {
        filterName = in.readString();
        displayName = in.readString();
        category = in.readString();
        groupId = in.readString();
        previewUrl = in.readString();
        sourceType = in.readString();
        isFromAssets = in.readByte() != 0;
        isReady = in.readByte() != 0;
        isHidden = in.readByte() != 0;
        isNew = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filterName);
        dest.writeString(displayName);
        dest.writeString(category);
        dest.writeString(groupId);
        dest.writeString(previewUrl);
        dest.writeString(sourceType);
        dest.writeByte((byte) (isFromAssets ? 1 : 0));
        dest.writeByte((byte) (isReady ? 1 : 0));
        dest.writeByte((byte) (isHidden ? 1 : 0));
        dest.writeByte((byte) (isNew ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final String getKey() {
        // For groupId "g1" and name "mono" this is "Filter_g1_mono"; getUniqueName returns the
        // same string.
        return "Filter_" + groupId + "_" + filterName;
    }

    public static final Creator<FilterInfo> CREATOR = new Creator<FilterInfo>() {
        @Override
        public FilterInfo createFromParcel(Parcel in) {
            return new FilterInfo(in);
        }

        @Override
        public FilterInfo[] newArray(int size) {
            return new FilterInfo[size];
        }
    };
}
