/*
 * Implementation of zzet typed on zzbw, with an empty class body.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.firebase_perf.zzbw;
import com.google.android.gms.internal.firebase_perf.zzet;

public final class SessionTypeAdapter implements zzet<zzbw> {
}
