package com.priledor.style.picscollage;

import com.google.android.gms.internal.clearcut.zzcj;
import com.google.android.gms.internal.clearcut.zzck;
import com.google.android.gms.internal.clearcut.zzge;

public final class LogSourceEnumMapper implements zzck {
  @Override
  public final zzcj a(int i) {
    // Integer-to-enum lookup; unknown codes get whatever zzar returns.
    return zzge.zze.zzb.zzar(i);
  }
}
