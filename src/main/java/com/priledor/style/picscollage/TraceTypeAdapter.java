/*
 * Implementation of zzet typed on zzbr, with an empty class body.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.firebase_perf.zzbr;
import com.google.android.gms.internal.firebase_perf.zzet;

public final class TraceTypeAdapter implements zzet<zzbr> {
}
