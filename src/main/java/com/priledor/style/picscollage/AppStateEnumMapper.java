/*
 * Implements zzck: a passes its int unchanged to zzgt.zza.zzb.zzbe and returns the resulting zzcj.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.clearcut.zzcj;
import com.google.android.gms.internal.clearcut.zzck;
import com.google.android.gms.internal.clearcut.zzgt;

public final class AppStateEnumMapper implements zzck {
  @Override
  public final zzcj a(int i) {
    return zzgt.zza.zzb.zzbe(i);
  }
}
