/*
 * Implementation of zzet typed on zzcv, declaring no members of its own.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.firebase_perf.zzcv;
import com.google.android.gms.internal.firebase_perf.zzet;

public final class SessionVerbosityTypeAdapter implements zzet<zzcv> {
}
