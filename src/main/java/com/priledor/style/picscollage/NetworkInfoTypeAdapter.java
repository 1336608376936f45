/*
 * Implementation of zzet typed on zzcs, with an empty class body.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.firebase_perf.zzcs;
import com.google.android.gms.internal.firebase_perf.zzet;

public final class NetworkInfoTypeAdapter implements zzet<zzcs> {
}
