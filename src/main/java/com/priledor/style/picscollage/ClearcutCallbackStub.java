/*
 * Base zzm callback in which every overridden handler throws UnsupportedOperationException. Only
 * zza(Status) is not final, so a subclass can replace that single handler, and a call to any other
 * handler fails at once. The no-argument constructor is private, so instances are created through
 * the protected constructor, which takes a ClearcutCallbackTag.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.clearcut.zzc;
import com.google.android.gms.clearcut.zze;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.clearcut.zzm;

public class ClearcutCallbackStub extends zzm {
  private ClearcutCallbackStub() {}

  protected ClearcutCallbackStub(ClearcutCallbackTag tag) {
    this();
  }

  @Override
  public final void zza(DataHolder dataHolder) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void zza(Status status, zzc data) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void zzb(Status status, zzc data) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void zzb(Status status, long value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void zzb(Status status) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void zzc(Status status) {
    throw new UnsupportedOperationException();
  }

  /**
   * The only overridable handler here; a subclass that expects this status-only callback must
   * override it, or the call throws.
   */
  @Override
  public void zza(Status status) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void zza(Status status, long value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void zza(Status status, zze[] entries) {
    throw new UnsupportedOperationException();
  }
}
