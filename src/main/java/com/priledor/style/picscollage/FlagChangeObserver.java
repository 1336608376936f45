/*
 * ContentObserver built without a Handler; on every onChange, whatever selfChange is, it calls
 * set(true) on the object that zza.zza() returns.
 */
package com.priledor.style.picscollage;

import android.database.ContentObserver;

import com.google.android.gms.internal.firebase_perf.zza;

public final class FlagChangeObserver extends ContentObserver {
    public FlagChangeObserver() {
        super(null);
    }

    @Override
    public final void onChange(boolean selfChange) {
        zza.zza().set(true);
    }
}
