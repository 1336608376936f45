/*
 * Data holder for a quiz (code, title, subtitle, result strings, enabled flag) that Android can
 * pass between components as a Parcelable. writeToParcel and the Parcel constructor must agree on
 * field order, and CREATOR is what Android calls to rebuild instances and arrays.
 */
package com.tormerio.feature.funnyquiz;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Quiz implements Parcelable {
    public String code;
    public String title;
    public String subtitle;
    public List<String> results;
    public boolean enabled = false;

    /**
     * Reads in exactly the order writeToParcel writes: title, subtitle, code, results, then the
     * flag. Reordering either side shifts every later field.
     */
    protected Quiz(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        code = in.readString();
        results = in.createStringArrayList();
        enabled = in.readByte() != 0;
    }

    public Quiz(String code, String title, String subtitle, List<String> results, boolean enabled) {
        this.title = title;
        this.subtitle = subtitle;
        this.results = results;
        this.enabled = enabled;
        this.code = code;
    }

    @Override
    public String toString() {
        return "Title:" + title + " ResultSize:" + results.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(code);
        dest.writeStringList(results);
        // The flag is written as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    public static final Parcelable.Creator<Quiz> CREATOR = new Parcelable.Creator<Quiz>() {
        @Override
        public Quiz createFromParcel(Parcel in) {
            return new Quiz(in);
        }

        @Override
        public Quiz[] newArray(int size) {
            return new Quiz[size];
        }
    };
}
