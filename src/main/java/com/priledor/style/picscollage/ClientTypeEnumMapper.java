/*
 * Implements zzck: a forwards its int unchanged to zzge.zzj.zza.zzat and returns the zzcj that
 * call yields.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.clearcut.zzcj;
import com.google.android.gms.internal.clearcut.zzck;
import com.google.android.gms.internal.clearcut.zzge;

public final class ClientTypeEnumMapper implements zzck {
  @Override
  public final zzcj a(int i) {
    return zzge.zzj.zza.zzat(i);
  }
}
