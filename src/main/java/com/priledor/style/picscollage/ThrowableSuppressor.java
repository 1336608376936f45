/*
 * zzai whose zza records suppressed on throwable through Throwable.addSuppressed, which rejects
 * null and self-suppression.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.firebase_perf.zzai;

public final class ThrowableSuppressor extends zzai {
    public ThrowableSuppressor() {
    }

    @Override
    public final void zza(Throwable throwable, Throwable suppressed) {
        throwable.addSuppressed(suppressed);
    }
}
