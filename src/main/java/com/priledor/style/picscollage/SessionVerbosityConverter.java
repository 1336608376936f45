/*
 * zzew that unboxes an Integer and looks it up with zzcv.zzo, returning SESSION_VERBOSITY_NONE
 * whenever that lookup returns null.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.firebase_perf.zzcv;
import com.google.android.gms.internal.firebase_perf.zzew;

public final class SessionVerbosityConverter implements zzew {
    @Override
    public final Object a(Object obj) {
        zzcv verbosity = zzcv.zzo(((Integer) obj).intValue());
        return verbosity == null ? zzcv.SESSION_VERBOSITY_NONE : verbosity;
    }
}
