/*
 * Wraps an ad error's code, message and extras map in a Parcelable so it can travel inside a
 * Parcel. One constructor builds it from an AdError2 and accepts null, and the other rebuilds it
 * from a Parcel through CREATOR.
 */
package com.bridazo.test.interstitialproxy;

import android.os.Parcel;
import android.os.Parcelable;

import com.priledor.style.picscollage.AdError2;

import java.util.HashMap;
import java.util.Map;

public class ParcelableAcbError implements Parcelable {
    public static final Parcelable.Creator<ParcelableAcbError> CREATOR = new Parcelable.Creator() {

        @Override // android.os.Parcelable.Creator
        public ParcelableAcbError createFromParcel(Parcel parcel) {
            return new ParcelableAcbError(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public ParcelableAcbError[] newArray(int size) {
            return new ParcelableAcbError[size];
        }
    };
    public final int code;
    public final Map details;
    public final String message;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * The fields are written as code, message, details, and the Parcel constructor reads them back
     * in that same order. Reordering either side would misread the stream.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.code);
        parcel.writeString(this.message);
        parcel.writeMap(this.details);
    }

    public String toString() {
        return "ParcelableAcbError, code = " + this.code + ", message = " + this.message;
    }

    protected ParcelableAcbError(Parcel parcel) {
        this.code = parcel.readInt();
        this.message = parcel.readString();
        this.details = parcel.readHashMap(HashMap.class.getClassLoader());
    }

    public ParcelableAcbError(AdError2 adError) {
        // A null error still produces an object, with code 0, an explanatory message and an empty
        // details map, so callers never get an exception here.
        if (adError == null) {
            this.code = 0;
            this.message = "null acbError passed to ParcelableAcbError!";
            this.details = new HashMap();
            return;
        }
        this.code = adError.errorCode;
        this.message = adError.errorMessage;
        this.details = adError.getExtras();
    }
}
