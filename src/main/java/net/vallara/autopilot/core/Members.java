/*
 * Parcelable record of a name, a type and a Bundle of typed extras (booleans, doubles, strings and
 * Resource values). writeToParcel writes the bundle, name and type in that order, and the private
 * Parcel constructor must read them back in the same order. Both construction paths set the
 * bundle's class loader to Resource's, so Resource values stored by putResource can be
 * unmarshalled after the object crosses a parcel.
 */
package net.vallara.autopilot.core;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import net.vallara.autopilot.core.resource.Resource;

public class Members implements Parcelable {
    public static final Parcelable.Creator<Members> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object[] newArray(int size) {
            return new Members[size];
        }

        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new Members(parcel, (byte) 0);
        }
    };
    private final Bundle extras;
    private final String name;
    private final String type;

    // Entry point for CREATOR; the byte only tells this constructor apart.
    Members(Parcel in, byte marker) {
        this(in);
    }

    public Members(String name, String type) {
        this.extras = new Bundle();
        // Without this loader, reading back a parcelled Resource from the bundle could not resolve
        // the Resource class.
        this.extras.setClassLoader(Resource.class.getClassLoader());
        this.name = name;
        this.type = type;
    }

    @SuppressLint("ParcelClassLoader")
    private Members(Parcel in) {
        // Reads follow the writeToParcel order: bundle, then name, then type.
        this.extras = in.readBundle();
        this.extras.setClassLoader(Resource.class.getClassLoader());
        this.name = in.readString();
        this.type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(this.extras);
        dest.writeString(this.name);
        dest.writeString(this.type);
    }

    public final void putBoolean(String key, boolean value) {
        this.extras.putBoolean(key, value);
    }

    public final void putDouble(String key, double value) {
        this.extras.putDouble(key, value);
    }

    public final void putString(String key, String value) {
        this.extras.putString(key, value);
    }

    public final void putResource(String key, Resource resource) {
        this.extras.putParcelable(key, resource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Only the extras are printed; name and type do not appear.
        return this.extras.toString();
    }
}
