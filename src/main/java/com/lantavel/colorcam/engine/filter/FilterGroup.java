/*
 * Represents one group of filters, known by groupId, with display strings and an ordered list of
 * FilterInfo entries. It can be parceled together with its filters and gives NewMarkManager a key
 * built from groupName.
 */
package com.lantavel.colorcam.engine.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.priledor.style.picscollage.NewMarkManager;

import java.util.ArrayList;

public class FilterGroup implements Parcelable , NewMarkManager.Key {
    public String groupId;

    public String groupName;

    public String groupTitle;

    public String groupIcon;

    public ArrayList<FilterInfo> filterInfos;

    public FilterGroup(String groupId, String groupTitle, String groupName, String groupIcon) {
        this(groupId);
        this.groupTitle = groupTitle;
        this.groupName = groupName;
        this.groupIcon = groupIcon;
    }

    /**
     * Both public construction paths pass through here, so filterInfos starts as an empty list and
     * is never null.
     */
    private FilterGroup(String groupId) {
        this.groupId = groupId;
        this.filterInfos = new ArrayList();
    }

    /**
     * Returns null for an empty group, otherwise the first filter in the list.
     */
    public final FilterInfo getFirstFilter() {
        if (this.filterInfos.isEmpty() == true) {
            return null;
        }
        return (FilterInfo) this.filterInfos.get(0);
    }

    protected FilterGroup(Parcel in) {
        this.groupId = in.readString();
        this.groupName = in.readString();
        this.groupTitle = in.readString();
        this.groupIcon = in.readString();
        this.filterInfos = in.createTypedArrayList(FilterInfo.CREATOR);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.groupName);
        dest.writeString(this.groupTitle);
        dest.writeString(this.groupIcon);
        // Each filter is written with its own writeToParcel and rebuilt with FilterInfo.CREATOR at
        // the same position.
        dest.writeTypedList(this.filterInfos);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public final String getKey() {
        return "FilterGroup_" + this.groupName;
    }

    public static final Creator<FilterGroup> CREATOR = new Creator<FilterGroup>() {

        public FilterGroup createFromParcel(Parcel src) {
            return new FilterGroup( src);
        }

        public FilterGroup[] newArray(int size) {
            return new FilterGroup[size];
        }
    };
}
