/*
 * Implements zzck: a passes its int unchanged to zzt.zza.zzd.zzd and returns the resulting zzcj.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.clearcut.zzcj;
import com.google.android.gms.internal.clearcut.zzck;
import com.google.android.gms.internal.clearcut.zzt;

public final class ErrorEnumMapper implements zzck {
  @Override
  public final zzcj a(int i) {
    return zzt.zza.zzd.zzd(i);
  }
}
