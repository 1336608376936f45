/*
 * Holds one quiz's title, subtitle, description, result strings and randomized flag, and is
 * Parcelable so it can travel in Intents and Bundles. writeToParcel and the Parcel constructor
 * must keep the same field order: title, subtitle, description, results, then randomized as one
 * byte.
 */
package com.lantavel.colorcam.funnyquiz;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Quiz implements Parcelable {
    /**
     * Android rebuilds instances through this object when reading a Parcel.
     */
    public static final Creator<Quiz> CREATOR = new Creator<Quiz>() {
        public Quiz createFromParcel(Parcel source) {
            return new Quiz(source);
        }

        public Quiz[] newArray(int size) {
            return new Quiz[size];
        }
    };
    public String title;
    public String subtitle;
    public String description;
    public List<String> results;
    public boolean randomized = false;

    protected Quiz(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.description = in.readString();
        this.results = in.createStringArrayList();
        this.randomized = in.readByte() != 0;
    }

    /**
     * Takes description first, unlike the field order, so callers must pass arguments in this
     * order.
     */
    public Quiz(String description, String title, String subtitle, List<String> results, boolean randomized) {
        this.title = title;
        this.subtitle = subtitle;
        this.results = results;
        this.randomized = randomized;
        this.description = description;
    }

    @Override
    public String toString() {
        // Returns text such as "Title:Cats ResultSize:4".
        return "Title:" + title + " ResultSize:" + results.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.description);
        dest.writeStringList(this.results);
        // Written as 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(this.randomized ? (byte) 1 : (byte) 0);
    }
}
