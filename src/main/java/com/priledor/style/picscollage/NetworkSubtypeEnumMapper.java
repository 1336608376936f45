/*
 * Implements zzck: a forwards its int unchanged to zzge.zzn.zzc.zzav and returns the zzcj that
 * call yields.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.clearcut.zzcj;
import com.google.android.gms.internal.clearcut.zzck;
import com.google.android.gms.internal.clearcut.zzge;

public final class NetworkSubtypeEnumMapper implements zzck {
  @Override
  public final zzcj a(int i) {
    return zzge.zzn.zzc.zzav(i);
  }
}
