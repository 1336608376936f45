/*
 * Parcelable.Creator for zzbg: createFromParcel builds a zzbg from the parcel with null as the
 * second argument, and newArray allocates a zzbg array of the requested size.
 */
package com.priledor.style.picscollage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.firebase_perf.zzbg;

public final class BytesParcelCreator implements Parcelable.Creator {
    public BytesParcelCreator() {
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzbg[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new zzbg(parcel, null);
    }
}
