/*
 * Implementation of zzet typed on zzch.zzd, with only an explicit public no-argument constructor.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.firebase_perf.zzch;
import com.google.android.gms.internal.firebase_perf.zzet;

public final class TraceEventKindAdapter implements zzet<zzch.zzd> {
  public TraceEventKindAdapter() {}
}
