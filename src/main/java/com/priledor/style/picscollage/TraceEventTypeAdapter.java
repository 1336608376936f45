/*
 * Implementation of zzet typed on zzch.zzc, declaring only an explicit public no-argument
 * constructor.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.firebase_perf.zzch;
import com.google.android.gms.internal.firebase_perf.zzet;

public final class TraceEventTypeAdapter implements zzet<zzch.zzc> {
  public TraceEventTypeAdapter() {}
}
