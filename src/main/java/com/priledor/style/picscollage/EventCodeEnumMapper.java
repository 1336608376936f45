/*
 * Implements zzck: a passes its int unchanged to zzt.zza.zzb.zza and returns the resulting zzcj.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.clearcut.zzcj;
import com.google.android.gms.internal.clearcut.zzck;
import com.google.android.gms.internal.clearcut.zzt;

public final class EventCodeEnumMapper implements zzck {
  @Override
  public final zzcj a(int i) {
    return zzt.zza.zzb.zza(i);
  }
}
